package com.cynevex.inputmethod.core.module.tracks.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** Returns the picked image to the screen that asked for it: extras imageBitmap and imageName. */
class ImageSelectListener {

	private final Activity activity;

	ImageSelectListener(Activity activity) {
		this.activity = activity;
	}

	void onImageSelected(String imageName, Bitmap imageBitmap) {
		// The caller gets the bitmap and the name it came from.
		activity.setResult(Activity.RESULT_OK,
				new Intent().putExtra("imageBitmap", imageBitmap).putExtra("imageName", imageName));
		activity.finish();
	}
}
