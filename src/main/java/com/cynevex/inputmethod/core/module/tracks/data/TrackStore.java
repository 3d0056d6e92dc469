package com.cynevex.inputmethod.core.module.tracks.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.image.Image;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.track.Track;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import znq.android.utils.logging.DebugLog;

/**
 * The collection of items over the store the keyboard reads (ObjectStore). An item's category key
 * names its module (see TrackEntry); adding an item puts it into the first track of that module.
 * Calls run on a background thread and answer on the main thread, after the keyboard has reloaded
 * its modules.
 */
public class TrackStore {

	/** Gets the entries a load found. */
	public interface LoadCallback {
		void onLoaded(List<TrackEntry> entries);
	}

	/** Told whether a change was stored. */
	public interface Callback {
		void onDone(boolean ok);
	}

	/** Starts the key of a gallery set's items (ListSetSiinesActivity.loadGroup). */
	private static final String SET_KEY = "group.";

	/**
	 * One thread shared by all instances: loads and changes run one at a time in call order, so a
	 * load queued after a change sees it.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();

	private final Context context;
	/**
	 * Callbacks are posted to the main looper, so they may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TrackStore(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The language of the items the user gets, which picks the gallery's sets. */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The items of the category key, then one group entry for each group under it when depth is
	 * over 1. A null key lists the groups of every module. A gallery set's key, "group." and the
	 * set's name, gives the items installed from the set: those of its group "Module.Name".
	 */
	public void loadTracks(final String key, final int depth, final LoadCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final List<TrackEntry> entries = new ArrayList<TrackEntry>();
				Map<String, TrackEntry> groups = new LinkedHashMap<String, TrackEntry>();
				// The trailing dot keeps "Emoticons" from matching "EmoticonsMore.X"; a null key
				// gives an empty prefix, so every category's first part becomes a group.
				String prefix = key == null ? "" : key + ".";
				for (Cynevex cynevex : store().getSiines()) {
					String category = cynevex.getCategory();
					if (category == null) {
						continue;
					}
					// Items matched by key are labelled with their own name and carry no group
					// key.
					if (category.equals(key) || isOfSet(category, key)) {
						entries.add(toEntry(cynevex, cynevex.getName(), null));
					} else if (depth > 1 && category.startsWith(prefix)) {
						// Key "Emoticons", category "Emoticons.Animals.Cats" gives group "Animals"
						// with key "Emoticons.Animals".
						String name = category.substring(prefix.length()).split("\\.")[0];
						// The first item found in a group gives the group entry its outputs and
						// image; the map keeps first-seen order.
						if (!groups.containsKey(name)) {
							groups.put(name, toEntry(cynevex, name, prefix + name));
						}
					}
				}
				// Items come first, then group entries.
				entries.addAll(groups.values());
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onLoaded(entries);
					}
				});
			}
		});
	}

	/** Adds a stored item to its module. Local items are not shared, so isPublic changes nothing here. */
	public void addTrack(long id, boolean isPublic, Callback callback) {
		addTracks(new long[] { id }, isPublic, callback);
	}

	public void addTracks(final long[] ids, boolean isPublic, Callback callback) {
		run(callback, new Job() {
			@Override
			void work() throws Exception {
				for (long id : ids) {
					// The id must be a stored item whose module has a track, else the job fails
					// and reports false.
					Track track = moduleTrack(store().getCynevex(id).getCategory());
					// An item the track holds already is skipped, so repeated adds change nothing.
					if (!track.getSiines().contains(id)) {
						track.addCynevex(id);
						// Each track is stored before the next id, so a failure leaves the earlier
						// items added.
						store().updateTrack(track);
					}
				}
			}
		});
	}

	/** Adds items of a set that are stored already to their modules. */
	public void installTracks(long[] ids, Callback callback) {
		addTracks(ids, true, callback);
	}

	/** Removes the item from the track that holds it (else its module's first track) and deletes it. */
	public void deleteTrack(final long id, Callback callback) {
		run(callback, new Job() {
			@Override
			void work() throws Exception {
				Cynevex cynevex = store().getCynevex(id);
				// The module's first track is used only when no track holds the item.
				Track holder = moduleTrack(cynevex.getCategory());
				for (Track track : store().getTracks()) {
					if (track.getSiines().contains(id)) {
						holder = track;
						break;
					}
				}
				store().removeCynevexFromTrack(holder, cynevex);
			}
		});
	}

	/**
	 * Stores the items of a gallery set, with their images, under their categories and adds them to
	 * their modules. The items are stored in the user's language, so the language is not kept.
	 */
	public void installSet(final TrackEntry[] entries, final Bitmap[] images, String language, Callback callback) {
		run(callback, new Job() {
			@Override
			void work() throws Exception {
				for (int i = 0; i < entries.length; i++) {
					// The entry's group key picks the module: "Emoticons.Animals" installs into
					// the first track of "Emoticons".
					Track track = moduleTrack(entries[i].getGroup());
					Cynevex cynevex = new Cynevex();
					cynevex.setName(entries[i].getLabel());
					cynevex.setCategory(entries[i].getGroup());
					// The new item takes its domain, kind and type from the track it joins.
					cynevex.setDomain(track.getDomain());
					cynevex.setKind(track.getKind());
					cynevex.setType(track.getType());
					cynevex.setEditable(true);
					for (String output : entries[i].getOutputs()) {
						cynevex.addText(output, 0);
					}
					// images runs parallel to entries and must be at least as long; a null image
					// stores the item without one.
					if (images[i] != null) {
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument has no effect.
						images[i].compress(Bitmap.CompressFormat.PNG, 100, png);
						Image image = new Image();
						image.setBytes(png.toByteArray());
						image.setContentType("image/png");
						cynevex.setImageId(store().insertImage(image).getId());
					}
					track.addCynevex(store().insertCynevex(cynevex).getId());
					store().updateTrack(track);
				}
			}
		});
	}

	private ObjectStore store() {
		return ObjectStore.getInstance(context);
	}

	/** The first track of the module the category key belongs to. */
	private Track moduleTrack(String category) {
		// Throws when the module has no tracks; this runs only inside a job, which then reports
		// false.
		return store().getTracks(TrackEntry.toModuleId(category)).get(0);
	}

	/** Whether the category is the group of the gallery set whose key is "group." and its name. */
	private static boolean isOfSet(String category, String key) {
		// Key "group.Animals" matches "Emoticons.animals", case ignored; the whole rest after the
		// first dot must match, so "Emoticons.Animals.Cats" does not, nor does a category starting
		// with a dot.
		return key != null && key.startsWith(SET_KEY) && category.indexOf('.') > 0
				&& category.substring(category.indexOf('.') + 1).equalsIgnoreCase(key.substring(SET_KEY.length()));
	}

	private static TrackEntry toEntry(Cynevex cynevex, String label, String group) {
		List<String> outputs = new ArrayList<String>();
		// An item without texts gives an entry with no outputs.
		if (cynevex.getTexts() != null) {
			for (Cynevex.Text text : cynevex.getTexts()) {
				outputs.add(text.text);
			}
		}
		return new TrackEntry(cynevex.getId(), label, outputs.toArray(new String[outputs.size()]),
				cynevex.getImageURL(), group);
	}

	private abstract static class Job {
		abstract void work() throws Exception;
	}

	private void run(final Callback callback, final Job job) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean stored;
				try {
					job.work();
					stored = true;
				} catch (Exception e) {
					// Any failure is logged and reported as false; work already stored is not
					// undone.
					DebugLog.e("Track store", e);
					stored = false;
				}
				// Copied into a final local so the posted Runnable can read it.
				final boolean ok = stored;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The keyboard reloads its modules, so it shows the change.
						CynevexInputMethodService ime = CynevexInputMethodService.getInstance();
						// Reloads only after success and only while the keyboard service exists.
						if (ok && ime != null && ime.getDirector() != null) {
							ime.getDirector().refreshModules();
						}
						callback.onDone(ok);
					}
				});
			}
		});
	}
}
