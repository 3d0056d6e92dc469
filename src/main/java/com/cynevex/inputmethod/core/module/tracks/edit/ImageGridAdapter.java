/*
 * Shows the image names BitmapCache lists as a grid of ImageViews. The names are read once, at
 * construction, and each bitmap comes from the shared cache. A tap hands the name and its bitmap
 * to the select listener, and release empties the cache.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynevex.inputmethod.core.module.tracks.data.BitmapCache;

import java.util.List;

/** The store's item images in a grid; a tap picks one. */
class ImageGridAdapter extends BaseAdapter {

	private final Context context;
	private final BitmapCache catalog;
	private final List<String> names;
	/**
	 * Must be set before the first tap, since the click handler calls it without a null check.
	 */
	private ImageSelectListener listener;

	ImageGridAdapter(Context context, BitmapCache catalog) {
		this.context = context;
		this.catalog = catalog;
		this.names = catalog.getImageNames();
	}

	void setOnImageSelectedListener(ImageSelectListener listener) {
		this.listener = listener;
	}

	/** Lets the bitmaps go once the grid is gone. */
	void release() {
		catalog.clear();
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view gets a new bitmap and a new click handler, so it never keeps the earlier
		// position.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
		image.setImageBitmap(catalog.getBitmap(names.get(position)));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Looks the bitmap up again at tap time, which reads it anew if release has
				// emptied the cache.
				listener.onImageSelected(names.get(position), catalog.getBitmap(names.get(position)));
			}
		});
		return image;
	}
}
