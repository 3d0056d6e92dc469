/*
 * Feeds the activity's loaded set entries to the list, reusing rows, and lets the activity fill
 * each row, passing a group header only on the first row of each group.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;

/** The items of a set; a header names each group where it starts. */
class SetSiinesAdapter extends BaseAdapter {

	private final ListSetSiinesActivity activity;

	SetSiinesAdapter(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.sets.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.sets[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = View.inflate(activity, R.layout.list_set_siines_item, null);
		}
		TrackEntry item = activity.sets[position];
		String group = item.getGroup();
		// Compares with the row above, so groups "A.Letters", "A.Letters", "B.Symbols" get headers
		// at positions 0 and 2 only; an entry with no group never gets one.
		boolean starts = group != null
				&& (position == 0 || !group.equals(activity.sets[position - 1].getGroup()));
		// The header is the text after the last dot: "Module.Group" gives "Group"; with no dot,
		// lastIndexOf gives -1 and the whole name is kept.
		activity.bindSetRow(position, row, item, starts ? group.substring(group.lastIndexOf('.') + 1) : null);
		return row;
	}
}
