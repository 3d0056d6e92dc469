/*
 * Adds shorthand output methods on top of the SAX wrapper: tag-only starts and ends, attribute
 * maps, and text, int and date bodies all turn into calls to the standard four-argument
 * startElement, endElement and characters. Because those calls go through this object's own
 * methods rather than straight to the delegate, a subclass that overrides them also sees the
 * events the shorthands produce.
 */
package syrabex.xml.sax;

import syrabex.xml.XMLDate;
import syrabex.xml.XMLString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * EasyContentHandler facilitates SAX/XML output. While SAX/XML input is easy, the SAX/XML output experience is the most
 * excruciatingly and unnecessarily painful java experience ever. Even System.out.println is easier to use than a
 * ContentHandler! Enter, the EasyContentHandler which makes using a ContentHandler just slightly easier.
 */
public class EasyContentHandler extends ContentHandlerWrapper {

    public EasyContentHandler(ContentHandler delegate) {
        super(delegate);
    }

    public void startElement(String tag, Map<String, String> attributes) throws SAXException {
        AttributesImpl attributesImpl = new AttributesImpl();
        Iterator<Map.Entry<String, String>> entries = attributes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String qName = entry.getKey();
            String value = entry.getValue();
            // Each map key becomes a qualified name with an empty namespace URI, an empty local
            // name and a null type, and attributes appear in the map's iteration order.
            attributesImpl.addAttribute("", "", qName, null, value);
        }
        startElement("", "", tag, attributesImpl);
    }

    public void startElement(String tag) throws SAXException {
        Attributes attributes = new AttributesImpl();
        startElement("", "", tag, attributes);
    }

    public void endElement(String tag) throws SAXException {
        endElement("", "", tag);
    }

    public void element(String tag) throws SAXException {
        startElement(tag);
        endElement(tag);
    }

    /**
     * A null body emits nothing, not even an empty element, whereas element(tag) always emits the
     * start and end pair.
     */
    public void element(String tag, String body) throws SAXException {
        if (body != null) {
            startElement(tag);
            characters(body);
            endElement(tag);
        }
    }

    public void element(String tag, int body) throws SAXException {
        startElement(tag);
        characters(Integer.toString(body));
        endElement(tag);
    }

    public void element(String tag, Map<String, String> attributes, String body) throws SAXException {
        startElement(tag, attributes);
        characters(body);
        endElement(tag);
    }

    public void element(String tag, Map<String, String> attributes) throws SAXException {
        startElement(tag, attributes);
        endElement(tag);
    }

    public void element(String tag, Date date) throws SAXException {
        if (date != null) {
            String body = XMLDate.format(date);
            startElement(tag);
            characters(body);
            endElement(tag);
        }
    }

    /**
     * A new SimpleDateFormat is built on every call from the pattern, using the default locale, so
     * no formatter is shared between calls.
     */
    public void element(String tag, Date date, String pattern) throws SAXException {
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            String body = df.format(date);
            startElement(tag);
            characters(body);
            endElement(tag);
        }
    }

    /**
     * Runs the text through XMLString.escape and sends the whole result as a single characters
     * event; for example, an escaped result of length 5 goes out as characters(array, 0, 5).
     */
    public void characters(String s) throws SAXException {
        String escaped = XMLString.escape(s);
        characters(escaped.toCharArray(), 0, escaped.length());
    }
}
