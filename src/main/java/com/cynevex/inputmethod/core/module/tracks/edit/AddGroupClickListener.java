/*
 * Holds a group's loaded entries and its category key. A click on any view it is set on passes
 * both to the list activity's addGroup.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;

import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;

import java.util.List;

class AddGroupClickListener implements View.OnClickListener {

	private final ListTrackSiinesActivity activity;
	private final List<TrackEntry> items;
	private final String category;

	AddGroupClickListener(ListTrackSiinesActivity activity, List<TrackEntry> items, String category) {
		this.activity = activity;
		this.items = items;
		this.category = category;
	}

	@Override
	public void onClick(View view) {
		activity.addGroup(items, category);
	}
}
