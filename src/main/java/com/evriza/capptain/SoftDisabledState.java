/*
 * Channel state for a soft disable. Unbinding disables the channel and keeps this state, while a
 * signature change re-runs the registration check to pick a new state.
 */
package com.evriza.capptain;

final class SoftDisabledState extends Channel.ChannelState {
	private Channel connection;

	SoftDisabledState(Channel connection) {
		connection.super();
		this.connection = connection;
	}

	@Override
	final public String toString() {
		return "SoftDisabled";
	}

	@Override
	final public EventBuilder unbind() {
		connection.disable();
		return this;
	}

	@Override
	final public EventBuilder onSignatureChanged() {
		return checkRegistration();
	}
}
