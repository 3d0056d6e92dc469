/*
 * Inserts newlines and tabs into the character stream so each element tag starts on its own line,
 * indented one tab per nesting level. The indent field counts open elements, and fresh records
 * whether the current line is still empty; for example, an element a holding text x comes out as a
 * newline, a, newline, tab, x, newline, the end tag of a, then a newline.
 */
package syrabex.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Ensures SAX/XML output is nicely indented by wrapping content handler with an indenting content handler. Indentation
 * is accomplished with tab characters. Very simple. Nothing fancy.
 */
public class IndentingContentHandler extends ContentHandlerWrapper {

    private int indent = 0;
    private boolean fresh = true;

    public IndentingContentHandler(ContentHandler delegate) {
        super(delegate);
    }

    @Override
    public void startDocument() throws SAXException {
        indent = 0;
        super.startDocument();
        newline();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // An unequal number of start and end elements leaves the depth nonzero here, and this is
        // reported only after the delegate has finished the document.
        if (indent != 0) {
            throw new RuntimeException();
        } // sanity check
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (!fresh) {
            newline();
        }
        indent();
        super.startElement(uri, localName, qName, atts);
        indent++;
        newline();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!fresh) {
            newline();
        }
        indent--;
        indent();
        super.endElement(uri, localName, qName);
        newline();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (fresh) {
            indent();
        }
        super.characters(ch, start, length);
        fresh = false;
    }

    /**
     * Calls super.characters directly so the line break skips this class's characters override and
     * its indent step.
     */
    private void newline() throws SAXException {
        char[] cs = new char[]{'\n'};
        super.characters(cs, 0, 1);
        fresh = true;
    }

    private void indent() throws SAXException {
        char[] cs = new char[indent];
        for (int i = 0; i < indent; i++) {
            cs[i] = '\t';
        }
        super.characters(cs, 0, indent);
    }

}
