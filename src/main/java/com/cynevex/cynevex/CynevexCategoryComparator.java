/*
 * Orders cynevexes by category, then name, then id, each compared only when the previous keys tie.
 */
package com.cynevex.cynevex;

import java.util.Comparator;

/**
 * A comparator to order siines by category, then by name, then by id
*/
public class CynevexCategoryComparator implements Comparator<Cynevex> {

	/**
	 * Null categories and names compare as empty strings and null ids as 0, so a null category
	 * sorts before any non-empty one; String.compareTo is case-sensitive, putting B before a.
	 */
	public int compare( Cynevex object1, Cynevex object2 ) {
		String cat1 = object1.getCategory();
		String cat2 = object2.getCategory();
		if( cat1 == null )
			cat1 = "";
		if( cat2 == null )
			cat2 = "";
			
		int diff = cat1.compareTo( cat2 );
		if( diff == 0 ) {
			String name1 = object1.getName();
			String name2 = object2.getName();
			if( name1 == null )
				name1 = "";
			if( name2 == null )
				name2 = "";
	
			diff = name1.compareTo( name2 );
			if( diff == 0 ) {
				Long id1 = object1.getId();
				Long id2 = object2.getId();
				if( id1 == null )
					id1 = 0L;
				if( id2 == null )
					id2 = 0L;
				diff = id1.compareTo( id2 );
			}
		}
		return diff;
	}
}
