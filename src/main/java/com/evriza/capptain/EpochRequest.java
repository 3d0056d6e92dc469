/*
 * IQ payload that serializes to an empty epoch element in the service namespace; the connecting
 * state sends it to start a session.
 */
package com.evriza.capptain;

public final class EpochRequest extends IqStanza {
	@Override
	public String toXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<epoch xmlns='").append("urn:evriza:ermin:0")
				.append("'/>");
		return builder.toString();
	}
}
