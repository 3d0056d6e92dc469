/*
 * Mechanism subclass whose three hooks ignore their input: it has no initial response, gives a
 * fixed mechanism name and sends no reply to any challenge.
 */
package com.evriza.capptain;

/**
 * The ANONYMOUS mechanism: no credentials, empty responses.
 */
public final class DefaultMechanism extends Mechanism {

	public DefaultMechanism(SaslContext context) {
		super(context);
	}

	@Override
	protected String setCredentials(String authenticationId, String hostname, String password) {
		return null;
	}

	@Override
	protected String getName() {
		return "ANONYMOUS";
	}

	@Override
	protected String evaluateChallenge(byte[] challenge) {
		return null;
	}
}
