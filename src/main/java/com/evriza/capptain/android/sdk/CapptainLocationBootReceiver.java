/*
 * Starts the service resolved by CapptainUtils whenever a broadcast arrives, ignoring the intent's
 * action and extras.
 */
package com.evriza.capptain.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evriza.capptain.utils.CapptainUtils;

public class CapptainLocationBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		Intent serviceIntent = CapptainUtils.resolveCapptainService(context);
		// A null result means no service was resolved, so nothing is started.
		if (serviceIntent != null) {
			context.startService(serviceIntent);
		}
	}
}
