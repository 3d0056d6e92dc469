/*
 * Runs on the main thread with a group's entries. It hides the spinner, lets the activity fill the
 * row with the entries, and then toggles the row's expansion.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;

import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

import java.util.List;

/** Shows a group's items in its row and expands it. */
class ItemLoadCallback implements TrackStore.LoadCallback {

	private final ListTrackSiinesActivity activity;
	private final View row;
	private final String group;
	private final int position;

	ItemLoadCallback(ListTrackSiinesActivity activity, View row, String group, int position) {
		this.activity = activity;
		this.row = row;
		this.group = group;
		this.position = position;
	}

	@Override
	public void onLoaded(List<TrackEntry> entries) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The row is filled before it is toggled, so it opens with its items already in place.
		activity.showGroup(row, entries, group);
		activity.toggleExpansion(row, position);
	}
}
