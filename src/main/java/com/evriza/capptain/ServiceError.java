package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * A stanza error with the extensions the server adds to it.
 */
public class ServiceError extends XmppError {

	private final List<XmlNode> extensions = new ArrayList<XmlNode>();

	public ServiceError(String condition) {
		super(condition);
	}

	/**
	 * Extensions keep insertion order, so with duplicates getExtension returns the one added
	 * first.
	 */
	public void addExtension(XmlNode extension) {
		extensions.add(extension);
	}

	/** The first extension with this name and namespace, null if none. */
	public XmlNode getExtension(String name, String namespace) {
		for (XmlNode node : extensions) {
			// Both name and namespace must match; a null argument throws NullPointerException.
			if (name.equals(node.getName()) && namespace.equals(node.getNamespace())) {
				return node;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "error: " + getCondition();
	}
}
