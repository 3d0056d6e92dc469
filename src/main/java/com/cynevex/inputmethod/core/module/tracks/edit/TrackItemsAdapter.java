/*
 * Shows a list of entries that the adapter shares with its activity, letting the activity fill
 * each freshly inflated row and removing entries by position.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;

import java.util.List;

/** The entries of the browsed category, one row each; rows are built afresh so none keeps an expansion. */
class TrackItemsAdapter extends BaseAdapter {

	private final ListTrackSiinesActivity activity;
	private final List<TrackEntry> entries;

	TrackItemsAdapter(ListTrackSiinesActivity activity, List<TrackEntry> entries) {
		this.activity = activity;
		this.entries = entries;
	}

	TrackEntry getEntry(int position) {
		return entries.get(position);
	}

	/**
	 * Removal changes the shared list itself, and the notify makes the list redraw with the later
	 * rows moved up by one.
	 */
	void remove(int position) {
		entries.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id shifts after an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored on purpose; reusing a row could show another entry's expanded
		// state.
		View row = View.inflate(activity, R.layout.list_track_siines_item, null);
		activity.bindSingle(row, entries.get(position), null);
		return row;
	}
}
