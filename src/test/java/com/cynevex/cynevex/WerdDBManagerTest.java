/*
 * Queries the database built from the shipped assets through WerdDBManager, both for prefix
 * completions and for the fixed completion tracks. Each test starts from a reset store, so the
 * shipped rows are all it sees.
 */
package com.cynevex.cynevex;

import static org.junit.Assert.assertEquals;

import com.cynevex.data.storage.StoreTestSupport;
import com.cynevex.data.storage.db.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Completion of werds from the shipped store. */
@RunWith(RobolectricTestRunner.class)
public class WerdDBManagerTest {

	private WerdDBManager werds;

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset(RuntimeEnvironment.getApplication());
		// Builds the manager on the adapter singleton that the reset just cleared, so it opens a
		// fresh database.
		werds = new WerdDBManager(DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() throws Exception {
		StoreTestSupport.reset(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reduces each result to its first text, the word offered as the completion.
	 */
	private static List<String> texts(List<Cynevex> found) {
		List<String> result = new ArrayList<String>();
		for (Cynevex c : found) result.add(c.getTexts().get(0).text);
		return result;
	}

	@Test
	public void completesWerdsByPrefixMostUsedFirst() {
		List<String> he = texts(werds.getWerds("he"));
		// The prefix "he" matches regardless of case, and multi-word entries such as "Hey you" are
		// included; the expected order is most used first.
		assertEquals(Arrays.asList("hello", "here", "help", "hero", "Hey", "Hello", "Hello!", "Hey you"), he);
		// An apostrophe in the prefix is matched literally.
		assertEquals(Arrays.asList("don't"), texts(werds.getWerds("don'")));
		// The empty prefix matches everything, so the result is cut at COMPLETION_WERDS_LIMIT.
		assertEquals(WerdDBManager.COMPLETION_WERDS_LIMIT, werds.getWerds("").size());
	}

	@Test
	public void readsTheFixedCompletionTracksInOrder() {
		assertEquals(Arrays.asList("I", "the", "you", "and", "to", "it", "is", "what"), texts(werds.getTrackWerds("CompletionsText")));
		assertEquals(Arrays.asList("@", "#", "RT", "http://"), texts(werds.getTrackWerds("CompletionsTwitter")));
	}
}
