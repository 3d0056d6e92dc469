/*
 * Holds one track's fields and its ordered list of cynevex ids, and converts between this bean and
 * an Atom entry. fromEntry builds a separate Track from an entry's title, content, dates, ETag and
 * cynevex-prefixed extension elements. toEntry writes the same fields back onto the entry produced
 * by the superclass. The ids travel as repeated cynevex:cynevex elements carrying an id attribute,
 * in list order.
 */
package com.cynevex.track;

import atom.Entry;
import atom.gdata.Style;

import syrabex.atom.AbstractAtomBean;
import syrabex.xml.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Track extends AbstractAtomBean
{
    private String category;
    private Long copyCounter;
    private String description;
    private String domain;
    private Long id;
    private String kind;
    private String name;
    private Date published;
    /**
     * Kept in insertion order. getSiines returns this same list, so callers that change it change
     * the track itself.
     */
    private List<Long> siines = new ArrayList<Long>();
    private String type;
    private Date updated;
    
    /** Local sync state of the track. */
    private int clean = 0;

    public void addCynevex(long id)
    {
        this.siines.add(id);
    }

    /**
     * position must lie between 0 and the current size, or the list's add throws
     * IndexOutOfBoundsException. Later ids shift one place right.
     */
    public void insertCynevex(long id, int position)
    {
        this.siines.add(position, id);
    }

    public String getCategory()
    {
        return category;
    }

    /**
     * Always null, so this bean supplies no key of its own.
     */
    @Override
    public String getKey()
    {
        return null;
    }
    
	/**
	 * Defaults to 0 and is neither read by fromEntry nor written by toEntry. TrackDBManager sets 1
	 * for created tracks and 2 for edited ones, and filters out 3.
	 */
	public int getClean()
	{
		return clean;
	}

	public Long getCopyCounter()
    {
        return copyCounter;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDomain()
    {
        return domain;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    public String getKind()
    {
        return kind;
    }

    public String getName()
    {
        return name;
    }

    public Date getPublished()
    {
        return published;
    }

    /**
     * Leaves this instance untouched and fills a new Track, which keeps clean at 0.
     */
    @Override
    public Track fromEntry(Entry entry)
    {
        Track t = new Track();
        String etag = entry.getETag();
        String category = entry.getExtensionElementTextContent("cynevex:category");
        Long copyCounter = entry.getExtensionElementLongContent("cynevex:copy-counter");
        String domain = entry.getExtensionElementTextContent("cynevex:domain");
        String description = null;
        
        if (entry.getContent() != null)
            description = entry.getContent().format();
        
        // A non-numeric entry id such as "abc" is ignored, and the new track's id stays null.
        try
        {
            String s = entry.getId();
            //entryId is the same with track id (hence we don't keep entry id)
            long id = Long.parseLong(s);
            t.setId(id);
        } catch (NumberFormatException e)
        {
        }
        
        String kind = entry.getExtensionElementTextContent("cynevex:kind");
        String name = entry.getTitle().format();
        Date published = entry.getPublished();
        String type = entry.getExtensionElementTextContent("cynevex:type");
        
        // Cynevex ids keep the order of their elements; unlike the entry id, a non-numeric one
        // throws NumberFormatException.
        List<Element> es = entry.getExtensionElements("cynevex:cynevex");
        for (Element e : es)
        {
            String s = e.getAttribute("id");
            long id = Long.parseLong(s);
            t.addCynevex(id);
        }

        Date updated = entry.getUpdated();

        t.setCategory(category);
        t.setCopyCounter(copyCounter);
        t.setDescription(description);
        t.setDomain(domain);
        t.setETag(etag);
        t.setKind(kind);
        t.setName(name);
        t.setType(type);
        t.setUpdated(updated);
        t.setPublished(published);

        return t;
    }
	
	public List<Long> getSiines()
    {
        return siines;
    }

    public String getType()
    {
        return type;
    }

    public Date getUpdated()
    {
        return updated;
    }

	public void setCategory(String category)
    {
        this.category = category;
    }
	
	public void setClean(int clean)
	{
		this.clean = clean;
	}

	public void setCopyCounter(Long copyCounter)
    {
        this.copyCounter = copyCounter;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPublished(Date published)
    {
        this.published = published;
    }

    /**
     * toEntry tolerates a null list, but addCynevex and insertCynevex would then throw
     * NullPointerException.
     */
    public void setSiines(List<Long> siines)
    {
        this.siines = siines;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUpdated(Date updated)
    {
        this.updated = updated;
    }

    @Override
    public Entry toEntry(boolean root, Style style)
    {
        Entry entry = super.toEntry(root,style);
        // Only a root entry declares the cynevex namespace, on both this bean and the produced
        // entry.
        if (root)
        {
            this.addNamespace("cynevex", "http://schemas.cynevex.com/cynevex");
            entry.addNamespace("cynevex", "http://schemas.cynevex.com/cynevex");
        }

        entry.addSimpleExtElement("cynevex:category", this.category);
        entry.addSimpleExtElement("cynevex:copy-counter", this.copyCounter);
        entry.addSimpleExtElement("cynevex:domain", this.domain);
        if (this.description != null)
        {
            entry.setContent(this.description);
        }
        entry.setId(this.id);
        entry.addSimpleExtElement("cynevex:kind", this.kind);
        entry.setTitle(this.name);
        entry.setPublished(this.published);

        // Each id becomes its own element, so [7, 7, 9] writes three elements in that order, and
        // fromEntry reads them back as the same list.
        if (this.siines != null)
        {
            Element e;
            for (long i : this.siines)
            {
                e = new Element("cynevex:cynevex");
                e.setAttribute("id", Long.toString(i));
                entry.addExtElement(e);
            }
        }

        entry.addSimpleExtElement("cynevex:type", this.type);
        entry.setUpdated(this.updated);
        // Copies the bean's ETag, such as one set by fromEntry, onto the entry.
        entry.setETag(this.getETag());

        return entry;
    }
}
