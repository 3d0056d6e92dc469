package com.cynevex.inputmethod.core.module.tracks.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The item images of the store, kept once read. An unknown or missing image gives the store's
 * missing-icon bitmap.
 */
public class BitmapCache {

	private final Context context;
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public BitmapCache(Context context) {
		// The application context keeps the cache from holding on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized because reads and clear share one map.
	 */
	public synchronized Bitmap getBitmap(String imageName) {
		Bitmap bitmap = bitmaps.get(imageName);
		// A read that gave null is stored as null, so that name is read again on each call.
		if (bitmap == null) {
			// A null name gives the missing-icon resource; HashMap takes a null key, so that
			// bitmap is kept too.
			bitmap = imageName == null
					? BitmapFactory.decodeResource(context.getResources(), R.drawable.tr_cynevex_icon_missing)
					: ObjectStore.getInstance(context).getBitmap(context, imageName);
			bitmaps.put(imageName, bitmap);
		}
		return bitmap;
	}

	/** The names of the images the store's items show, each once: the images to pick from. */
	public List<String> getImageNames() {
		List<String> names = new ArrayList<String>();
		for (Cynevex cynevex : ObjectStore.getInstance(context).getSiines()) {
			// Items without an image are skipped; names keep the order first seen in the store.
			if (cynevex.getImageURL() != null && !names.contains(cynevex.getImageURL())) {
				names.add(cynevex.getImageURL());
			}
		}
		return names;
	}

	/** Forgets the bitmaps read so far. */
	public synchronized void clear() {
		bitmaps.clear();
	}
}
