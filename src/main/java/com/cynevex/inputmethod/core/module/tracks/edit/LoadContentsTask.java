package com.cynevex.inputmethod.core.module.tracks.edit;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Reads the gallery's contents list (the first URL, else the default one). Each line is a set:
 * name, title, description and product id separated by tabs; a free set has no product id. The
 * set's image is name/name.png beside the list, and so are the set's files.
 */
class LoadContentsTask extends AsyncTask<URL, Void, GalleryItem[]> {

	private final GalleryActivity activity;
	private List<String> lines;
	private URL source;

	LoadContentsTask(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	protected GalleryItem[] doInBackground(URL... urls) {
		// URLs are tried in order and the first one that reads and parses wins. A failure is
		// logged and the next URL is tried.
		for (URL url : urls) {
			try {
				lines = activity.readLines(url);
				source = url;
				// parse opens every set's image, so one image that cannot be opened fails the
				// whole list and moves on to the next URL.
				return parse(url);
			} catch (IOException ex) {
				Log.e(GalleryActivity.TAG, ex.toString());
			}
		}
		// Null when no URL worked. onPostExecute then leaves the screen as it was.
		return null;
	}

	private GalleryItem[] parse(URL url) throws IOException {
		GalleryItem[] items = new GalleryItem[lines.size()];
		for (int i = 0; i < items.length; i++) {
			String[] fields = lines.get(i).split("\t");
			GalleryItem item = new GalleryItem();
			item.name = fields[0];
			// A line holding only a name uses it as its title. Example: "cats" alone gives title
			// "cats", no description and a free set.
			item.title = fields.length > 1 ? fields[1] : fields[0];
			item.description = fields.length > 2 ? fields[2] : null;
			item.sku = fields.length > 3 && fields[3].length() > 0 ? fields[3] : null;
			// Resolved against the list's URL. Example: a list at base/contents with name "cats"
			// gives base/cats/cats.png.
			InputStream in = new URL(url, item.name + "/" + item.name + ".png").openStream();
			try {
				item.image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			items[i] = item;
		}
		return items;
	}

	@Override
	protected void onPostExecute(GalleryItem[] items) {
		// Runs whether or not the list was read.
		activity.setSupportProgressBarIndeterminateVisibility(false);
		if (items != null) {
			// The sets are beside the list that was read, which may be the default language's.
			activity.baseUrl = source.toString().substring(0, source.toString().lastIndexOf('/') + 1);
			activity.contents = lines;
			activity.items = items;
			activity.getListView().setAdapter(new GalleryAdapter(activity));
		}
	}
}
