package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a spooled element back: its name, attributes and inner XML (kept as its text), so that
 * toXml() writes it again as it was spooled.
 */
public final class StanzaParser {

	/** @param parser positioned on the element's start tag */
	public static XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		XmlElement element = new XmlElement(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder inner = new StringBuilder();
		StringBuilder plain = new StringBuilder();
		boolean nested = false;
		// Counts the open elements, including the spooled one; the loop ends at that element's own
		// end tag.
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				nested = true;
				inner.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					inner.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(HexUtil.escape(parser.getAttributeValue(i))).append('"');
				}
				inner.append('>');
				break;
			case XmlPullParser.TEXT:
				// The text is encoded again for the inner XML and kept raw in plain for the
				// raw-text case.
				inner.append(HexUtil.encode(parser.getText(), false));
				plain.append(parser.getText());
				break;
			case XmlPullParser.END_TAG:
				depth--;
				// The spooled element's own end tag is not written into its inner XML.
				if (depth > 0) {
					inner.append("</").append(parser.getName()).append('>');
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				// Input that ends inside the element fails instead of returning a partial element.
				throw new XmlPullParserException("Unclosed element " + element.getName());
			}
		}
		// toXml() writes a newline before the text, and raw text (setRawText) ends with one.
		String text = plain.toString();
		// E.g. plain "\nabc\n" with no child elements gives raw text "abc"; a lone "\n" fails the
		// length check and is stored as text.
		if (!nested && text.length() > 1 && text.startsWith("\n") && text.endsWith("\n")) {
			element.setRawText(text.substring(1, text.length() - 1));
		} else {
			element.setText(inner.toString());
		}
		return element;
	}
}
