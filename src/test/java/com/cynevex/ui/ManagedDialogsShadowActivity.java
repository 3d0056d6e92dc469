package com.cynevex.ui;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity.showDialog calls only onCreateDialog(int), while the platform calls
 * onCreateDialog(int, Bundle), which the screens override: this shadow lets the platform's own
 * managed dialogs run. Use with @Config(shadows = ManagedDialogsShadowActivity.class).
 */
@Implements(Activity.class)
public class ManagedDialogsShadowActivity extends ShadowActivity {

	/**
	 * The real activity this shadow stands for, which Robolectric injects.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// The direct call runs the platform's own showDialog, so onCreateDialog(int, Bundle) is
		// reached instead of the shadow's path.
		return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
	}

	/**
	 * This reflector interface opens the real Activity's showDialog.
	 */
	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
