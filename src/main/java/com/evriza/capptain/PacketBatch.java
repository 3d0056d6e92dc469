package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * Elements sent together in one stanza.
 */
public abstract class PacketBatch implements Packet {

	private final List<XmlElement> packets = new ArrayList<XmlElement>();

	/**
	 * Returns the live list, so adding to it changes what is sent.
	 */
	public List<XmlElement> getPackets() {
		return packets;
	}
}
