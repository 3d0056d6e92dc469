package com.evriza.capptain;

import com.evriza.capptain.android.service.XmppDiscovery.DiscoResult;

/**
 * Channel state while the discovery of the application's appId runs.
 */
final class DiscoveringState extends Channel.ChannelState {
	private final Channel connection;

	DiscoveringState(Channel connection) {
		// ChannelState is an inner class of Channel, so its constructor needs the enclosing
		// channel.
		connection.super();
		this.connection = connection;
	}

	@Override
	public String toString() {
		return "Discovering";
	}

	/** The appId is known (null result: the global channel needs none): the channel sends. */
	@Override
	public EventBuilder onDiscovered(DiscoResult result) {
		if (result != null) {
			connection.appId = result.appId;
			connection.notifyAppId();
			// Only a discovered appId is registered among the host's enabled channels.
			connection.host.enabledChannels.put(result.appId, connection);
			// A success resets the discovery retry delay.
			connection.retryDelay = null;
		} else {
			// An empty appId marks the global channel.
			connection.appId = "";
		}
		// Until the host has its epoch the spool is kept, not flushed.
		if (connection.host.epochReceived) {
			connection.flushSpool();
		}
		return connection.signatureState;
	}

	@Override
	public EventBuilder onDiscoveryFailed(Exception e) {
		return scheduleDiscoRetry();
	}

	@Override
	public EventBuilder onNetworkUnavailable() {
		// Stops the running discovery before falling back to the disco state.
		connection.cancelDisco();
		return connection.discoState;
	}
}
