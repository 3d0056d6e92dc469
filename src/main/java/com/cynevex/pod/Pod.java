/*
 * Holds a pod (an id, name, image URL, dates and an ordered list of module ids) and converts it to
 * and from an Atom entry. fromEntry fills a fresh instance from the entry's id, title, image link,
 * dates and cynevex:module elements. toEntry writes the same fields onto the entry the base bean
 * builds. The module list is created lazily by addModule, and the clean field is left to callers
 * such as the database mapping, since neither conversion touches it.
 */
package com.cynevex.pod;

import atom.Entry;
import atom.Link;
import atom.Text;
import atom.gdata.Style;

import syrabex.atom.AbstractAtomBean;
import syrabex.servlet.http.HttpURL;
import syrabex.xml.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Pod extends AbstractAtomBean {
	
	public Pod() {
	}
	
	
	/**
	 * Creates the list on first use, so getModules returns null for a pod with no modules; order
	 * and duplicates are kept.
	 */
	public void addModule( long aModuleID ) {
		if( this.modules == null )
			this.modules = new ArrayList<Long>();
		this.modules.add( aModuleID );
	}
		
	
	public Long getId() {
		return id;
	}
	
	
	public String getKey() {
		return null;
	}
	
	
	public String getName() {
		return name;
	}
	
	
	public String getImageURL() {
		return imageURL;
	}
	
	
	public Date getPublished() {
		return published;
	}
	
	
	public List<Long> getModules() {
		return modules;
	}
	
	
	public Date getUpdated() {
		return updated;
	}
	
	public int getClean() {
		return clean;
	}
	
	
	public void setId( Long anID ) {
		id = anID;
	}
		
	
	public void setName( String aName ) {
		name = aName;
	}
	
	
	public void setImageURL( HttpURL anURL ) {
		imageURL = anURL.toString();
	}
	
	
	public void setImageURL( String anURL ) {
		imageURL = anURL;
	}
	
	
	public void setPublished( Date aDate ) {
		published = aDate;
	}
	
	
	public void setModules( List<Long> theModules ) {
		modules = theModules;
	}
	
	
	public void setUpdated( Date aDate ) {
		updated = aDate;
	}
	
	
	public void setClean( int aValue ) {
		clean = aValue;
	}

	
	public Pod fromEntry( Entry anEntry ) {
	
		Pod pod = new Pod();
		
		String etag = anEntry.getETag();
		
		// A non-numeric entry id leaves the pod id null instead of failing the parse.
		try {
			String sid = anEntry.getId();
			long id = Long.parseLong( sid );
			pod.setId( id );
		} catch( NumberFormatException nfe ) {
		;
		}
		
		Text title = anEntry.getTitle();
		String name = title == null ? null : title.format();
		
		String imageURL = null;
		Link link = anEntry.getLink( "image" );
		{
			if( link != null )
				imageURL = link.getHref();
		}
		
		Date published = anEntry.getPublished();
		
		List<Element> es = anEntry.getExtensionElements( "cynevex:module" );
		for( Element e : es ) {
			// Unlike the entry id, a non-numeric module id is not caught, so its
			// NumberFormatException ends the whole parse.
			String sid = e.getAttribute( "id" );
			long id = Long.parseLong( sid );
			pod.addModule( id );
		}
		
		Date updated = anEntry.getUpdated();
		
		pod.setETag( etag );
		pod.setName( name );
		pod.setImageURL( imageURL );
		pod.setUpdated( updated );
		// Unlike Cynevex.fromEntry, updated is copied here even when published is null.
		pod.setPublished( published );
				
		return pod;
	}
	
	
	public Entry toEntry( boolean isRoot, Style aStyle ) {
	
		Entry entry;
		Element e;
		Link link;

		entry = super.toEntry( isRoot, aStyle );
		// Only the root entry declares the cynevex namespace; nested entries rely on the root's
		// declaration for their cynevex:module elements.
		if( isRoot ) {
			addNamespace( "cynevex", "http://schemas.cynevex.com/cynevex" );
			entry.addNamespace( "cynevex", "http://schemas.cynevex.com/cynevex" );
		}
		entry.setId( id );
		if( name != null ) {
			entry.setTitle( name );
		}
		if( imageURL != null ) {
			link = new Link();
			link.setHref( imageURL );
			link.setTitle( "image" );
			entry.addLink( link );
		}
		entry.setPublished( published );
		// One cynevex:module element is written per id, in list order, which is the form fromEntry
		// reads back.
		if( modules != null ) {
			for( Long id : modules ) {
				e = new Element( "cynevex:module" );
				e.setAttribute( "id", Long.toString( id ) );
				entry.addExtElement( e );
			}
		}
		entry.setUpdated( updated );
		entry.setETag( getETag() );
		return entry;
	}
	
	
	private Long id;
	private String imageURL;
	private String name;
	private Date published;
	private List<Long> modules;
	private Date updated;
	/**
	 * Not part of the entry form; PodDBManager fills it from the database row.
	 */
	private int clean = 0;
}
