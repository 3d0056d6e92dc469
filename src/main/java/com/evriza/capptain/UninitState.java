/*
 * Factory state before init; init moves the factory to the closed state, from which adding a
 * channel can start a connection.
 */
package com.evriza.capptain;

/**
 * The ChannelFactory state before initialization.
 */
final class UninitState extends ChannelFactory.FactoryState {
	private ChannelFactory manager;

	UninitState(ChannelFactory manager) {
		manager.super();
		this.manager = manager;
	}

	@Override
	final public String toString() {
		return "Uninit";
	}

	@Override
	final public FactoryResult init() {
		return manager.closedState;
	}
}
