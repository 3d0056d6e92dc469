package com.evriza.capptain;

/**
 * Channel state for a server-side hard disable. Events are ignored, except self and returnB.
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
	final public EventBuilder self() {
		connection.spool.close();
		return connection.idleState;
	}

	@Override
	final public EventBuilder returnB() {
		connection.disable();
		return this;
	}
}
