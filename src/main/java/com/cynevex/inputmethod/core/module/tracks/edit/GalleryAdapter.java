/*
 * Shows the gallery activity's items array as a list, one row per set. It reads the array on each
 * call instead of copying it, so replacing the array needs a new adapter or a refresh.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevex.ime.R;

/** The gallery's sets, one row each. */
class GalleryAdapter extends BaseAdapter {

	private final GalleryActivity activity;

	GalleryAdapter(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.items.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.items[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id names a different set once the array changes.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused as it is; the image, title and description are all rewritten
		// below, so nothing of the earlier set remains.
		if (row == null) {
			row = View.inflate(activity, R.layout.gallery_item, null);
		}
		GalleryItem item = activity.items[position];
		((ImageView) row.findViewById(R.id.image)).setImageBitmap(item.image);
		((TextView) row.findViewById(R.id.titleText)).setText(item.title);
		((TextView) row.findViewById(R.id.descriptionText)).setText(item.description);
		return row;
	}
}
