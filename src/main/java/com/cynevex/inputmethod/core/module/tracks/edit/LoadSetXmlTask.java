/*
 * Downloads a set's XML off the main thread and turns it into TrackEntry objects, then hands them
 * to the list activity on the main thread. While parsing, the current group's category and the
 * current item's attributes and outputs sit in locals, and each item end tag turns them into one
 * entry. Once the entries arrive, the activity gets them, image and image-task arrays of the same
 * length, a list adapter, its group load and, when it has a product id, a purchase check.
 */
package com.cynevex.inputmethod.core.module.tracks.edit;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.widget.ListView;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.tracks.data.TrackEntry;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a set's XML:
 * {@code <set><group category="Module.Group"><item id="1" label="..." image="name"><output>..</output></item></group></set>}.
 * An item takes its group's category key; its image is image.png beside the XML.
 */
class LoadSetXmlTask extends AsyncTask<URL, Void, TrackEntry[]> {

	private final ListSetSiinesActivity activity;

	LoadSetXmlTask(ListSetSiinesActivity activity) {
		this.activity = activity;
	}

	@Override
	protected TrackEntry[] doInBackground(URL... urls) {
		List<TrackEntry> entries = new ArrayList<TrackEntry>();
		try {
			InputStream in = urls[0].openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// The category carries over to every later item until the next group tag; an item
				// before any group gets null.
				String category = null;
				String id = null, label = null, image = null;
				List<String> outputs = new ArrayList<String>();
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals("group")) {
						category = parser.getAttributeValue(null, "category");
					} else if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
						id = parser.getAttributeValue(null, "id");
						label = parser.getAttributeValue(null, "label");
						image = parser.getAttributeValue(null, "image");
						// One output list serves every item, so it is emptied at each item start;
						// toArray copies it into each entry.
						outputs.clear();
					} else if (event == XmlPullParser.START_TAG && parser.getName().equals("output")) {
						// nextText reads the element's text and leaves the parser on its end tag.
						outputs.add(parser.nextText());
					} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
						// A missing or non-numeric id makes Long.valueOf throw, which fails the
						// whole set rather than skipping that item.
						entries.add(new TrackEntry(Long.valueOf(id), label,
								outputs.toArray(new String[outputs.size()]), image, category));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			// Any failure is only logged; the null result makes onPostExecute stop right after
			// hiding the progress spinner.
			Log.e(ListSetSiinesActivity.TAG, ex.toString());
			return null;
		}
		return entries.toArray(new TrackEntry[entries.size()]);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(TrackEntry[] sets) {
		// Hidden before the null check so the spinner stops whether or not loading worked.
		activity.setSupportProgressBarIndeterminateVisibility(false);
		if (sets == null) {
			return;
		}
		activity.sets = sets;
		// Both arrays are indexed by list position, the same index SetImageTask writes to.
		activity.images = new Bitmap[sets.length];
		activity.imageTasks = new AsyncTask[sets.length];
		((ListView) activity.findViewById(R.id.cynevexList)).setAdapter(new SetSiinesAdapter(activity));
		activity.loadGroup();
		if (activity.sku != null) {
			activity.checkPurchased(activity.sku);
		}
	}
}
