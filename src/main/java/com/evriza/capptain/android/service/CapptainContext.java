package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

/**
 * Globals of the service process: its context, the main thread and its handler.
 */
public final class CapptainContext {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static Context context;

	private CapptainContext() {
	}

	public static void init(Context applicationContext) {
		// Must run before getContext or getPackageSignature are used; until then the context is
		// null.
		context = applicationContext;
	}

	public static Context getContext() {
		return context;
	}

	/** Handler of the main thread, where the service does its work. */
	public static Handler getHandler() {
		return handler;
	}

	public static Thread getMainThread() {
		return Looper.getMainLooper().getThread();
	}

	/**
	 * The MD5 of the package's signing certificate (of nothing when the package shows none).
	 *
	 * @throws PackageManager.NameNotFoundException when the package is not installed
	 */
	public static String getPackageSignature(String packageName) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		Signature[] signatures = info.signatures;
		// Only the first signature is hashed, so a package signed with several certificates is
		// identified by one of them.
		return Md5Hasher.hash(signatures == null || signatures.length == 0 ? "" : signatures[0].toCharsString());
	}
}
