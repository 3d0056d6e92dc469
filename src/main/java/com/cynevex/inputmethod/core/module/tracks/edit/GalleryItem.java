package com.cynevex.inputmethod.core.module.tracks.edit;

import android.graphics.Bitmap;

/** A set of the gallery: its folder name, texts, image and product (null when free). */
class GalleryItem {
	String name;
	String title;
	String description;
	String sku;
	/**
	 * Shown as the row's picture in GalleryAdapter.
	 */
	Bitmap image;
}
