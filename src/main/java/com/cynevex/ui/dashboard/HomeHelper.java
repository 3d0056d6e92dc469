package com.cynevex.ui.dashboard;

import android.app.Activity;
import android.content.Intent;

/**
 * Leaves a screen for the application's home: its launcher activity, on top of its task.
 */
public class HomeHelper {

	public static void backToHome(Activity activity) {
		// Null when the package has no launcher activity; the screen still finishes.
		Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		if (home != null) {
			// Screens above the home in its task are removed, so no second home is stacked.
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(home);
		}
		activity.finish();
	}
}
