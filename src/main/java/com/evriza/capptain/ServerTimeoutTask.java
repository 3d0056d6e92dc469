/*
 * Alarm task that reports a server reply timeout to the factory's current state; in the connected
 * state this closes the link and schedules a reconnect.
 */
package com.evriza.capptain;

final class ServerTimeoutTask extends AlarmTask {
	private ChannelFactory manager;

	ServerTimeoutTask(ChannelFactory manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.state = manager.state.onServerReplyTimeout();
	}
}
