package com.evriza.capptain;

/**
 * Creates the SASL mechanism for a context.
 */
public interface MechanismProvider {

	/**
	 * Returns the mechanism that authenticates for the given context's settings.
	 */
	Mechanism createMechanism(SaslContext context);
}
