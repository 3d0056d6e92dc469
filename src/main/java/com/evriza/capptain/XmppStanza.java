package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stanzas sent and received: its addresses, id, extensions and error.
 */
public abstract class XmppStanza implements Packet {

	private String id;
	private String from;
	private String to;
	private ServiceError error;
	/**
	 * Package-private so subclasses in this package can write extensions directly.
	 */
	final List<XmlNode> extensions = new ArrayList<XmlNode>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public ServiceError getError() {
		return error;
	}

	public void setError(ServiceError error) {
		this.error = error;
	}

	public void addExtension(XmlNode extension) {
		extensions.add(extension);
	}

	/** The first extension with this name and namespace, null if none. */
	public XmlNode getExtension(String name, String namespace) {
		for (XmlNode node : extensions) {
			if (name.equals(node.getName()) && namespace.equals(node.getNamespace())) {
				return node;
			}
		}
		return null;
	}

	/** The stanza's addressing attributes, each preceded by a space. */
	final String addressAttributes() {
		// Always in the order id, to, from; with none of them set the result is an empty string.
		StringBuilder output = new StringBuilder();
		appendAttribute(output, "id", id);
		appendAttribute(output, "to", to);
		appendAttribute(output, "from", from);
		return output.toString();
	}

	static void appendAttribute(StringBuilder output, String name, String value) {
		if (value != null) {
			// The value is wrapped in single quotes after HexUtil.escape; a null value writes
			// nothing.
			output.append(' ').append(name).append("='").append(HexUtil.escape(value)).append('\'');
		}
	}
}
