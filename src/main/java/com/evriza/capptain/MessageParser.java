/*
 * Rebuilds an XmppMessage from a message start tag. The attributes give the recipient, id, sender
 * and type, and then each child element either fills a field or becomes an extension.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a spooled message stanza back into an XmppMessage.
 */
public final class MessageParser {

	/** @param parser positioned on the message start tag */
	public static Object parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		XmppMessage message = new XmppMessage(parser.getAttributeValue(null, "to"));
		message.setId(parser.getAttributeValue(null, "id"));
		message.setFrom(parser.getAttributeValue(null, "from"));
		String type = parser.getAttributeValue(null, "type");
		// Without a type attribute, the message keeps the type its constructor gave it.
		if (type != null) {
			message.setType(XmppMessage.MessageType.fromString(type));
		}
		// nextTag stops at the message end tag, which ends the loop, and nextText leaves the
		// parser on each child's end tag so the following nextTag moves on.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("subject".equals(name)) {
				message.setSubject(parser.nextText());
			} else if ("thread".equals(name)) {
				message.setThread(parser.nextText());
			} else if ("body".equals(name)) {
				message.setBody(parser.nextText());
			} else {
				message.addExtension(new XmlElementReader(parser));
			}
		}
		return message;
	}
}
