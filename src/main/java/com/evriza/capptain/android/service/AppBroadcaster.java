package com.evriza.capptain.android.service;

import android.content.Intent;

/**
 * Broadcasts from the service to one application package.
 */
public final class AppBroadcaster {

	private AppBroadcaster() {
	}

	/** Sends the intent to the package, as an ordered broadcast when asked. */
	public static void send(Intent intent, String packageName, boolean ordered) {
		// Setting the package limits delivery to receivers in that one application.
		intent.setPackage(packageName);
		if (ordered) {
			// Null permission: any receiver in the package can get it, and ordered delivery
			// reaches those receivers one at a time by priority.
			CapptainContext.getContext().sendOrderedBroadcast(intent, null);
		} else {
			CapptainContext.getContext().sendBroadcast(intent);
		}
	}
}
