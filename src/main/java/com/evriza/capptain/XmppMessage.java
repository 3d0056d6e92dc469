/*
 * Builds a message stanza's XML: the base class's addressing attributes, an optional type, then
 * subject, thread and body children, then each extension in the order it was added.
 */
package com.evriza.capptain;

/**
 * A message stanza.
 */
public final class XmppMessage extends XmppStanza {

	public enum MessageType {
		normal, chat, groupchat, headline, error;

		/** The type of the given name; throws when it names none. */
		public static MessageType fromString(String type) {
			// valueOf matches the constant name exactly, so "chat" works but "Chat" throws
			// IllegalArgumentException.
			return valueOf(type);
		}
	}

	private String subject;
	private String thread;
	private String body;
	private MessageType type;

	public XmppMessage(String to) {
		setTo(to);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public void addChild(XmlElement child) {
		addExtension(child);
	}

	@Override
	public String toXml() {
		StringBuilder output = new StringBuilder("<message");
		output.append(addressAttributes());
		// A null type writes no type attribute.
		if (type != null) {
			appendAttribute(output, "type", type.name());
		}
		output.append('>');
		appendChild(output, "subject", subject);
		appendChild(output, "thread", thread);
		appendChild(output, "body", body);
		// Extensions always follow the subject, thread and body children.
		for (XmlNode extension : extensions) {
			output.append(extension.toXml());
		}
		return output.append("</message>").toString();
	}

	private static void appendChild(StringBuilder output, String name, String text) {
		// A null field writes nothing, but an empty one still writes an element: subject "" gives
		// <subject></subject>.
		if (text != null) {
			output.append('<').append(name).append('>').append(HexUtil.encode(text, false))
					.append("</").append(name).append('>');
		}
	}
}
