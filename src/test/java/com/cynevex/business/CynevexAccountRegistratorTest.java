/*
 * Checks that the store's preload registers the Google account it finds, then that a second,
 * direct registration replaces the same local user. The preload runs on its own thread. The test
 * clears the registration-tried flag, starts the preload, and waits through StoreTestSupport until
 * the flag is set again and the store can be read.
 */
package com.cynevex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time registration of the device's Google account, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CynevexAccountRegistratorTest {

	/**
	 * Robolectric's application, shared by the preferences manager and the store calls below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferencesManager prefs = new SharedPreferencesManager(context);

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset(context); // also waits for the application's own start, with no account yet
	}

	@After
	public void tearDown() throws Exception {
		StoreTestSupport.reset(context);
	}

	@Test
	public void registeringAGoogleAccountStoresTheUserAndAutoeditsMyEmail() throws Exception {
		// The setup's wait left this flag set; clearing it makes the preload below try
		// registration again and gives awaitPreload something to wait for.
		prefs.setRegistrationTried(false);
		// A single Google-type account, which the preload is expected to pick up.
		shadowOf(AccountManager.get(context)).addAccount(new Account("ann@example.com", "com.google"));

		ObjectStore.preloadAsynchronously(context);
		ObjectStore store = StoreTestSupport.awaitPreload(context);

		User user = store.getUser();
		assertEquals("ann@example.com", user.getEmail());
		assertEquals("N/A", user.getImei());
		assertTrue(store.isRegistered());
		// The item in category 22205 gets the registered email as its first text.
		assertEquals("ann@example.com", store.getCynevexByCategory("22205").getTexts().get(0).text);

		// registering again updates the one local user
		new CynevexAccountRegistrator(context).register(new Account("bob@example.com", "com.google"));
		// This is the same store instance, so the second registration is read back without
		// reloading.
		assertEquals("bob@example.com", store.getUser().getEmail());
		assertEquals("bob@example.com", prefs.getCynevexAccountName());
	}
}
