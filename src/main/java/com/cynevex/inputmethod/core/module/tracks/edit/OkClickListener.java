/*
 * Finishes the activity it was given whenever the view it listens to is clicked.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.app.Activity;
import android.view.View;

class OkClickListener implements View.OnClickListener {

	private final Activity activity;

	OkClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
