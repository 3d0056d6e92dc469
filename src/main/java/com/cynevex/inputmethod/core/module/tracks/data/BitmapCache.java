package com.cynevex.inputmethod.core.module.tracks.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The item images of the store, kept once read. An unknown or missing image gives the store's
 * missing-icon bitmap.
 */
public class BitmapCache {

	private final Context context;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public BitmapCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized Bitmap getBitmap(String imageName) {
		Bitmap bitmap = bitmaps.get(imageName);
		if (bitmap == null) {
			bitmap = imageName == null
					? BitmapFactory.decodeResource(context.getResources(), R.drawable.tr_cynevex_icon_missing)
					: ObjectStore.getInstance(context).getBitmap(context, imageName);
			bitmaps.put(imageName, bitmap);
		}
		return bitmap;
	}
}
