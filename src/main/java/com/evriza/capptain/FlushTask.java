package com.evriza.capptain;

/**
 * Flushes the spool of the enabled channel once the burst threshold has passed.
 */
final class FlushTask extends AlarmTask {

	private final EnabledState state;

	FlushTask(EnabledState state) {
		this.state = state;
	}

	@Override
	public void run() {
		// Runs from the alarm and flushes the connection this state belongs to.
		state.connection.flushSpool();
	}
}
