/*
 * Channel state held while the channel is disconnected; a reconnect event re-runs the registration
 * check, which picks the channel's next state.
 */
package com.evriza.capptain;

final class DisconnectedState extends Channel.ChannelState {
	private Channel connection;

	DisconnectedState(Channel connection) {
		connection.super();
		this.connection = connection;
	}

	@Override
	final public String toString() {
		return "Disconnected";
	}

	@Override
	final public EventBuilder onReconnect() {
		return checkRegistration();
	}
}
