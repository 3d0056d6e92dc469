/*
 * Factory state used when a channel is added without a network; when the network comes back it
 * asks the factory to connect.
 */
package com.evriza.capptain;

final class DisconnectedSessionState extends ChannelFactory.FactoryState {
	private ChannelFactory manager;

	DisconnectedSessionState(ChannelFactory manager) {
		manager.super();
		this.manager = manager;
	}

	@Override
	final public String toString() {
		return "Disconnected";
	}

	@Override
	final public FactoryResult onNetworkUp() {
		return manager.connect();
	}
}
