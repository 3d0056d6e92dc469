package com.evriza.capptain;

/**
 * What a channel tells the binder it serves.
 */
public interface SessionApi {

	/** The channel was unbound and its spool flushed. */
	void onUnbound();
}
