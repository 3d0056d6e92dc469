package com.evriza.capptain;

import com.evriza.capptain.android.service.XmppDiscovery.DiscoResult;

/**
 * A channel state. The channel calls its events by name; the states implement them under their
 * coded names, to which each named event leads (unbind to returnB, onConnected to returnE, ...).
 * Each call returns the state the channel moves to.
 */
interface EventBuilder {

	EventBuilder returnSelf();

	EventBuilder recordTimed(XmlElement item, long time);

	EventBuilder recordItem(XmppMessage xmppMessage);

	EventBuilder recordTriple(String first, String second, String third);

	EventBuilder recordTripleAlt(String first, String second, String third);

	EventBuilder recordText(String text);

	EventBuilder recordFlag(boolean flag);

	EventBuilder recordCodeA(int code);

	EventBuilder recordCodeB(int code);

	EventBuilder recordCodeC(int code);

	EventBuilder recordException(Exception e);

	EventBuilder recordServiceResult(DiscoResult serviceResult);

	EventBuilder returnB();

	EventBuilder returnE();

	EventBuilder returnF();

	EventBuilder returnG();

	EventBuilder returnH();

	EventBuilder returnI();

	EventBuilder returnJ();

	EventBuilder returnK();

	EventBuilder returnL();

	EventBuilder returnM();

	EventBuilder returnN();

	/** The channel is killed. */
	default EventBuilder self() {
		return returnSelf();
	}

	/** The application unbound: disable once flushed. */
	default EventBuilder unbind() {
		return returnB();
	}

	/** The application bound again. */
	default EventBuilder rebind() {
		return this;
	}

	default EventBuilder onSignatureChanged() {
		return returnG();
	}

	default EventBuilder onNetworkAvailable() {
		return onReconnect();
	}

	default EventBuilder onNetworkUnavailable() {
		return returnI();
	}

	default EventBuilder onConnected() {
		return returnE();
	}

	default EventBuilder onDisconnected() {
		return returnF();
	}

	default EventBuilder onConnectionFailed() {
		return returnL();
	}

	default EventBuilder onBurstThresholdChanged() {
		return returnN();
	}

	default EventBuilder onLogAcknowledged(int sequence) {
		return recordCodeA(sequence);
	}

	default EventBuilder onMessageSent(int sequence) {
		return recordCodeB(sequence);
	}

	default EventBuilder onC2DMRegistrationIdAcked(int sequence) {
		return recordCodeC(sequence);
	}

	default EventBuilder onDiscoRetry() {
		return onRetry();
	}

	default EventBuilder onReconnect() {
		return this;
	}

	default EventBuilder onRetry() {
		return this;
	}
}
