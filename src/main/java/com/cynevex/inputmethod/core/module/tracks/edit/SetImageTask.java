/*
 * Downloads one item's image in the background and, on the main thread, puts it into that row's
 * image view and into the activity's images array at the row's position.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Fetches the image of a set's item and keeps it for the install. */
class SetImageTask extends AsyncTask<URL, Void, Bitmap> {

	private final ListSetSiinesActivity activity;
	private final ImageView imageView;
	private final int position;

	SetImageTask(ListSetSiinesActivity activity, ImageView imageView, int position) {
		this.activity = activity;
		this.imageView = imageView;
		this.position = position;
	}

	/**
	 * Returns null on any stream failure, and decodeStream also gives null for data it cannot
	 * decode.
	 */
	static Bitmap fetch(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			Log.e(ListSetSiinesActivity.TAG, ex.toString());
			return null;
		}
	}

	@Override
	protected Bitmap doInBackground(URL... urls) {
		return fetch(urls[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download leaves both the row's image and its array slot untouched.
		if (bitmap != null) {
			activity.images[position] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}
}
