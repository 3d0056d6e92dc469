package com.evriza.capptain;

/**
 * Keeps the binders of the service and is told when they close, reopen or load their
 * configuration.
 */
public interface BinderRegistry {

	/**
	 * After this call the binder is expected to be out of the registry.
	 */
	void onBinderClosed(CapptainBinder binder);

	/**
	 * Called before a closed binder resumes.
	 */
	void onBinderReopened(CapptainBinder binder);

	/** A binder (re)loaded its configuration. */
	void onStateChanged();
}
