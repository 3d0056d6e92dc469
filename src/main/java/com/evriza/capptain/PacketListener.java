package com.evriza.capptain;

/**
 * Told of each stanza the connection receives.
 */
public interface PacketListener {

	/**
	 * Receives each incoming stanza through its XmppStanza base type.
	 */
	void processPacket(XmppStanza packet);
}
