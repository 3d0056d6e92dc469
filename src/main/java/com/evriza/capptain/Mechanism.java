package com.evriza.capptain;

/**
 * A SASL mechanism: its name goes in the auth element, each decoded challenge is evaluated into
 * the response (none when null).
 */
public abstract class Mechanism implements Connection {

	/**
	 * Settings of the connection this mechanism authenticates.
	 */
	protected final SaslContext context;

	protected Mechanism(SaslContext context) {
		this.context = context;
	}

	/** Sets the credentials; returns the initial response, null for none. */
	protected abstract String setCredentials(String authenticationId, String hostname, String password);

	/**
	 * The name sent in the auth element, such as "ANONYMOUS".
	 */
	protected abstract String getName();

	/**
	 * Returns the response to a decoded challenge; null sends none.
	 */
	protected abstract String evaluateChallenge(byte[] challenge);
}
