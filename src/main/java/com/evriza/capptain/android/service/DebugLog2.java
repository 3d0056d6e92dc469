package com.evriza.capptain.android.service;

import android.util.Log;

/**
 * The SDK's logger: lines carry the given prefix; info and debug only when enabled.
 */
public final class DebugLog2 {

	private static final String TAG = "Capptain";

	/**
	 * Static and mutable, so one switch controls every logger in the process.
	 */
	public static boolean enabled = false;

	private final String prefix;

	public DebugLog2(String prefix) {
		this.prefix = prefix;
	}

	public void info(String message) {
		if (enabled) {
			Log.i(TAG, prefix + message);
		}
	}

	public void debug(String message) {
		if (enabled) {
			Log.d(TAG, prefix + message);
		}
	}

	/**
	 * Warnings and errors are logged whether or not enabled is set.
	 */
	public void warn(String message) {
		Log.w(TAG, prefix + message);
	}

	public void error(String message) {
		Log.e(TAG, prefix + message);
	}
}
