package com.evriza.capptain;

/**
 * The binder side of a channel.
 */
public interface SessionManager extends SessionApi {

	void onChannelUnboundAndFlushed();

	/**
	 * Routes SessionApi's unbound callback to the manager's own method.
	 */
	@Override
	default void onUnbound() {
		onChannelUnboundAndFlushed();
	}
}
