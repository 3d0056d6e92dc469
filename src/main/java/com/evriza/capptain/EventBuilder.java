package com.evriza.capptain;

import com.evriza.capptain.android.service.XmppDiscovery.DiscoResult;

/**
 * A channel state. The channel calls its events by name, and each call returns the state the
 * channel moves to.
 */
interface EventBuilder {

	/** The channel is killed. */
	EventBuilder kill();

	EventBuilder send(XmlElement item, long time);

	EventBuilder sendMessage(XmppMessage xmppMessage);

	EventBuilder sendToDevice(String first, String second, String third);

	EventBuilder sendToResolvedDevice(String first, String second, String third);

	EventBuilder sendC2DMRegistrationId(String text);

	EventBuilder onDisabled(boolean flag);

	EventBuilder onLogAcknowledged(int code);

	EventBuilder onMessageSent(int code);

	EventBuilder onC2DMRegistrationIdAcked(int code);

	EventBuilder onDiscoveryFailed(Exception e);

	EventBuilder onDiscovered(DiscoResult serviceResult);

	/** The application unbound: disable once flushed. */
	EventBuilder unbind();

	EventBuilder onConnected();

	EventBuilder onDisconnected();

	EventBuilder onSignatureChanged();

	EventBuilder returnH();

	EventBuilder onNetworkUnavailable();

	EventBuilder returnJ();

	EventBuilder returnK();

	EventBuilder onConnectionFailed();

	EventBuilder returnM();

	EventBuilder onBurstThresholdChanged();

	/** The application bound again. */
	default EventBuilder rebind() {
		// States that don't track binding stay as they are.
		return this;
	}

	/**
	 * By default, the network coming back is handled like a reconnect.
	 */
	default EventBuilder onNetworkAvailable() {
		return onReconnect();
	}

	/**
	 * By default, a discovery retry is handled like any other retry.
	 */
	default EventBuilder onDiscoRetry() {
		return onRetry();
	}

	/**
	 * By default the event is ignored and the state stays.
	 */
	default EventBuilder onReconnect() {
		return this;
	}

	/**
	 * By default the event is ignored and the state stays.
	 */
	default EventBuilder onRetry() {
		return this;
	}
}
