package com.cynevex.module;

import atom.Entry;
import atom.Text;
import atom.gdata.Style;

import syrabex.atom.AbstractAtomBean;
import syrabex.xml.Element;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Define un modulo en Cynevex. Esta clase es el superconjunto de todos
 * los atributos relevantes para un modulo.
 * 
 */
public final class Module extends AbstractAtomBean {
	/**
	 * Modulo con categoria, dominio, tipo, tracks y dos syntax tracks, que se lee y escribe como
	 * una entrada Atom.
	 */
	private String category;
	private Long copyCounter;
	private String domain;
	private Long id;
	private String kind;
	private String name;
	private Date published;
	private List<Long> tracks;
	private String type;
	/**
	 * Siempre tiene dos posiciones, 0 y 1; getSyntaxTrack y setSyntaxTrack con otro indice lanzan
	 * ArrayIndexOutOfBoundsException.
	 */
	private Long[] syntaxTrack = new Long[2];
	private Date updated;
	
	private int clean = 0;

	public Module () {}
	
	/**
	 * Método para recuperar un track id cuando se lee un módulo desde el XML a
	 * través de fromEntry. 
	 * @param id id del track recuperado en el método fromEntry
	 */
	public void addTrack(long id) {
		if(tracks == null) {
			tracks = new ArrayList<Long>();
		}
		tracks.add(id);
	}
	
	public String getCategory() {
		return category;
	}
	
	public Long getCopyCounter() {
		return copyCounter;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getKey() {
		return null;
	}
	
	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Date getPublished() {
		return published;
	}

	public String getType() {
		return type;
	}

	public Long getSyntaxTrack( int n ) {
		return syntaxTrack [n];
	}

	/**
	 * Devuelve la lista misma, no una copia; puede ser null.
	 */
	public List<Long> getTracks() {
		return tracks;
	}

	public Date getUpdated() {
		return updated;
	}
	
	public int getClean() {
		return clean;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setClean(int clean) {
		this.clean = clean;
	}

	public void setCopyCounter(Long copyCounter) {
		this.copyCounter = copyCounter;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPublished(Date published) {
		this.published = published;
	}
	
	public void setSyntaxTrack( int index, Long id ) {
		this.syntaxTrack [index] = id;
	}

	public void setTracks(List<Long> tracks) {
		this.tracks = tracks;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	
	/**
	 * En el momento de recuperar un Module, sólo es útil almacenar el id de
	 * los tracks que pertenecen al módulo.
	 */
	@Override
	public Module fromEntry(Entry entry) {
		Module m = new Module();

		String etag = entry.getETag();
		
		String category = entry.getExtensionElementTextContent("cynevex:category");
		
		Long copyCounter = entry.getExtensionElementLongContent("cynevex:copy-counter");
		
		String domain = entry.getExtensionElementTextContent("cynevex:domain");
		
		// Un id que no es numerico deja el id en null en lugar de hacer fallar la lectura.
		try	{
			long id = Long.parseLong(entry.getId());
			m.setId(id);
		} catch (NumberFormatException e)	{
			// Ignore.
		}

		String kind = entry.getExtensionElementTextContent("cynevex:kind");

		Text title = entry.getTitle();
		String name;
		if (title == null) {
			name = null;
		} else {
			name = title.format();
		}

		Date published = entry.getPublished();

		String type = entry.getExtensionElementTextContent("cynevex:type");

		Long syntaxTrack0 = entry
				.getExtensionElementLongContent("cynevex:syntax-track0");
		
		Long syntaxTrack1 = entry
				.getExtensionElementLongContent("cynevex:syntax-track1");
		
		List<Element> es = entry.getExtensionElements("cynevex:track");
		for (Element e : es) {
			// Aqui, en cambio, un atributo id que falta o no es numerico lanza la excepcion hacia
			// quien llama.
			long id = Long.parseLong(e.getAttribute("id"));
			m.addTrack(id);
		}
		Date updated = entry.getUpdated();
		
		// Set las propiedades que pueden distinguirse en la clase Module.
		m.setCategory(category);
		m.setCopyCounter(copyCounter);
		m.setDomain(domain);
		m.setETag(etag);
		m.setKind(kind);
		m.setName(name);
		m.setSyntaxTrack(0, syntaxTrack0);
		m.setSyntaxTrack(1, syntaxTrack1);
		m.setType(type);
		m.setUpdated(updated);
		m.setPublished(published);

		return m;
	}
    
	@Override
	public Entry toEntry(boolean root, Style style)	{
			
		Entry entry = super.toEntry(root, style);
		
		// Declaramos los tags y el namespace que se van a utilizar para escribir en el XML del módulo. 
		if (root) {
			addNamespace("cynevex", "http://schemas.vendor.example/ns");
			entry.addNamespace("cynevex", "http://schemas.vendor.example/ns");
		}
			
		entry.addSimpleExtElement("cynevex:category", category);
		entry.addSimpleExtElement("cynevex:copy-counter", copyCounter);
		entry.addSimpleExtElement("cynevex:domain", domain);
		entry.setId(this.id);
		entry.addSimpleExtElement("cynevex:kind", kind);
		// Con nombre null no se escribe titulo, y fromEntry lo vuelve a leer como null.
		if (name != null) {
			entry.setTitle(name);
		}
		entry.setPublished(published);
		entry.addSimpleExtElement("cynevex:syntax-track0", getSyntaxTrack(0));
		entry.addSimpleExtElement("cynevex:syntax-track1", getSyntaxTrack(1));
		// Con tracks null no se escribe ningun elemento cynevex:track.
		if (tracks != null) {
			for ( Long id : tracks ) {
				Element e = new Element ("cynevex:track");
				e.setAttribute("id", id.toString());
				entry.addExtElement(e);
			}
		}
		entry.addSimpleExtElement("cynevex:type", type);
		entry.setUpdated(updated);
		entry.setETag(getETag());
			
		return entry;
	}

}
