/*
 * Runs on the main thread once TrackStore has finished adding a group's items. It clears the
 * activity's busy flag and hides the spinner before showing a short toast.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.widget.Toast;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

import java.util.List;

/** Tells whether the group's items were added to their module. */
class AddGroupCallback implements TrackStore.Callback {

	private final ListTrackSiinesActivity activity;
	private final List<TrackEntry> items;

	AddGroupCallback(ListTrackSiinesActivity activity, List<TrackEntry> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onDone(boolean ok) {
		activity.busy = false;
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// Both the success string and the error string get items.size() as their argument, so a
		// group of 5 reports 5 either way.
		Toast.makeText(activity, activity.getString(ok ? R.string.cynevex_added : R.string.cynevex_add_error,
				items.size()), Toast.LENGTH_SHORT).show();
	}
}
