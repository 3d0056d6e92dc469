/*
 * Forwards each of the eleven SAX ContentHandler callbacks unchanged, with the same arguments, to
 * one delegate handler fixed at construction. Subclasses override only the callbacks they need to
 * change and call the super method to pass the event on, so wrappers can be stacked, each one
 * seeing the events before the handler it wraps.
 */
package syrabex.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Wraps (delegates) to another ContentHandler. Only meant to be subclassed.
 */
public class ContentHandlerWrapper implements ContentHandler {

    /**
     * Receives every forwarded event; being private, it is reached by subclasses only through the
     * super methods.
     */
    private ContentHandler delegate = null;

    /**
     * The delegate is not checked, yet every callback dereferences it, so it must be non-null
     * before the first event.
     */
    public ContentHandlerWrapper(ContentHandler delegate) {
        this.delegate = delegate;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        delegate.characters(ch, start, length);
    }

    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        delegate.endElement(uri, localName, qName);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        delegate.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        delegate.processingInstruction(target, data);
    }

    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);
    }

    public void skippedEntity(String name) throws SAXException {
        delegate.skippedEntity(name);
    }

    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        delegate.startElement(uri, localName, qName, atts);
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        delegate.startPrefixMapping(prefix, uri);
    }

}
