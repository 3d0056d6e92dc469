/*
 * Runs on the main thread after TrackStore's delete. It clears the activity's deleting flag and
 * hides the spinner whether or not the delete worked.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

/** Takes a deleted entry off the list. */
class DeleteCallback implements TrackStore.Callback {

	private final ListTrackSiinesActivity activity;
	private final TrackItemsAdapter adapter;
	private final int position;

	DeleteCallback(ListTrackSiinesActivity activity, TrackItemsAdapter adapter, int position) {
		this.activity = activity;
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onDone(boolean ok) {
		activity.deleting = false;
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The row leaves the list only when the store reports success; after a failure it stays
		// listed.
		if (ok) {
			adapter.remove(position);
		}
	}
}
