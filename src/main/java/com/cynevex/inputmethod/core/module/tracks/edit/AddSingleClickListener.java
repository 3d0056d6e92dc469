/*
 * Binds one entry to a click: any click on the view it is set on calls the list activity's
 * addSingle with that entry.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;

import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;

class AddSingleClickListener implements View.OnClickListener {

	private final ListTrackSiinesActivity activity;
	private final TrackEntry item;

	AddSingleClickListener(ListTrackSiinesActivity activity, TrackEntry item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		activity.addSingle(item);
	}
}
