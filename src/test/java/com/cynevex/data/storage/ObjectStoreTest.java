/*
 * Exercises ObjectStore on the database it builds from the shipped assets. The tests read modules,
 * tracks, items, pods and images, insert an item into a track, edit it, remove it together with
 * its icon, and store an image and read it back. Each test resets the store singletons before and
 * after it runs. This keeps inserts from one test out of another, so the shipped ids (tracks 1 and
 * 2, items 101 to 107) hold in every test.
 */
package com.cynevex.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cynevex.cynevex.Cynevex;
import com.cynevex.image.Image;
import com.cynevex.image.ImageUtils;
import com.cynevex.module.Module;
import com.cynevex.pod.Pod;
import com.cynevex.track.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syrabex.servlet.http.NotFoundException;

/** The store built from the shipped assets (db/create.sql, db/init.sql). */
@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Taken fresh in setUp after the reset, so it wraps that test's own database.
	 */
	private ObjectStore store;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset(context);
		store = ObjectStore.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		StoreTestSupport.reset(context);
	}

	/**
	 * Works only on lists of Track, Module or Pod; any other type fails the cast to Pod.
	 */
	private static List<String> names(List<?> beans) {
		List<String> result = new ArrayList<String>();
		for (Object b : beans) {
			result.add(b instanceof Track ? ((Track) b).getName() : b instanceof Module ? ((Module) b).getName() : ((Pod) b).getName());
		}
		return result;
	}

	private static List<String> texts(Cynevex c) {
		List<String> result = new ArrayList<String>();
		for (Cynevex.Text t : c.getTexts()) result.add(t.text);
		return result;
	}

	@Test
	public void readsTheModulesTracksAndItemsOfAModuleInOrder() throws Exception {
		// getModules("Greeting") yields the modules Greeting and Signoff, in that order.
		assertEquals(Arrays.asList("Greeting", "Signoff"), names(store.getModules("Greeting")));
		Module greeting = store.getModule("Greeting");
		// A module lists its track ids, and its syntax track 0 resolves to a track by id.
		assertEquals(Arrays.asList(1L, 2L), greeting.getTracks());
		assertEquals("syntax_greeting", store.getTrack(greeting.getSyntaxTrack(0)).getName());

		List<Track> tracks = store.getTracks("Greeting");
		assertEquals(Arrays.asList("Hellos", "Names"), names(tracks));
		// A track's items are their ids in display order; 101 is the first item of Hellos.
		assertEquals(Arrays.asList(101L, 102L, 103L, 104L), tracks.get(0).getSiines());
		Cynevex hello = store.getCynevex(101);
		assertEquals(Arrays.asList("Hello", "Hello!"), texts(hello));
		assertEquals("/img/7.png", hello.getImageURL());
		// Category 22201 holds the shipped item named Me.
		assertEquals("Me", store.getCynevexByCategory("22201").getName());

		// the base bar: every pod but Greeting, each with its icon
		List<Pod> pods = store.getPodsExceptFor(new String[] { "Greeting" });
		assertEquals(Arrays.asList("Smiley", "Pressure", "MyPod", "Clock", "Calendar"), names(pods));
		// Pod icons come back as 66-pixel-wide bitmaps, the same size that a stored image is
		// scaled to in the last test.
		assertEquals(66, store.getBitmap(context, pods.get(0).getImageURL()).getWidth());
		// Signoff's pod is Greeting, which is why both modules were listed together above.
		assertEquals("Greeting", store.getPodNameFromModule("Signoff"));
		assertEquals(3, store.getTrack("syntax_clock_1").getSiines().size());
	}

	@Test
	public void insertsAnItemIntoATrackEditsAndRemovesIt() throws Exception {
		// Stores a 10×10 PNG first, so the item has an icon whose removal can be checked.
		Image icon = store.insertImage(new ImageUtils(context).toImagePNG(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		Cynevex item = new Cynevex();
		item.setName("Howdy");
		item.setImageId(icon.getId());
		item.addText("Howdy", 0);
		store.insertCynevex(item);
		Track hellos = store.getTrack("Hellos");
		// Position 1 puts the new id after 101 and before 102; the change reaches the database
		// only through updateTrack.
		hellos.insertCynevex(item.getId(), 1);
		store.updateTrack(hellos);
		assertEquals(Arrays.asList(101L, item.getId(), 102L, 103L, 104L), store.getTracks("Greeting").get(0).getSiines());

		// Clearing the texts first makes the next addText the only text, so the update replaces
		// the text rather than appending one.
		item.setTexts(null);
		item.addText("Howdy partner", 0);
		item.setName("Partner");
		store.updateCynevex(item);
		Cynevex edited = store.getCynevex(item.getId());
		assertEquals("Partner", edited.getName());
		assertEquals(Arrays.asList("Howdy partner"), texts(edited));

		// The track is read again so that removal works on its stored form; removal takes the item
		// out of the track and deletes both the item and its icon.
		store.removeCynevexFromTrack(store.getTrack("Hellos"), edited);
		assertEquals(Arrays.asList(101L, 102L, 103L, 104L), store.getTrack("Hellos").getSiines());
		try {
			store.getCynevex(item.getId());
			fail("removed item still there");
		} catch (NotFoundException expected) {
		}
		try {
			store.getImage(icon.getURL());
			fail("the removed item's icon is still there");
		} catch (NotFoundException expected) {
		}
	}

	@Test
	public void removesAnItemWithoutAnIcon() throws Exception {
		// An item with no image id, so removal must work without an icon.
		Cynevex word = new Cynevex();
		word.addText("yo", 0);
		store.insertCynevex(word);
		Track names = store.getTrack("Names");
		// addCynevex appends, so the new id follows the shipped 105 to 107.
		names.addCynevex(word.getId());
		store.updateTrack(names);
		store.removeCynevexFromTrack(store.getTrack("Names"), word);
		assertEquals(Arrays.asList(105L, 106L, 107L), store.getTrack("Names").getSiines());
	}

	@Test
	public void storesAnImageAndReadsItBackAsABitmap() throws Exception {
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Image image = store.insertImage(new ImageUtils(context).toImagePNG(photo));
		// Stored images start in clean state 1.
		assertEquals(1, image.getClean());
		Bitmap back = store.getBitmap(context, image.getURL());
		// A 120×80 picture comes back 66×66, so stored images are scaled to a fixed square; the
		// pixel at 30,30 keeps its red.
		assertEquals(66, back.getWidth());
		assertEquals(66, back.getHeight());
		assertEquals(Color.RED, back.getPixel(30, 30));
		assertEquals("image/png", store.getImage(image.getURL()).getContentType());

		// Removing by id makes a later lookup by URL fail with NotFoundException.
		store.removeImage(image.getId());
		try {
			store.getImage(image.getURL());
			fail("removed image still there");
		} catch (NotFoundException expected) {
		}
	}
}
