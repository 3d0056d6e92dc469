package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;
import android.widget.AdapterView;

/** A long press on an entry asks whether to delete it. */
class LongClickListener implements AdapterView.OnItemLongClickListener {

	private final ListTrackSiinesActivity activity;

	LongClickListener(ListTrackSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is the one in the list as shown.
		activity.confirmDelete(position);
		// True consumes the press, so no click follows it.
		return true;
	}
}
