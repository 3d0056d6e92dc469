package com.evriza.capptain.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

/**
 * Client-side helpers of the SDK: locating the Capptain service, broadcasting to one package and
 * reading the manifest's meta-data.
 */
public final class CapptainUtils {

	/** The service class, named here so this client-side class does not load the service's classes. */
	private static final String SERVICE_CLASS = "com.evriza.capptain.android.service.CapptainService";

	private CapptainUtils() {
	}

	/**
	 * Returns the explicit intent that binds or starts the Capptain service of this package, its
	 * data URI host naming the calling package (the service keeps one binder per package), or null
	 * when the manifest declares no such service.
	 */
	public static Intent resolveCapptainService(Context context) {
		Intent intent = new Intent();
		// Explicit component in the caller's own package, so only this app's own service can
		// match.
		intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_CLASS));
		// Intents differing only in their data are distinct under Intent.filterEquals, so each
		// package gets its own binding.
		intent.setData(Uri.parse("capptain://" + context.getPackageName()));
		// Null when the manifest declares no service of that class.
		ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
		if (resolveInfo == null || resolveInfo.serviceInfo == null) {
			return null;
		}
		return intent;
	}

	/** Sends the broadcast to the given package only. */
	public static void sendBroadcast(Context context, Intent intent, String packageName) {
		// Changes the caller's intent, which keeps this package for any later send.
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}

	/** Returns the application's meta-data, never null. */
	public static Bundle getMetaData(Context context) {
		Bundle metaData = null;
		try {
			// metaData is null when the manifest has no meta-data entries.
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// No meta-data then.
		}
		// A fresh empty Bundle stands in for null, so writes to it are not kept anywhere.
		return metaData == null ? new Bundle() : metaData;
	}

	/** Returns the activity's meta-data, never null. */
	public static Bundle getActivityMetaData(Activity activity) {
		Bundle metaData = null;
		try {
			// Looks up the meta-data of this activity's own manifest entry, not the application's.
			metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// No meta-data then.
		}
		return metaData == null ? new Bundle() : metaData;
	}
}
