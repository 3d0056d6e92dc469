/*
 * Runs on the main thread after a set install. It hides the spinner and shows a long toast with
 * the outcome.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.widget.Toast;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

/** Ends the install of a downloaded set. */
class InstallSetsCallback implements TrackStore.Callback {

	private final ListSetSiinesActivity activity;

	InstallSetsCallback(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDone(boolean ok) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The buy button stays enabled only after a failure, which leaves a retry possible.
		activity.buyButton.setEnabled(!ok);
		Toast.makeText(activity, ok ? R.string.cynevex_set_installed : R.string.cynevex_set_install_error,
				Toast.LENGTH_LONG).show();
	}
}
