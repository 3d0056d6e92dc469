package com.cynevex.inputmethod.core.module.tracks.edit;

import android.os.AsyncTask;

import java.net.URL;

/** Fetches the images of the set's items not fetched yet, then installs the set. */
class DownloadSetsTask extends AsyncTask<Void, Void, Void> {

	private final ListSetSiinesActivity activity;

	DownloadSetsTask(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... none) {
		for (int i = 0; i < activity.sets.length; i++) {
			// Images fetched already are kept, so a second run fetches only the rest.
			if (activity.images[i] == null) {
				try {
					// The URL is the base URL, the item's image name and ".png".
					activity.images[i] = SetImageTask.fetch(new URL(activity.baseUrl + activity.sets[i].getImageName() + ".png"));
				} catch (java.net.MalformedURLException ex) {
					// The set's own names make the URL; the item stays without an image.
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void none) {
		// Runs on the main thread and installs even when some images are still null.
		activity.installSets();
	}
}
