/*
 * Alarm task that passes a keep-alive event to the factory's current state and stores the state
 * returned.
 */
package com.evriza.capptain;

final class KeepAliveTask extends AlarmTask {
	private ChannelFactory manager;

	KeepAliveTask(ChannelFactory manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.state = manager.state.onKeepAliveNeeded();
	}
}
