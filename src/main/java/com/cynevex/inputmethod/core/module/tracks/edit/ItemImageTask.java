/*
 * Reads the bitmap through the activity's shared BitmapCache off the main thread, then sets it on
 * the given ImageView.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/** Reads an item's image from the store's images. */
class ItemImageTask extends AsyncTask<String, Void, Bitmap> {

	private final ListTrackSiinesActivity activity;
	private final ImageView imageView;

	ItemImageTask(ListTrackSiinesActivity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... imageNames) {
		// Only the first name is used; a null name gives the cache's missing-icon image.
		return activity.catalog.getBitmap(imageNames[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
