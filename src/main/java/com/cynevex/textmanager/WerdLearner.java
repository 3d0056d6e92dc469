package com.cynevex.textmanager;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.WerdDBManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * Learns the words the user types: each finished word is added to the store, or its use counter
 * is incremented when it is already there. The store work runs on one background thread, in the
 * order it was asked for.
 */
public final class WerdLearner {

	private static final String TAG = WerdLearner.class.getSimpleName();

	/**
	 * A word may be offered and learned only when it holds at least one letter.
	 */
	public static final Pattern COMPOSITION_CONTENT_PATTERN = Pattern.compile("\\p{L}");

	private static WerdLearner instance;

	private final WerdDBManager werdDBManager;

	/**
	 * One thread runs the store work in the order asked, so a word's exists check and its add or
	 * increment never interleave with another task of this learner.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			// A daemon thread never keeps the process from exiting.
			thread.setDaemon(true);
			return thread;
		}
	});

	private WerdLearner(final WerdDBManager werdDBManager) {
		this.werdDBManager = werdDBManager;
	}

	/**
	 * The first manager given is the one every later caller shares.
	 */
	public static synchronized WerdLearner getInstance(final WerdDBManager werdDBManager) {
		if (instance == null) {
			instance = new WerdLearner(werdDBManager);
		}
		return instance;
	}

	/**
	 * Adds the word, or counts one more use of it, unless it holds no letter.
	 */
	public void learnOrIncrementWerdAsync(final String text) {
		// Checked on the caller's thread, so texts without a letter never reach the queue.
		// Example: "42" and "!?" are not learned.
		if (!COMPOSITION_CONTENT_PATTERN.matcher(text).find()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Two queued uses of a new word run one after the other: the first adds it, the
				// second counts it.
				if (werdDBManager.werdExists(text)) {
					werdDBManager.incrementWerd(text);
				} else {
					werdDBManager.addWerd(text);
				}
			}
		});
	}

	/**
	 * Counts one more use of a stored word.
	 */
	public void incrementWerdAsync(final Cynevex werd) {
		// The id is read now, on the caller's thread. A null id throws here, before anything is
		// queued.
		final long id = werd.getId().longValue();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				werdDBManager.incrementWerd(id);
			}
		});
	}

}
