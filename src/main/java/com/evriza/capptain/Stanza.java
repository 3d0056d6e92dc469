/*
 * Writes a batch of event elements as one IQ stanza: type, id, to and from become attributes, each
 * left out when null, and every child's XML is written in order inside a single batch element.
 */
package com.evriza.capptain;

import java.util.List;

/**
 * The IQ carrying a batch of event elements, wrapped in one batch child.
 */
public final class Stanza extends PacketBatch {

	private final String to;
	private String from;
	private String id;
	/**
	 * SET unless setType changes it.
	 */
	private Iq.Type type = Iq.Type.SET;

	/** @param to the recipient, none when null */
	public Stanza(String to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setType(Iq.Type type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<XmlElement> getChildren() {
		return getPackets();
	}

	@Override
	public String toXml() {
		StringBuilder output = new StringBuilder("<iq");
		XmppStanza.appendAttribute(output, "type", type.toString());
		XmppStanza.appendAttribute(output, "id", id);
		XmppStanza.appendAttribute(output, "to", to);
		XmppStanza.appendAttribute(output, "from", from);
		// The children are written inside this batch wrapper, never directly under the iq element.
		output.append("><batch xmlns='urn:evriza:ermin:0'>");
		for (XmlElement element : getChildren()) {
			output.append(element.toXml());
		}
		return output.append("</batch></iq>").toString();
	}
}
