package com.cynevex.ui;

import android.os.StrictMode;

import com.cynevex.ime.Config;

/**
 * Turns on StrictMode, logging every violation, in development builds only.
 */
public final class StrictCheck {

	private StrictCheck() {
	}

	/**
	 * The thread policy covers only the calling thread. Violations are logged and never stop the
	 * program.
	 */
	public static void enableStrictModeIfDevelopping() {
		if (Config.DEVELOPING) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

}
