package syrabex.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple XML element: a qualified name ("prefix:name"), attributes by qualified name, and text.
 */
public class Element {

    private final String qname;
    /**
     * Attributes keep their order; setting an existing one replaces its value in place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    /**
     * Null when built without text.
     */
    private String text;

    public Element(String qname) {
        this.qname = qname;
    }

    public Element(String qname, String text) {
        this.qname = qname;
        this.text = text;
    }

    public String getQName() {
        return qname;
    }

    public String getAttribute(String qname) {
        return attributes.get(qname);
    }

    /**
     * Throws NumberFormatException when the attribute is missing or not a number.
     */
    public long getLongAttribute(String qname) {
        return Long.parseLong(getAttribute(qname));
    }

    public void setAttribute(String qname, String value) {
        attributes.put(qname, value);
    }

    public Map<String, String> getAttributes() {
        // The live map: changes to it change this element.
        return attributes;
    }

    public String getTextContent() {
        return text;
    }
}
