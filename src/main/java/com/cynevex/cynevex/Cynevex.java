/*
 * Holds one cynevex record (name, category, domain, kind, type, counters, image URL, dates and a
 * list of texts with use counters) and converts it to and from an Atom entry. fromEntry reads the
 * title, image link, dates and cynevex:-prefixed extension elements into a fresh instance. toEntry
 * writes the same fields onto the entry the base bean builds, so each extension element name has
 * to match on both sides. The image URL is the only stored form of the image: the image id is
 * derived from it on read and rewritten into it through setImageId. The text list is created
 * lazily on the first addText.
 */
package com.cynevex.cynevex;

import atom.Entry;
import atom.Link;
import atom.gdata.Style;

import com.cynevex.image.Image;

import syrabex.atom.AbstractAtomBean;
import syrabex.servlet.http.HttpURL;
import syrabex.xml.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Cynevex extends AbstractAtomBean {

	/**
	 * A text of a cynevex together with its use counter.
	 */
	public static class Text {
	
		Text( String aText, long aFrequency ) {
			text = aText;
			frequency = aFrequency;
		}
		
		public String toString() {
			// Formats as [text, frequency], e.g. a text hello used 3 times prints [hello, 3].
			return "[" + text + ", " + frequency + "]";
		}
		
		public String text;
		public long frequency;
	}
	
	public Cynevex() {
	}
	
	/**
	 * Creates the list on first use, so getTexts returns null until a text is added or setTexts is
	 * called; entries keep insertion order and duplicates are kept.
	 */
	public void addText( String aText, long aUseCounter ) {
		if( this.texts == null )
			this.texts = new ArrayList<Text>();
		this.texts.add( new Text( aText, aUseCounter ) );
	}
	
	public void setName( String aName ) {
		this.name = aName;
	}

	public String getCategory() {
		return this.category;
	}
	
	public int getClean() {
		return this.clean;
	}
	
	public Long getCopyCounter() {
		return this.copyCounter;
	}
	
	public String getDomain() {
		return this.domain;
	}
	
	public Boolean getEditable() {
		return this.editable;
	}
	
	public Long getId() {
		return this.id;
	}
	
	public String getImageURL() {
		return this.imageURL;
	}

	/**
	 * Derived on every call from the stored URL rather than kept in a field; null when no image
	 * URL is set.
	 */
	public final Long getImageId() {
		return this.imageURL == null ? null : Image.parseId( this.imageURL );
	}
	
	public String getKey() {
		return null;
	}

	public String getKind() {
		return this.kind;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Date getPublished() {
		return this.published;
	}

	public List<Text> getTexts() {
		return this.texts;
	}
	
	public String getType() {
		return this.type;
	}
	
	public Date getUpdated() {
		return this.updated;
	}



	public void setCategory( String aValue ) {
		this.category = aValue;
	}
	
	public void setClean( int aValue ) {
		this.clean = aValue;
	}
	
	public void setCopyCounter( Long aValue ) {
		this.copyCounter = aValue;
	}
	
	public void setDomain( String aValue ) {
		this.domain = aValue;
	}
	
	public void setEditable( Boolean aValue ) {
		this.editable = aValue;
	}

	public void setId( Long anID ) {
		this.id = anID;
	}

	/**
	 * Keeps only the string form, so both overloads end in the same field that getImageId and
	 * toEntry read.
	 */
	public void setImageURL( HttpURL anURL ) {
		this.imageURL = anURL.toString();
	}

	public void setImageURL( String anURL ) {
		this.imageURL = anURL;
	}

	/**
	 * Overwrites any existing image URL with a path built from the id, e.g. 42 becomes
	 * /img/42.png; a null id clears the image.
	 */
	public final void setImageId( Long anId ) {
		this.imageURL = anId == null ? null : "/img/" + anId + ".png";
	}

	public void setKind( String aValue ) {
		this.kind = aValue;
	}

	public void setPublished( Date aDate ) {
		this.published = aDate;
	}

	public void setTexts( List<Text> theTexts ) {
		this.texts = theTexts;
	}
	
	public void setType( String aValue ) {
		this.type = aValue;
	}
	
	public void setUpdated( Date aDate ) {
		this.updated = aDate;
	}
	
	
	/**
	 * Builds and returns a new Cynevex; this instance is left unchanged.
	 */
	public Cynevex fromEntry( Entry anEntry ) {
		
		Cynevex cynevex = new Cynevex();
	
		String etag = anEntry.getETag();
		
		String category = anEntry.getExtensionElementTextContent( "cynevex:category" );
		Long copyCounter = anEntry.getExtensionElementLongContent( "cynevex:copy-counter" );
		String domain = anEntry.getExtensionElementTextContent( "cynevex:domain" );
		Boolean editable = anEntry.getExtensionElementBooleanContent( "cynevex:editable" );
		
		// A non-numeric entry id leaves the cynevex id null instead of failing the parse.
		try {
			String sid = anEntry.getId();
			long id = Long.parseLong( sid );
			cynevex.setId( id );
		} catch( NumberFormatException nfe ) {
		;
		}
		
		String imageURL = null;
		Link link = anEntry.getLink( "image" );
		{
			if( link != null )
				imageURL = link.getHref();
		}
		
		String kind = anEntry.getExtensionElementTextContent( "cynevex:kind" );
		
		String name = null;
		atom.Text title = anEntry.getTitle();
		if( title != null )
			name = title.format();
		
		Date published = anEntry.getPublished();
		
		List<Element> es = anEntry.getExtensionElements( "cynevex:text" );
		for( Element e : es ) {
			String t = e.getTextContent();
			// Each cynevex:text element becomes one Text entry with its use counter, in document
			// order.
			long counter = e.getLongAttribute( "cynevex:use-counter" );
			cynevex.addText( t, counter );
		}
		
		String type = anEntry.getExtensionElementTextContent( "cynevex:type" );
		
		Date updated = anEntry.getUpdated();
		
		cynevex.setCategory( category );
		cynevex.setCopyCounter( copyCounter );
		cynevex.setDomain( domain );
		cynevex.setEditable( editable );
		// The ETag goes into the base bean, which is where toEntry later reads it back through
		// getETag.
		cynevex.setETag( etag );
		cynevex.setImageURL( imageURL );
		// A stored href is replaced by the /img/<id>.png form, e.g. an href a/b/42.jpg gives id 42
		// and URL /img/42.png, while an href whose last segment is not numeric gives id 0 and so
		// /img/0.png.
		if( imageURL != null ) {
			final Long iid = getImageIdFromURL( imageURL );
			cynevex.setImageId( iid );
		}
		cynevex.setKind( kind );
		cynevex.setName( name );
		cynevex.setType( type );
		cynevex.setPublished( published );
		
		// The updated date is copied only when a published date exists; an entry without a
		// published date yields a cynevex whose updated stays null.
		if( cynevex.getPublished() != null ) {
			cynevex.setUpdated( updated );
		}
		
		return cynevex;
	}


	/**
	 * Extracts the numeric id between the last slash and the last dot of an image URL; 0 if it is not a number.
	 */
	private Long getImageIdFromURL( String anURL ) {
	
		// When there is no dot after the last slash, e.g. "/img/noext", the id runs to the end.
		int dot = anURL.lastIndexOf( "." );
		// For /img/42.png the last slash is at index 4 and the last dot at index 7, so the
		// substring taken is 42.
		int slash = anURL.lastIndexOf( "/" );
		if( dot <= slash )
			dot = anURL.length();

		final String sid = anURL.substring( slash+1, dot );
		// Starting at 0 means any parse failure returns 0 rather than null, including the empty
		// segment of a URL ending in a slash such as /img/.
		Long id = 0L;
		try {
			id = Long.parseLong( sid );
		} catch( Exception e ) {
		;
		} 
		return id;
	}


	/**
	 * Null category, counter, domain, editable, kind and type values are passed straight to
	 * addSimpleExtElement, whereas the image link, title and text elements are added only when
	 * their values are non-null.
	 */
	public Entry toEntry( boolean isRoot, Style aStyle ) {
	
		Entry entry;
		Element e;
		String value;
		Link link;

		entry = super.toEntry( isRoot, aStyle );
		// Only the root entry declares the cynevex namespace used by the extension elements below.
		if( isRoot ) {
			addNamespace( "cynevex", "http://schemas.cynevex.com/cynevex" );
			entry.addNamespace( "cynevex", "http://schemas.cynevex.com/cynevex" );
		}
		entry.addSimpleExtElement( "cynevex:category", this.category );
		entry.addSimpleExtElement( "cynevex:copy-counter", this.copyCounter );
		entry.addSimpleExtElement( "cynevex:domain", this.domain );
		entry.addSimpleExtElement( "cynevex:editable", this.editable );
		entry.setId( this.id );
		if( this.imageURL != null ) {
		    link = new Link();
		    link.setHref( this.imageURL );
		    link.setTitle( "image" );
		    entry.addLink( link );
		}
		entry.addSimpleExtElement( "cynevex:kind", this.kind );
		if( this.name != null ) {
		    entry.setTitle( this.name );
		}
		entry.setPublished( this.published );
		if( this.texts != null ) {
			// Written as cynevex:text elements with a cynevex:use-counter attribute, the form
			// fromEntry reads back.
			for( Text text : this.texts ) {
				e = new Element( "cynevex:text", text.text );
				value = Long.toString( text.frequency );
				e.setAttribute( "cynevex:use-counter", value );
				entry.addExtElement( e );
			}
		}
		entry.addSimpleExtElement( "cynevex:type", this.type );
		entry.setUpdated( this.updated );
		entry.setETag( super.getETag() );
		return entry;
	}
	

	private String category;
	private Long copyCounter;
	private String domain;
	private Boolean editable;
	private Long id;
	/**
	 * The only image reference kept; the image id has no field of its own.
	 */
	private String imageURL;
	private String kind;
	private String name;
	private Date published;
	private List<Text> texts;
	private String type;
	private Date updated;
	/**
	 * Neither fromEntry nor toEntry reads or writes this, so an instance parsed from an entry
	 * keeps 0.
	 */
	private int clean = 0;
}
