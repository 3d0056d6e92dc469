package com.cynevex.textmanager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import znq.android.utils.logging.DebugLog;

/**
 * Loads per-word spacing rules once from assets; lookups afterwards only read the two sets.
 */
public class BarsSpaceRules {

	private static final String TAG = BarsSpaceRules.class.getSimpleName();

	// The context
	private final Context applicationContext;

	// Sets of space elements
	private final Set<String> noSpaceBefore;
	private final Set<String> noSpaceAfter;


	/**
	 * Constructor with the application context.
	 * @param context
	 */
	public BarsSpaceRules(final Context context) {

		// The application context.
		this.applicationContext = context.getApplicationContext();

		// Read the set of elements that don't use spaces.
		this.noSpaceBefore = readFromAssets("need_space/space_before.txt");
		// A missing or unreadable file yields an empty set, so no word is exempted from spacing.
		this.noSpaceAfter = readFromAssets("need_space/space_after.txt");

		// '#' never takes a space after it
		this.noSpaceAfter.add("#");
	}

	/**
	 * Method that returns true if a word (text between spaces) doesn't need to
	 * add a space in the left of the word.
	 * @param text - The word to check
	 */
	public boolean noSpaceBefore(final String text) {
		// Entries are stored trimmed and lowercased, so the query must be normalized the same way.
		final String search = text.trim().toLowerCase();
		return this.noSpaceBefore.contains(search);

	}

	/**
	 * Same as {@link #noSpaceBefore(String)} but for the right part
	 * @param text - The word to check
	 */
	public boolean noSpaceAfter(final String text) {
		final String search = text.trim().toLowerCase();
		return this.noSpaceAfter.contains(search);
	}

	/**
	 * This method reads from the asset package the words that don't need spaces
	 * @param fileName - The file to read 
	 */
	private Set<String> readFromAssets(final String fileName) {

		// Result + debug
		final Set<String> words = new HashSet<String>();
		final long startReadingAsset = System.currentTimeMillis();
		
		InputStream stream = null;
		try { 

			// Instant stream
			stream = this.applicationContext.getAssets().open(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			// Read line by line
			String in_data;
			while ((in_data = reader.readLine()) != null) {

				// Skip comments
				if (!in_data.startsWith("#")) {
					in_data = in_data.trim().toLowerCase();
					// Blank lines are skipped so the empty string never becomes a rule.
					if (!in_data.equals("")) words.add(in_data);
				}
			}

		}
		catch (Exception e) {
			DebugLog.e(TAG, "Could not read the list of words for bar space rules: " + fileName, e);
		}
		finally {
			if (stream != null) {
				// Close failures are ignored; the words already read are still returned.
				try { stream.close(); } catch (IOException e) { }
			}
		}

		// Debug ON
		DebugLog.d(
		TAG, "Read the list of words for bar space rules [" + fileName +
		"], duration in ms: " + (System.currentTimeMillis() - startReadingAsset)
		);

		// Return the result
		return words;
	}

}
