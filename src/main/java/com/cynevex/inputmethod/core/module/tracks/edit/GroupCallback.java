package com.cynevex.inputmethod.core.module.tracks.edit;

import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

import java.util.List;

/** The set's items the store holds already: buying then adds those instead of downloading. */
class GroupCallback implements TrackStore.LoadCallback {

	private final ListSetSiinesActivity activity;

	GroupCallback(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(List<TrackEntry> entries) {
		// An empty result leaves the earlier selection as it was, so buying then downloads the
		// set.
		if (!entries.isEmpty()) {
			activity.selectedSets = entries;
		}
	}
}
