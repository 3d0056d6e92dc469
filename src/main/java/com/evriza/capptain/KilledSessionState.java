/*
 * Factory state named Killed; all of its behaviour comes from NullEventSink, and the stored
 * factory is never read.
 */
package com.evriza.capptain;

final class KilledSessionState extends NullEventSink {
	private ChannelFactory manager;

	KilledSessionState(ChannelFactory manager) {
		this.manager = manager;
	}

	@Override
	final public String toString() {
		return "Killed";
	}
}
