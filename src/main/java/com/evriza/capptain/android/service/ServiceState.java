package com.evriza.capptain.android.service;

import com.evriza.capptain.SessionRegistry;

/**
 * The service's static state.
 */
public final class ServiceState {

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private ServiceState() {
	}

	/** Forgets the static state when the service is destroyed. */
	public static void clear() {
		SessionRegistry.getInstance().clear();
	}
}
