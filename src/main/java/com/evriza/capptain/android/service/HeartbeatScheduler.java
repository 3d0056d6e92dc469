package com.evriza.capptain.android.service;

import com.evriza.capptain.ChannelFactory;

/**
 * Runs while an open binder reports packages (capptain:reportPackages); its listener is told
 * when the state it follows changes.
 */
public final class HeartbeatScheduler {

	/** Told when the binders' state may need the scheduler started or stopped. */
	public interface Listener {
		void onStateChanged();
	}

	private final ChannelFactory channelFactory;
	private final Listener listener;
	private boolean running;

	public HeartbeatScheduler(ChannelFactory channelFactory, Listener listener) {
		this.channelFactory = channelFactory;
		this.listener = listener;
	}

	/**
	 * isRunning reflects only the last call to start, stop or shutdown.
	 */
	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	/**
	 * Has the same effect as stop here.
	 */
	public void shutdown() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
