/*
 * Sends two commands to CommandService while its worker looper is paused, then steps that looper
 * one task at a time. This checks that the wake lock taken on the first start stays held until the
 * last queued command is handled. The second command is not recognised, so it must end in a toast
 * naming it and its sender, and that toast is posted on the main looper. The first command's
 * activities, ProxyActivity and then DisplayCommandActivity, are started by hand from the recorded
 * intents, and the shown items are checked for text and icon.
 */
package com.cynevex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.ui.activities.ProxyActivity;
import com.cynevex.ui.commanddisplay.DisplayCommandActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Commands another app sends to the exported CommandService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CynevexApplication.class)
public class CommandServiceTest {

	@After
	public void resetSingletons() throws Exception {
		// Waits for the application's preload, then drops the store singletons so the next test
		// opens a fresh database.
		StoreTestSupport.reset(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every command comes from the same sender package, which the unknown-command toast quotes
	 * back.
	 */
	private static Intent command(String command) {
		return new Intent(RuntimeEnvironment.getApplication(), CommandService.class)
				.putExtra("sender", "com.example.chat").putExtra("command", command);
	}

	@Test
	public void displayCommandShowsItsItemsAndFreeTextAndTheLockLastsForEveryQueuedCommand() {
		CommandService service = Robolectric.buildService(CommandService.class).create().get();
		// The service handles commands on its own looper, read by reflection from mServiceLooper;
		// its shadow lets the test hold that queue and release it.
		ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper"));
		// Paused so that both onStartCommand calls below are queued before either runs; otherwise
		// the first command could finish and release the lock before the second arrives.
		worker.pause();
		service.onStartCommand(command("Display Hi there, friend"), 0, 1);
		// The lock created for the first start is the one checked below.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		service.onStartCommand(command("wave"), 0, 2);

		worker.runOneTask();
		// One command is handled and one is still queued, so the lock must still be held.
		assertTrue(lock.isHeld());
		worker.runOneTask();
		assertFalse(lock.isHeld());
		// The toast is shown on the main looper, so it only exists after that looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unknown command [wave] sent by [com.example.chat]", ShadowToast.getTextOfLatestToast());

		// Robolectric records started activities without launching them, so each hop is built from
		// the recorded intent.
		Intent proxyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().get();
		Intent target = shadowOf(proxy).getNextStartedActivity();
		DisplayCommandActivity display = Robolectric.buildActivity(DisplayCommandActivity.class, target).setup().get();

		ViewGroup items = (ViewGroup) display.findViewById(R.id.commandLayout);
		// "Hi there, friend" becomes three rows: "Hi there" and "friend", each with its own icon,
		// and the free text ", " between them.
		assertEquals(3, items.getChildCount());
		assertItem(items, 0, "Hi there", true);
		assertItem(items, 1, ", ", false);
		assertItem(items, 2, "friend", true);
	}

	/**
	 * Looks up the row's text and icon by id inside the child at index, so each row must hold both
	 * views; a getCreatedFromResId of -1 means the drawable was not made from a resource.
	 */
	private static void assertItem(ViewGroup items, int index, String text, boolean withIcon) {
		ViewGroup item = (ViewGroup) items.getChildAt(index);
		assertEquals(text, ((TextView) item.findViewById(R.id.displayText)).getText().toString());
		ImageView icon = (ImageView) item.findViewById(R.id.displayIcon);
		// an item's own icon, or the layout's default one for free text
		assertEquals(withIcon ? -1 : R.drawable.tr_cynevex_icon_missing,
				shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}

