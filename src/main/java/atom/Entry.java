/*
 * Holds one Atom entry in memory and converts it to and from XML. parse reads a stream into a
 * namespace-aware DOM through document, checks the root with isAtom, and hands it to fromElement,
 * which Feed also calls for each entry of a feed. write then serializes the fields back by hand as
 * UTF-8 text. Atom children fill the typed fields and links, while children of any other namespace
 * become Element extensions kept in document order. The namespace prefixes in scope are remembered
 * so write can declare them again, and extension values are read back by qualified name.
 */
package atom;

import syrabex.xml.Element;
import syrabex.xml.XMLDate;
import syrabex.xml.XMLString;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An Atom entry: id, title, content, published, updated, links, a GData etag, and extension elements of other
 * namespaces, named by qualified name ("prefix:name") with their prefixes declared through addNamespace.
 */
public class Entry {

    /**
     * Elements in this namespace fill the typed fields; write declares it as the default
     * namespace, so Atom elements are written without a prefix.
     */
    static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    /**
     * Namespace of the etag attribute; write binds it to the gd prefix unless a gd prefix was
     * already recorded.
     */
    static final String GD_NS = "http://schemas.google.com/g/2005";

    /**
     * Null when the entry has none; an empty gd:etag attribute is read as null too, and write then
     * leaves out both the attribute and its namespace declaration.
     */
    private String etag;
    private String id;
    private Text title;
    private Text content;
    private Date published;
    private Date updated;
    private final List<Link> links = new ArrayList<Link>();
    /**
     * Prefix to namespace URI, kept in insertion order so write emits declarations in the order
     * they were found or added; putting an existing prefix replaces its URI.
     */
    private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
    private final List<Element> extensions = new ArrayList<Element>();

    /**
     * Reads an Atom entry document. Throws IllegalArgumentException when the stream holds no Atom entry.
     */
    public static Entry parse(InputStream in) {
        org.w3c.dom.Element root;
        try {
            root = document(in).getDocumentElement();
        } catch (IOException e) {
            // Read failures and malformed XML, which document turns into IOException, both surface
            // here as IllegalArgumentException, while Feed.parse lets the IOException through.
            throw new IllegalArgumentException("Could not read the Atom entry", e);
        }
        // A well-formed document with another root, such as an Atom feed or an entry outside the
        // Atom namespace, is refused here.
        if (!isAtom(root, "entry")) {
            throw new IllegalArgumentException("Not an Atom entry: " + root.getNodeName());
        }
        return fromElement(root);
    }

    static Document document(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Without namespace awareness getNamespaceURI and getLocalName return null, so isAtom
            // would match nothing and fromElement would record no prefixes.
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            // Parser errors are wrapped so callers handle a single checked exception type.
            throw new IOException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    static boolean isAtom(Node n, String name) {
        // The instanceof test lets callers pass any child node, so text and comment nodes between
        // elements are simply rejected.
        return n instanceof org.w3c.dom.Element && ATOM_NS.equals(n.getNamespaceURI())
                && name.equals(n.getLocalName());
    }

    static Entry fromElement(org.w3c.dom.Element e) {
        Entry entry = new Entry();
        // Prefixes in scope, innermost first (a feed declares them for all its entries).
        for (Node n = e; n instanceof org.w3c.dom.Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
                        && XMLConstants.XMLNS_ATTRIBUTE.equals(a.getPrefix())
                        && !entry.namespaces.containsKey(a.getLocalName())
                        && !ATOM_NS.equals(a.getValue())) {
                    entry.namespaces.put(a.getLocalName(), a.getValue());
                }
            }
        }
        // Most DOM parsers return an empty string for a missing attribute and some return null, so
        // both count as no etag.
        String etag = e.getAttributeNS(GD_NS, "etag");
        entry.etag = etag == null || etag.length() == 0 ? null : etag;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof org.w3c.dom.Element)) {
                continue;
            }
            org.w3c.dom.Element c = (org.w3c.dom.Element) n;
            // getTextContent joins the text of all descendants, so an element with child elements
            // keeps only their concatenated text.
            String text = c.getTextContent();
            if (ATOM_NS.equals(c.getNamespaceURI())) {
                String name = c.getLocalName();
                if (name.equals("id")) {
                    // Only the id is trimmed; title and content keep their surrounding whitespace.
                    entry.id = text.trim();
                } else if (name.equals("title")) {
                    entry.title = new Text(text);
                } else if (name.equals("content")) {
                    entry.content = new Text(text);
                } else if (name.equals("published")) {
                    entry.published = XMLDate.parse(text);
                } else if (name.equals("updated")) {
                    entry.updated = XMLDate.parse(text);
                } else if (name.equals("link")) {
                    // Links are kept in document order; absent attributes stay null, so write
                    // leaves them out again.
                    Link link = new Link();
                    link.setHref(attribute(c, "href"));
                    link.setRel(attribute(c, "rel"));
                    link.setTitle(attribute(c, "title"));
                    entry.links.add(link);
                }
            } else {
                // getNodeName keeps the prefix as written in the source, so lookups by qualified
                // name depend on the document's prefix, which the recorded namespaces let write
                // declare again.
                Element x = new Element(c.getNodeName(), text);
                NamedNodeMap attrs = c.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Attr a = (Attr) attrs.item(i);
                    // Namespace declarations on the extension are skipped because write declares
                    // prefixes once, on the entry element.
                    if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
                        x.setAttribute(a.getName(), a.getValue());
                    }
                }
                entry.extensions.add(x);
            }
        }
        return entry;
    }

    private static String attribute(org.w3c.dom.Element e, String name) {
        // hasAttribute tells a missing attribute, which becomes null, from an empty one, which
        // stays an empty string.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Writes this entry as an XML document in UTF-8 (no XML declaration, so it can also be placed in a feed).
     */
    public void write(OutputStream out) throws IOException {
        // The writer is flushed at the end but not closed, so the caller keeps ownership of the
        // stream and can write more around the entry.
        Writer w = new OutputStreamWriter(out, "UTF-8");
        w.write("<entry xmlns=\"" + ATOM_NS + "\"");
        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            attribute(w, "xmlns:" + ns.getKey(), ns.getValue());
        }
        if (etag != null) {
            // Declares gd only when no recorded prefix has that name, so a gd declaration picked
            // up from an enclosing feed by fromElement is reused instead of repeated.
            if (!namespaces.containsKey("gd")) {
                attribute(w, "xmlns:gd", GD_NS);
            }
            attribute(w, "gd:etag", etag);
        }
        w.write('>');
        // Children come out in a fixed order: id, title, content, published, updated, links, then
        // extensions; a null field writes no element at all.
        element(w, "id", id);
        element(w, "title", title == null ? null : title.format());
        element(w, "content", content == null ? null : content.format());
        element(w, "published", published == null ? null : XMLDate.format(published));
        element(w, "updated", updated == null ? null : XMLDate.format(updated));
        for (Link link : links) {
            w.write("<link");
            attribute(w, "href", link.getHref());
            attribute(w, "rel", link.getRel());
            attribute(w, "title", link.getTitle());
            w.write("/>");
        }
        for (Element x : extensions) {
            // The qualified name is written as given, so its prefix must have been declared
            // through addNamespace or recorded by fromElement.
            w.write('<' + x.getQName());
            for (Map.Entry<String, String> a : x.getAttributes().entrySet()) {
                attribute(w, a.getKey(), a.getValue());
            }
            // A null text gives a self-closing element, while an empty string gives an open and
            // close tag pair.
            if (x.getTextContent() == null) {
                w.write("/>");
            } else {
                w.write('>' + XMLString.escape(x.getTextContent()) + "</" + x.getQName() + '>');
            }
        }
        w.write("</entry>");
        // Without the flush, characters buffered in the OutputStreamWriter's encoder could stay
        // out of the stream.
        w.flush();
    }

    private static void element(Writer w, String name, String text) throws IOException {
        if (text != null) {
            w.write('<' + name + '>' + XMLString.escape(text) + "</" + name + '>');
        }
    }

    private static void attribute(Writer w, String name, String value) throws IOException {
        if (value != null) {
            w.write(' ' + name + "=\"" + XMLString.escape(value) + '"');
        }
    }

    public String getETag() {
        return etag;
    }

    public void setETag(String etag) {
        this.etag = etag;
    }

    public String getId() {
        return id;
    }

    /**
     * A null id leaves the entry without one.
     */
    public void setId(Long id) {
        // Stored as the decimal string, so 42L becomes "42", the same form fromElement reads from
        // a trimmed id element.
        this.id = id == null ? null : id.toString();
    }

    public Text getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? null : new Text(title);
    }

    public Text getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? null : new Text(content);
    }

    public Date getPublished() {
        return published;
    }

    public void setPublished(Date published) {
        this.published = published;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * The first link whose title or rel is the given name, or null.
     */
    public Link getLink(String name) {
        for (Link link : links) {
            // Links are scanned in order, so an earlier link matching by rel wins over a later one
            // matching by title. name must not be null, because equals is called on it.
            if (name.equals(link.getTitle()) || name.equals(link.getRel())) {
                return link;
            }
        }
        return null;
    }

    public List<Link> getLinks() {
        // Returns the live list, so changes made through it show up in write.
        return links;
    }

    public void addLink(Link link) {
        links.add(link);
    }

    public void addNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    /**
     * Adds an element holding value.toString(); a null value adds nothing.
     */
    public void addSimpleExtElement(String qname, Object value) {
        if (value != null) {
            extensions.add(new Element(qname, value.toString()));
        }
    }

    public void addExtElement(Element e) {
        extensions.add(e);
    }

    /**
     * The extension elements of the given qualified name, in document order.
     */
    public List<Element> getExtensionElements(String qname) {
        List<Element> result = new ArrayList<Element>();
        for (Element x : extensions) {
            if (x.getQName().equals(qname)) {
                result.add(x);
            }
        }
        return result;
    }

    /**
     * The text of the first extension element of that name, or null.
     */
    public String getExtensionElementTextContent(String qname) {
        for (Element x : extensions) {
            if (x.getQName().equals(qname)) {
                return x.getTextContent();
            }
        }
        return null;
    }

    /**
     * Null when the element is missing or empty; NumberFormatException when it is not a number.
     */
    public Long getExtensionElementLongContent(String qname) {
        String s = getExtensionElementTextContent(qname);
        // Whitespace is trimmed before parsing, so " 42 " yields 42, while a blank element yields
        // null instead of an exception.
        return s == null || s.trim().length() == 0 ? null : Long.valueOf(s.trim());
    }

    public Boolean getExtensionElementBooleanContent(String qname) {
        String s = getExtensionElementTextContent(qname);
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true and
        // "yes" or "1" give false; only a missing or blank element gives null.
        return s == null || s.trim().length() == 0 ? null : Boolean.valueOf(s.trim());
    }
}
