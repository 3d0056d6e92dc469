package com.evriza.capptain;

/**
 * An IQ stanza: toXml() gives its child payload, which the connection wraps in the iq element
 * carrying its type, id and addresses.
 */
public class IqStanza extends XmppStanza {

	/** IQ types; request is sent as type 'get'. */
	public enum IqType {
		request, result, error
	}

	/**
	 * A new stanza stays a request until setType changes it.
	 */
	private IqType type = IqType.request;

	public IqType getType() {
		return type;
	}

	public void setType(IqType type) {
		this.type = type;
	}

	/** The child payload, empty by default. */
	@Override
	public String toXml() {
		// Subclasses override this to add a child; the default leaves the iq element bare.
		return "";
	}
}
