/*
 * Reads pods from the Pod, Module and Image tables through the adapter inherited from
 * ObjectDBManager. Each pod query joins a pod to its modules and its image, giving one row per
 * module. R2OMapping then folds consecutive rows that share a pod id back into one Pod. Every
 * query skips pods whose clean column is 3, and because the joins are inner joins, a pod with no
 * module row or no matching image row is not returned.
 */
package com.cynevex.pod;

import android.content.ContentValues;
import android.database.Cursor;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;

import syrabex.lang.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

public final class PodDBManager extends ObjectDBManager<Pod> {
	
	public final static String TABLE_POD = "Pod";
	public final static String TABLE_MODULE = "Module";
	public final static String TABLE_IMAGE = "Image";


	public PodDBManager( DBAdapter theDbAdapter ) {
		super( theDbAdapter );
	}

	@Override
	protected ContentValues O2RMapping( Pod pod ) {
		throw new NotImplementedException();
	}
	
	/**
	 * Reads consecutive rows of the same pod, collecting one module per row.
	 */
	@Override
	protected Pod R2OMapping( Cursor aRow ) {
		// Columns follow the shared SELECT order: 0 pod id, 1 name, 2 image id, 3 content type, 4
		// published, 5 updated, 6 version, 7 module id, 8 clean; the first row sets every pod
		// field and later rows with the same id only add their module.
		Pod pod = null;
		for( boolean isOk = isPointing(aRow); isOk; isOk = aRow.moveToNext() ) {
			long id = aRow.getLong( 0 );
			if( pod == null ) {	
				pod = new Pod();
				pod.setId( id );
				pod.setName( aRow.getString(1) );
				long imageID = aRow.getLong( 2 );
				String contentType = aRow.getString( 3 );
				pod.setImageURL( buildImageURL( imageID, contentType ) );
				pod.setPublished( getDate( aRow, 4 ) );
				pod.setUpdated( getDate( aRow, 5 ) );
				pod.setVersion( aRow.getInt( 6 ) );
				pod.addModule( aRow.getLong( 7 ) );
				pod.setClean( aRow.getInt( 8 ) );
			} else if( pod.getId() == id ) {
				pod.addModule( aRow.getLong( 7 ) );
			} else {
				// The loop breaks before moving on, so the cursor stays on the first row of the
				// next pod; this grouping works only when each pod's rows arrive next to each
				// other.
				break;
			}
		}
		return pod;
	}

	/**
	 * retrieves the name of the pod of a module
	*/ 
	public final String getPodNameByChildModule( String aModuleName ) {
		Cursor cursor = mDbAdapter.selectRecordsFromDB( "SELECT p.name \n" +
														"FROM Pod p, Module m \n" +
														"WHERE p.clean<>3 AND " +
														"\tp.id=m.pod AND \n" +
														"\tm.name=? \n" +
														"LIMIT 1",
														new String[] { aModuleName } );
		String tmpPodName = null;
		// Returns null when no module of that name belongs to a pod whose clean is not 3; with
		// several matches, LIMIT 1 keeps a single unordered one.
		try {
			boolean ok = cursor.moveToFirst();
			if( ok != false ) {
				tmpPodName = cursor.getString( 0 );
			}
		} finally {
			cursor.close();
		}
		return tmpPodName;
	}
	
	public final Pod getPod( String aPodName ) {
		Cursor cursor = mDbAdapter.selectRecordsFromDB( "SELECT p.id, p.name, p.image, i.contentType, p.published, p.updated, p.version, m.id, p.clean \n" +
														"FROM Pod p, Module m, Image i \n" +
														"WHERE p.clean<>3 AND " +
														"\tp.id=m.pod AND " +
														"\tp.image=i.id AND " +
														"\tp.name=?",
														new String[] { aPodName } );
		Pod pod = null;
		try {
			// R2OMapping reads from the first row until the pod id changes, so at most one pod is
			// returned.
			if( cursor.moveToFirst() != false ) {
				pod = R2OMapping( cursor );
			}
		} finally {
			cursor.close();
		}
		return pod;
	}

	public final List<Pod> getPods() {
	
		// ORDER BY p.id keeps each pod's rows adjacent, which R2OMapping needs in order to group
		// them.
		return R2OAllMappings( "SELECT p.id, p.name, p.image, i.contentType, p.published, p.updated, p.version, m.id, p.clean \n" +
							   "FROM Pod p, Module m, Image i \n" +
							   "WHERE\tp.clean<>3 AND" +
							   "\tp.id=m.pod AND " +
							   "\tp.image=i.id \n" +
							   "ORDER BY p.id",
							   new String[] {} );
	}

			
	public final List<Pod> getPodsExceptFor( String[] theExceptions ) {
		// Builds one ? placeholder per exception, e.g. three names give ?,?,? with the names bound
		// in the same order, so the names never enter the SQL text.
		StringBuilder buf = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for( String except : theExceptions ) {
			if( buf.length() > 0 )
				buf.append( "," );
			buf.append( "?" );
			// String.valueOf turns a null element into the text null, so such an element excludes
			// only a pod literally named null.
			args.add( String.valueOf( except ) );
		}
		String sql = "SELECT p.id, p.name, p.image, i.contentType, p.published, p.updated, p.version, m.id, p.clean \n" +
					 "FROM Pod p, Module m, Image i \n" +
					 "WHERE\tp.clean<>3 AND" +
					 "\tp.id=m.pod AND " +
					 "\tp.image=i.id \n" +
					 "AND " +
					 "p.name NOT IN " + "(" + buf.toString() + ")" +
					 "ORDER BY p.id";
		return R2OAllMappings( sql, args.toArray( new String[ args.size() ] ) );
	}
}
