package com.evriza.capptain;

/**
 * Defines a matching criteria for XMPP stanza packets. If the stanza match, the
 * PacketFilter is accepted. Otherwise it is not accepted.
 */
public interface PacketFilter {
	/** Tests whether or not this filter accepts a stanza packets. */
	boolean accepts(XmppStanza packet);
}
