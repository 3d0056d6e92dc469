/*
 * Immutable holder for one fetched push message: its id, replyTo, payload and signature are set
 * once in the constructor and only read through getters.
 */
package com.evriza.capptain;

/**
 * One push message fetched from the push service.
 */
public final class PushMessage {

	private final String id;
	private final String replyTo;
	private final String payload;
	private final String signature;

	public PushMessage(String id, String replyTo, String payload, String signature) {
		this.id = id;
		this.replyTo = replyTo;
		this.payload = payload;
		this.signature = signature;
	}

	public String getId() {
		return id;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getPayload() {
		return payload;
	}

	public String getSignature() {
		return signature;
	}
}
