/*
 * Runs on the main thread with a load's entries. It hides the spinner and puts them in the
 * activity's list.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;

import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;
import com.cynevex.inputmethod.core.module.tracks.data.TrackStore;

import java.util.List;

/** Shows the category's entries. */
class CatalogCallback implements TrackStore.LoadCallback {

	private final ListTrackSiinesActivity activity;

	CatalogCallback(ListTrackSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(List<TrackEntry> entries) {
		activity.setSupportProgressBarIndeterminateVisibility(false);
		// The empty view is made visible only once the load has returned.
		activity.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		// Each load builds a new adapter over its entries instead of updating the old one.
		activity.setListAdapter(new TrackItemsAdapter(activity, entries));
	}
}
