package com.cynevex.autocorrect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cynevex.data.storage.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The auto-corrections of the shipped asset, and the user's edits kept over a reload. */
@RunWith(RobolectricTestRunner.class)
public class AutoCorrectionsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * getInstance keeps its result in the static "instance". Clearing it makes each test load the
	 * shipped asset and its stored edits afresh.
	 */
	@Before
	public void resetSingleton() {
		ReflectionHelpers.setStaticField(AutoCorrections.class, "instance", null);
	}

	@After
	public void tearDown() throws Exception {
		resetSingleton();
		StoreTestSupport.reset(context); // the application's store preload must not outlive the test
	}

	/**
	 * Drops the cached instance so the next getInstance reads only what was saved, as after a
	 * restart.
	 */
	private AutoCorrections reload() {
		ReflectionHelpers.setStaticField(AutoCorrections.class, "instance", null);
		return AutoCorrections.getInstance(context);
	}

	@Test
	public void findsShortcutsAndCorrectionsAndKeepsUserEditsOverAReload() throws Exception {
		AutoCorrections ac = AutoCorrections.getInstance(context);
		// "BRB" finds the shortcut whose source is "brb", so lookup ignores case.
		assertEquals("be right back", ac.findAutoCorrection("BRB"));
		assertEquals("the", ac.findAutoCorrection("teh"));
		assertNull(ac.findAutoCorrection("hello"));

		for (Shortcut s : ac.shortcutsAsList()) {
			if (s.getSource().equals("brb")) ac.toggleShortcut(s);
		}
		// The padded, capitalised source " Wrod " is later found by "wrod", so it is trimmed and
		// lowercased when stored.
		ac.createWordCorrection(" Wrod ", "word");
		for (WordCorrection w : ac.wordCorrectionsAsList()) {
			if (w.getSource().equals("teh")) ac.updateWordCorrectionTarget(w, "tea");
		}
		for (WordCorrection w : ac.wordCorrectionsAsList()) {
			if (w.getSource().equals("adn")) ac.deleteWordCorrection(w); // the last edit: saved by itself
		}

		ac = reload();
		assertNull(ac.findAutoCorrection("brb")); // disabled shortcut, no fallback
		assertEquals("tea", ac.findAutoCorrection("teh")); // the asset does not overwrite the user's target
		assertNull(ac.findAutoCorrection("adn")); // a deleted correction is not recreated
		assertEquals("word", ac.findAutoCorrection("wrod"));
		assertEquals("on my way", ac.findAutoCorrection("omw"));
	}

	/**
	 * A word correction may not take a source that is already a shortcut. "BTW" is refused
	 * whatever its case.
	 */
	@Test(expected = InvalidInputException.class)
	public void refusesACorrectionWhoseSourceIsAShortcut() throws Exception {
		AutoCorrections.getInstance(context).createWordCorrection("BTW", "between");
	}
}
