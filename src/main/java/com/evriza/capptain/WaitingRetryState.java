/*
 * Channel state while a retry callback is queued on the shared Channel handler. A kill or a
 * network loss removes that callback first, so no retry fires afterwards. When the retry does
 * fire, the registration check chooses the next state.
 */
package com.evriza.capptain;

final class WaitingRetryState extends Channel.ChannelState {
	private Channel connection;

	WaitingRetryState(Channel connection) {
		connection.super();
		this.connection = connection;
	}

	@Override
	final public String toString() {
		return "WaitingRetry";
	}

	@Override
	final public EventBuilder kill() {
		cancelRetry();
		return super.kill();
	}

	@Override
	final public EventBuilder onNetworkUnavailable() {
		cancelRetry();
		return connection.discoState;
	}

	@Override
	final public EventBuilder onRetry() {
		return checkRegistration();
	}

	private void cancelRetry() {
		Channel.handler
				.removeCallbacks(connection.discoRetryTask);
	}
}
