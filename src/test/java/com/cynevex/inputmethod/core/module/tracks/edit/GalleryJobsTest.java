package com.cynevex.inputmethod.core.module.tracks.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.ObjectStore;
import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.CynevexInputMethodService;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.inappbilling.BillingManager;
import com.cynevex.inputmethod.core.module.tracks.AddCynevexDialogActivity;
import com.cynevex.stubs.StandInBillingService;
import com.cynevex.stubs.StandInGalleryServer;
import com.cynevex.track.Track;
import com.cynevex.track.TrackWidget;
import com.cynevex.ui.activities.CynevexEditorActivity;
import com.cynevex.ui.activities.ProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The gallery and collection screens over the stand-in gallery server and the shipped store. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
	/**
	 * SKU of the gallery's second set, the paid one.
	 */
	private static final String PAID_SKU = "com.cynevex.set.hearts";

	private CynevexApplication app;
	private StandInGalleryServer server;
	private final StandInBillingService billing = new StandInBillingService();

	@Before
	public void setUp() throws Exception {
		app = (CynevexApplication) RuntimeEnvironment.getApplication();
		// Puts the store back to its shipped content, so items installed by an earlier test do not
		// show up here.
		StoreTestSupport.reset(app);
		server = new StandInGalleryServer(new File("stubs/gallery"));
		new SharedPreferencesManager(app).getSharedPreferences().edit()
				.putString(GalleryActivity.GALLERY_URL_KEY, server.getBaseUrl()).commit();
		BillingManager.setService(billing);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		BillingManager.setService(null);
		StoreTestSupport.reset(app);
	}

	@Test
	public void moreButtonOpensTheGalleryWhichListsTheServersSets() throws Exception {
		// The keyboard service serves as the context for the track widget whose more button opens
		// the gallery.
		CynevexInputMethodService sims = Robolectric.buildService(CynevexInputMethodService.class).create().get();
		Track smileys = ObjectStore.getInstance(app).getTrack("Smileys");
		new TrackWidget(sims, null, "Emoticons", smileys).findViewById(R.id.moreButton).performClick();
		// A service, not an activity, started the screen, so the intent is read from the
		// application's shadow; ProxyActivity carries the real gallery intent in its target extra.
		Intent proxy = shadowOf(app).getNextStartedActivity();
		assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
		Intent target = proxy.getParcelableExtra("target");
		assertEquals(GalleryActivity.class.getName(), target.getComponent().getClassName());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, target).setup().get();
		// The adapter is only set once the server's list has loaded, so await polls until it is
		// non-null.
		ListAdapter sets = await(() -> gallery.getListView().getAdapter());
		assertEquals(2, sets.getCount());
		assertEquals("Animals", ((GalleryItem) sets.getItem(0)).title);
		assertEquals(PAID_SKU, ((GalleryItem) sets.getItem(1)).sku);
		assertNotNull(((GalleryItem) sets.getItem(1)).image);
	}

	@Test
	public void aFreeSetInstallsItsItemsIntoTheModuleAlsoFromTheDefaultLanguagesList() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH); // the stand-in has no fr/ list: the gallery falls back to en/
		ListSetSiinesActivity set;
		try {
			set = openSet(0);
		} finally {
			// Restored even if openSet throws, so later tests keep the original default locale.
			Locale.setDefault(locale);
		}
		// The set is free, so its buy button installs it without going through billing.
		set.buyButton.performClick();
		// The install runs in the background; the item shows up in one of the Emoticons tracks
		// once it is done.
		Cynevex cat = await(() -> itemOfModule("Emoticons", "Cat"));
		// Installed items get the category of the module followed by the set's title.
		assertEquals("Emoticons.Animals", cat.getCategory());
		assertEquals("=^.^=", cat.getTexts().get(0).text);
		assertNotNull(cat.getImageId());
		assertNotNull(itemOfModule("Emoticons", "Bear"));

		// Got again, the set's stored items go back to their track instead of being downloaded again.
		await(() -> app.getString(R.string.cynevex_set_installed).equals(ShadowToast.getTextOfLatestToast()) ? cat : null);
		ObjectStore store = ObjectStore.getInstance(app);
		Track smileys = store.getTrack("Smileys");
		// Takes Cat's id out of the Smileys track and saves the track; the Cat item itself stays
		// in the store.
		smileys.getSiines().remove(cat.getId());
		store.updateTrack(smileys);
		ListSetSiinesActivity again = openSet(0);
		await(() -> again.selectedSets);
		again.buyButton.performClick();
		// Waits until Cat's own id is back in the module's first track.
		await(() -> store.getTracks("Emoticons").get(0).getSiines().contains(cat.getId()) ? cat : null);
		// Counts the stored items named Cat: exactly one shows that the second install reused the
		// stored item instead of downloading a copy.
		int cats = 0;
		for (Cynevex stored : store.getSiines()) {
			cats += "Cat".equals(stored.getName()) ? 1 : 0;
		}
		assertEquals(1, cats);
	}

	@Test
	public void aPaidSetInstallsOnlyOnceTheBillingServiceProvesThePurchase() throws Exception {
		ListSetSiinesActivity set = openSet(1);
		set.buyButton.performClick();
		// A paid set asks for a purchase first, with request code 42.
		ShadowActivity.IntentForResult purchase = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(42, purchase.requestCode);
		shadowOf(set).receiveResult(purchase.intent, Activity.RESULT_OK, billing.resultOf(purchase.intent));
		// There is nothing to wait for, only an absence to check, so the looper is idled for a
		// fixed 300 ms first.
		idleFor(300);
		assertEquals(null, itemOfModule("Emoticons", "Big heart"));
		assertFalse(app.isPurchased(PAID_SKU));

		billing.setPurchased(PAID_SKU);
		shadowOf(set).receiveResult(purchase.intent, Activity.RESULT_OK, billing.resultOf(purchase.intent));
		assertNotNull(await(() -> itemOfModule("Emoticons", "Big heart")));
		assertTrue(app.isPurchased(PAID_SKU));
	}

	@Test
	public void browsingACategoryAddsAnItemToItsModuleAndDeletesItAgain() throws Exception {
		ObjectStore store = ObjectStore.getInstance(app);
		Cynevex owl = new Cynevex();
		owl.setName("Owl");
		owl.setCategory("Emoticons");
		owl.addText("(o,o)", 0);
		owl.setImageId(1L);
		// An item with an image, inserted straight into the store; its id is used to find its row
		// in the list.
		final long id = store.insertCynevex(owl).getId();

		ListTrackSiinesActivity browse = Robolectric.buildActivity(ListTrackSiinesActivity.class,
				ListTrackSiinesActivity.createIntent(app, "Emoticons")).setup().get();
		ListView list = browse.getListView();
		// Waits until the list has drawn rows, so getChildAt below returns a view.
		await(() -> list.getChildCount() > 0 ? list : null);
		int position = -1;
		// Finds the row whose entry has the inserted id; if several match, the last one wins, and
		// -1 stays if none does.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TrackItemsAdapter) list.getAdapter()).getEntry(i).getId() == id) {
				position = i;
			}
		}
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		row.findViewById(R.id.addSingleButton).performClick();
		// Waits for the add to reach the store and then for busy to clear, so the second press
		// below starts on an idle screen.
		await(() -> store.getTracks("Emoticons").get(0).getSiines().contains(id) ? id : null);
		await(() -> browse.busy ? null : browse);
		row.findViewById(R.id.addSingleButton).performClick(); // held already: not added again
		await(() -> browse.busy ? null : browse);
		List<Long> held = store.getTracks("Emoticons").get(0).getSiines();
		// The first and last index being equal means the track holds the id exactly once.
		assertEquals(held.indexOf(id), held.lastIndexOf(id));

		// A long press asks whether to delete the item; the dialog's positive button confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> list.getAdapter().getCount() == 0 ? list : null);
		assertFalse(store.getTracks("Emoticons").get(0).getSiines().contains(id));
		// After the delete, neither the track nor any other track of the module links to Owl.
		assertEquals(null, itemOfModule("Emoticons", "Owl"));
	}

	@Test
	public void addDialogCreatesInTheItemEditorOrAddsFromTheCollection() {
		// The dialog gets the module category and a track category beneath it.
		Intent dialogIntent = new Intent(app, AddCynevexDialogActivity.class)
				.putExtra("moduleCategory", "Emoticons").putExtra("trackCategory", "Emoticons.Mine");
		AddCynevexDialogActivity dialog = Robolectric.buildActivity(AddCynevexDialogActivity.class, dialogIntent).setup().get();
		dialog.findViewById(R.id.createNewCynevex).performClick();
		Intent editor = shadowOf(dialog).getNextStartedActivity();
		assertEquals(CynevexEditorActivity.class.getName(), editor.getComponent().getClassName());
		// Creating a new item opens the item editor for the Smileys track and the Emoticons
		// module, and the dialog closes.
		assertEquals("Smileys", editor.getStringExtra("trackName"));
		assertEquals("Emoticons", editor.getStringExtra("moduleId"));
		assertTrue(dialog.isFinishing());

		dialog = Robolectric.buildActivity(AddCynevexDialogActivity.class, dialogIntent).setup().get();
		// Adding from the collection opens the browse screen for the track category that was
		// passed in.
		dialog.findViewById(R.id.addFromCollection).performClick();
		Intent browse = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ListTrackSiinesActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("Emoticons.Mine", browse.getStringExtra("track_category"));
	}

	@Test
	public void theImagePickerReturnsTheTappedImageOfTheStore() {
		ListCynevexImagesActivity picker = Robolectric.buildActivity(ListCynevexImagesActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.cynevexImages);
		// Clicking the first image's view sets a RESULT_OK result with its name, which equals the
		// adapter's item 0, plus a bitmap, and closes the picker.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(grid.getAdapter().getItem(0), result.getStringExtra("imageName"));
		assertNotNull(result.getParcelableExtra("imageBitmap"));
		assertTrue(picker.isFinishing());
	}

	/** Opens the gallery, taps the set at the position and waits for the set's items. */
	private ListSetSiinesActivity openSet(int position) throws Exception {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView sets = gallery.getListView();
		// Waits until the row at the position has been drawn, clicks it, and builds the set screen
		// from the intent the gallery started.
		await(() -> sets.getChildCount() > position ? sets : null);
		sets.performItemClick(sets.getChildAt(position), position, position);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		ListSetSiinesActivity set = Robolectric.buildActivity(ListSetSiinesActivity.class, intent).setup().get();
		ListView items = (ListView) set.findViewById(R.id.cynevexList);
		// The set's items load from the server, so the list is awaited before the screen is
		// returned.
		await(() -> items.getChildCount() > 0 ? items : null);
		return set;
	}

	/** The item of that name in one of the module's tracks, or null. */
	private Cynevex itemOfModule(String module, String name) throws Exception {
		ObjectStore store = ObjectStore.getInstance(app);
		// Gathers the ids from all of the module's tracks first, then loads each one; the first
		// item with the name, in track order, is returned.
		List<Long> ids = new ArrayList<Long>();
		for (Track track : store.getTracks(module)) {
			ids.addAll(track.getSiines());
		}
		for (Long id : ids) {
			try {
				Cynevex cynevex = store.getCynevex(id);
				if (name.equals(cynevex.getName())) {
					return cynevex;
				}
			} catch (syrabex.servlet.http.NotFoundException e) {
				// A link to a deleted item.
			}
		}
		return null;
	}

	private static void idleFor(long ms) throws InterruptedException {
		// Wall-clock deadline: the loop idles the main looper and sleeps 20 ms until the time has
		// passed.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the value is there: the screens work on background threads. */
	private static <T> T await(Callable<T> value) throws Exception {
		// 500 tries of about 20 ms each, roughly ten seconds, before failing with timed out; the
		// looper is idled before each check, so results posted to the main thread are seen.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
