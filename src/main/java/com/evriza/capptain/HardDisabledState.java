package com.evriza.capptain;

/**
 * Channel state for a server-side hard disable. Events are ignored, except kill and unbind.
 */
final class HardDisabledState extends NoOpEventBuilder {
	private Channel connection;

	HardDisabledState(Channel connection) {
		this.connection = connection;
	}

	@Override
	final public String toString() {
		return "HardDisabled";
	}

	@Override
	final public EventBuilder kill() {
		connection.spool.close();
		return connection.idleState;
	}

	@Override
	final public EventBuilder unbind() {
		connection.disable();
		return this;
	}
}
