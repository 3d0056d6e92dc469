/*
 * Runnable whose run only forwards to the held channel's onDiscoRetry callback.
 */
package com.evriza.capptain;

/**
 * Retries the channel's discovery.
 */
final class DiscoRetryTask implements Runnable {

	private final Channel channel;

	DiscoRetryTask(Channel channel) {
		this.channel = channel;
	}

	@Override
	public void run() {
		channel.onDiscoRetry();
	}
}
