package com.cynevex.data.storage;

import android.content.Context;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.db.DBAdapter;

import org.robolectric.util.ReflectionHelpers;

/**
 * For tests: the application starts ObjectStore.preloadAsynchronously, and the store's singletons
 * outlive a test. These wait for that thread and forget the singletons, so each test opens its own
 * database.
 */
public final class StoreTestSupport {

	private StoreTestSupport() {
	}

	/** Waits for the preload thread: it marks the try first, then holds the store's lock until done. */
	public static ObjectStore awaitPreload(Context context) throws InterruptedException {
		SharedPreferencesManager prefs = new SharedPreferencesManager(context);
		// At most 200 waits of 50 ms, about 10 seconds. After that it goes on without failing.
		// getInstance then blocks on the store's lock until the preload is done.
		for (int i = 0; i < 200 && !prefs.wasRegistrationTried(); i++) Thread.sleep(50);
		return ObjectStore.getInstance(context);
	}

	public static void reset(Context context) throws InterruptedException {
		awaitPreload(context);
		// The open database is closed before its adapter is forgotten, so the next test does not
		// open a second connection beside it.
		DBAdapter.getDBAdapterInstance(context).close();
		ReflectionHelpers.setStaticField(DBAdapter.class, "mDBAdapter", null);
		ReflectionHelpers.setStaticField(ObjectStore.class, "instance", null);
	}
}
