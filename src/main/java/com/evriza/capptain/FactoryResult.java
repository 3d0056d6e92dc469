package com.evriza.capptain;

/**
 * A state of the channel factory (its one connection). Each event returns the next state; by
 * default the state stays.
 */
public interface FactoryResult {

	/**
	 * Each default returns this, so a state overrides only the events it reacts to.
	 */
	default FactoryResult init() {
		return this;
	}

	default FactoryResult close() {
		return this;
	}

	default FactoryResult kill() {
		return this;
	}

	default FactoryResult onChannelAdded(Channel channel) {
		return this;
	}

	default FactoryResult onNetworkUp() {
		return this;
	}

	default FactoryResult onNetworkDown() {
		return this;
	}

	default FactoryResult onConnected() {
		return this;
	}

	/**
	 * Unless a state overrides this, the error is dropped.
	 */
	default FactoryResult onConnectionError(Exception error) {
		return this;
	}

	default FactoryResult onConnectionLost() {
		return this;
	}

	default FactoryResult onServerReplyTimeout() {
		return this;
	}

	default FactoryResult onKeepAliveNeeded() {
		return this;
	}
}
