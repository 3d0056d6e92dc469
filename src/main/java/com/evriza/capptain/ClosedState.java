/*
 * Factory state after init or teardown: adding a channel starts a connection when the network is
 * up, otherwise the factory moves to the disconnected state.
 */
package com.evriza.capptain;

final class ClosedState extends ChannelFactory.FactoryState {
	private ChannelFactory manager;

	ClosedState(ChannelFactory manager) {
		manager.super();
		this.manager = manager;
	}

	@Override
	final public String toString() {
		return "Closed";
	}

	@Override
	final public FactoryResult onChannelAdded(Channel connection) {
		return manager.networkAvailable ? manager.connect() : manager.disconnectedState;
	}
}
