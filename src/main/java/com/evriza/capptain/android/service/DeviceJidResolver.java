package com.evriza.capptain.android.service;

/**
 * Finds the JID of a device from its id. Devices connect under their device id, so that is the
 * JID given (on the main thread, as the resolution is asynchronous).
 */
public final class DeviceJidResolver {

	/** Receives the JID. */
	public interface ResolveCallback {
		void onResolved(String deviceJid);
	}

	private DeviceJidResolver() {
	}

	public static void resolve(final String alias, final ResolveCallback callback) {
		// Posted rather than called directly, so the callback always runs later on the main
		// thread, even when resolve is called from that thread.
		CapptainContext.getHandler().post(new Runnable() {
			@Override
			public void run() {
				callback.onResolved(alias);
			}
		});
	}
}
