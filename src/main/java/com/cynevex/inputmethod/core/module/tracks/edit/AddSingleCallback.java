/*
 * Runs on the main thread after TrackStore has added one item. It clears the activity's busy flag
 * and hides the spinner.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.widget.Toast;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

/** Tells whether the item was added to its module. */
class AddSingleCallback implements TrackStore.Callback {

	private final ListTrackSiinesActivity activity;
	private final TrackEntry item;

	AddSingleCallback(ListTrackSiinesActivity activity, TrackEntry item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onDone(boolean ok) {
		activity.busy = false;
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The item's label is the argument for both the success string and the error string.
		Toast.makeText(activity, activity.getString(ok ? R.string.cynevex_added : R.string.cynevex_add_error,
				item.getLabel()), Toast.LENGTH_SHORT).show();
	}
}
