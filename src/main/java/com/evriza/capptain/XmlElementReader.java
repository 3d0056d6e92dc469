/*
 * Captures one XML element with all its descendants from a pull parser and rebuilds it as a
 * string, keeping the element's name and namespace. The string constructor creates a parser from
 * XmlParserFactory and moves to the first tag. The parser constructor instead expects the parser
 * to already sit on the element's start tag, because readElement records that tag's name and
 * namespace as the end condition. Once construction finishes, toXml returns the rebuilt text.
 */
package com.evriza.capptain;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reader for a generic XML element. The element is rebuilt as a string, with attribute values and
 * text escaped.
 */
public final class XmlElementReader implements XmlNode {
    private String xml;
    private String name;
    private String namespace;

    public XmlElementReader(String str) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlParserFactory.getFactory().newPullParser();
        parser.setInput(new StringReader(str));
        parser.nextTag();
        readElement(parser);
    }

    /**
     * @param parser Used to parse the element.
     */
    public XmlElementReader(XmlPullParser parser) throws IOException, XmlPullParserException {
        readElement(parser);
    }

    private void readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        this.name = parser.getName();
        this.namespace = parser.getNamespace();

        // build xml by end tag (we assume it's the given cursor's name)
        LinkedList<String> namespaceToIgnore = new LinkedList<String>();
        StringBuilder xml = new StringBuilder();
        while (true) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                    // ignore
                    break;
                case XmlPullParser.START_TAG:
                    xml.append("<").append(parser.getName());
                    // namespaceToIgnore works as a stack of the open elements' namespaces,
                    // innermost first. xmlns is written only when a tag's namespace differs from
                    // its parent's, so the outermost tag always gets one. For example, a in
                    // namespace x holding an empty b in x is rebuilt as <a xmlns='x'><b></b></a>.
                    if(namespaceToIgnore.isEmpty() || !parser.getNamespace().equals(namespaceToIgnore.getFirst()))
                        xml.append(" xmlns='").append(parser.getNamespace()).append("'");
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        xml.append(" ").append(parser.getAttributeName(i)).append("=\"");
                        xml.append(HexUtil.escapeXml(parser.getAttributeValue(i))).append("\"");
                    }
                    xml.append(">");
                    // The namespace is pushed only after the check above, so that check compares
                    // against the parent, and END_TAG pops it again.
                    namespaceToIgnore.addFirst(parser.getNamespace());
                    break;
                case XmlPullParser.TEXT:
                    // The parser returns decoded text, so it is escaped again before being
                    // appended, as attribute values are above.
                    xml.append(HexUtil.escapeXml(parser.getText()));
                    break;
                case XmlPullParser.END_TAG:
                    namespaceToIgnore.removeFirst();
                    xml.append("</").append(parser.getName()).append(">");
                    // End of the element
                    if (parser.getName().equals(name) && parser.getNamespace().equals(namespace)) {
                        this.xml = xml.toString();
                        return;
                    }
                    break;
            }
            // If END_DOCUMENT comes before the matching end tag, the loop exits with this.xml
            // still null, and toXml then returns null.
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getNamespace() {
        return this.namespace;
    }

    @Override
    public final String toXml() {
        return this.xml;
    }
}
