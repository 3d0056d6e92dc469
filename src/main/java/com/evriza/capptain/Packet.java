package com.evriza.capptain;

/**
 * What the channel factory sends over the connection.
 */
public interface Packet {

	/** The XML of the packet. */
	String toXml();
}
