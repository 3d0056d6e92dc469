package syrabex.atom;

import atom.Entry;
import atom.gdata.Style;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the beans that travel as Atom entries: the etag, the version and the namespaces the bean's
 * extension elements use. Subclasses have a public no-argument constructor, so a client can build one
 * and read an entry into it with fromEntry.
 */
public abstract class AbstractAtomBean {

    private String etag;
    private int version;
    /**
     * Declared in the order added; adding a prefix again replaces its URI but keeps its place.
     */
    private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

    /**
     * AtomProxy.update appends this id to the collection URL.
     */
    public abstract Long getId();

    public abstract String getKey();

    /**
     * Builds a new bean from the entry.
     */
    public abstract AbstractAtomBean fromEntry(Entry entry);

    /**
     * A new entry; a root entry declares the namespaces added to this bean.
     */
    public Entry toEntry(boolean isRoot, Style style) {
        // Only a root entry declares the namespaces; nested entries rely on the root's
        // declarations.
        Entry entry = new Entry();
        if (isRoot) {
            for (Map.Entry<String, String> ns : namespaces.entrySet()) {
                entry.addNamespace(ns.getKey(), ns.getValue());
            }
        }
        return entry;
    }

    public void addNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    public String getETag() {
        return etag;
    }

    /**
     * When not null, AtomProxy sends it as If-Match on insert and update.
     */
    public void setETag(String etag) {
        this.etag = etag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
