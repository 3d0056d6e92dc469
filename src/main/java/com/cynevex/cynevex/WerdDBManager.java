package com.cynevex.cynevex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.data.storage.db.ObjectDBManager;
import com.cynevex.textmanager.WerdLearner;

import syrabex.lang.NotImplementedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import znq.android.utils.logging.DebugLog;

/**
 * 
 * Database manager for the {@link Cynevex} class
 * 
 */
 public final class WerdDBManager extends ObjectDBManager<Cynevex> {

 	/**
 	 * This is the limit of Werds that are returned for completion.
 	 */
 	public static final int COMPLETION_WERDS_LIMIT = 16;

 	/**
 	 * Change kinds for a record; only declared here, nothing in this class reads them.
 	 */
 	private static final int CREATED = 1;
 	private static final int EDITED = 2;
 	private static final int DELETED = 3;

 	/**
 	 * Rows come most used first, then shortest, then alphabetical, so when the limit cuts the list
 	 * the most likely completions survive.
 	 */
 	private static final String GET_WERDS_SQL =
 	"SELECT DISTINCT t.cynevex , t.text FROM CynevexText t WHERE\t" +
 	"t.text LIKE ? ORDER BY\t" +
 	"t.useCounter DESC,\t" +
 	"length(t.text) ASC,\t" +
 	"t.text ASC"; 

 	public WerdDBManager(final DBAdapter dbAdapter) {
 		super(dbAdapter);
 	}

	/**
	 * Not supported.
	 */
	@Override
	protected ContentValues O2RMapping(final Cynevex werd) {
		// Objects of this manager are built by the query methods below, never through the generic
		// mapping, so both mapping directions throw.
		throw new NotImplementedException();
	}

	/**
	 * Not supported.
	 */
	@Override
	protected Cynevex R2OMapping(final Cursor c) {
		throw new NotImplementedException();
	}

	/**
	 * Retrieves {@link Cynevex} objects whose text starts with the given prefix
	 * @param text - the prefix of the texts to get. Each {@link Cynevex} object contains only one word.
	 * @return A list of at most {@link #COMPLETION_WERDS_LIMIT} {@link Cynevex} objects.
	 */
	public final synchronized List<Cynevex> getWerds(final String text) {

		// Counters
		final List<Cynevex> werds = new ArrayList<Cynevex>(COMPLETION_WERDS_LIMIT);
		// Running count of accepted words; it stops the loop at the limit and is also the position
		// each text is stored at.
		long index = 0;


		// SQL properties (the prefix is a bound parameter, so quotes need no escaping)
		final String sql = text + "%";
		final String sql_SELECT = GET_WERDS_SQL;
		final String[] sql_WHERE = {sql};
		final Cursor cursor = mDbAdapter.selectRecordsFromDB(sql_SELECT, sql_WHERE);

		// Words that have already been added
		final Set<String> insertedWords = new HashSet<String>();
		try {

			// The limit counts accepted words, not rows, so duplicate or rejected rows do not use
			// up slots.
			while (cursor.moveToNext() && index < COMPLETION_WERDS_LIMIT) {

				// Get info
				int idx = 0;
				final long werdId = cursor.getLong(idx++);
				final String word = cursor.getString(idx++);

				// Only words not inserted already
				if (!insertedWords.contains(word)) {

					// Only acceptable words are inserted
					boolean acceptableWord =
						WerdLearner.COMPOSITION_CONTENT_PATTERN.matcher(word).find();
					// Words failing the composition pattern are skipped and take no slot in the
					// result.
					if (acceptableWord) {

						// Bookmark and create the werd
						insertedWords.add(word);
						final Cynevex werd = new Cynevex();
						werd.setId(werdId);
						werd.addText(word, index);

						// Change the pointers
						werds.add(werd);
						index++;
					}
				}
			}
		}
		finally {
			// Closed in finally so the cursor is released even if the pattern or the model throws.
			cursor.close();
		}

		return werds;
	}


	/**
	 * Builds one object per word of the named track, in track position order, each with only its
	 * first text row.
	 */
	public final synchronized List<Cynevex> getTrackWerds(String trackName) {

		// Counters
		final List<Cynevex> werds = new ArrayList<Cynevex>();
		long index = 0;
		Cynevex werd = null;


		// SQL properties (the track name is a bound parameter, so quotes need no escaping)
		final String sql = 
		"SELECT  \n" +
		"\tw.id, w.domain, t.text \n" +
		"FROM \n" +
		"\tTrack, \n" +
		"\tTrackCynevex ts, \n" +
		"\tCynevex w,  \n" +
		"\tCynevexText t \n" +
		"WHERE  \n" +
		"\tTrack.id=ts.track AND \n" +
		"\tts.cynevex=w.id AND \n" +
		"\tw.id=t.cynevex AND  \n" +
		"\tw.tag='W' AND  \n" +
		"\tTrack.name=?  \n" +
		"ORDER BY  \n" +
		"\tts.position ASC ";
		final String[] sql_WHERE = {trackName};
		final Cursor cursor = mDbAdapter.selectRecordsFromDB(sql, sql_WHERE);

		try {

			// Rows of one id must be adjacent for the grouping below; rows after the first for an
			// id are skipped.
			boolean shouldContinue = cursor.moveToFirst();
			while (shouldContinue) {

				// Get info
				int idx = 0;
				final long werdId = cursor.getLong(idx++);

				// Only the first row of each id creates a werd
				if (werd == null || werd.getId().longValue() != werdId) {

					// Create a werd object
					werd = new Cynevex();
					// Added before it is filled, so the list holds the same object that the next
					// rows are compared against.
					werds.add(werd);

					// Change the pointers
					werd.setId(werdId);
					werd.setDomain(cursor.getString(idx++));

					// Change the pointers
					final String werdText = cursor.getString(idx++);
					// The text position is the index of the word in the track, not the position
					// column from the table.
					werd.addText(werdText, index);
					index++;
				}

				shouldContinue = cursor.moveToNext();
			}
		}
		finally {
			cursor.close();
		}

		return werds;
	}

	/**
	 * True when any text row matches exactly; case and whitespace are not normalized here.
	 */
	public final synchronized boolean werdExists(String text) {

		boolean exists = false;

		final Cursor cursor =
		mDbAdapter.selectRecordsFromDB(
		"SELECT t.cynevex FROM CynevexText t WHERE t.text=?",
		new String[]{text}
		);
		try {
			exists = cursor.moveToFirst();
		}
		finally {
			cursor.close();
		}

		return exists;
	}

	

	/**
	 * Increments every text row equal to the text; with no match nothing changes and no error is
	 * raised.
	 */
	public final synchronized void incrementWerd(String text) {
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		database.execSQL("UPDATE CynevexText \n" +
		"SET \n" +
		"\tuseCounter=(useCounter+1) \n" +
		"WHERE \n" +
		"\ttext=?", new String[]{text});
	}
	
	/**
	 * Increments all text rows of the given id, whichever position they hold.
	 */
	public final synchronized void incrementWerd(long id) {
		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		database.execSQL("UPDATE CynevexText \n" +
		"SET \n" +
		"\tuseCounter=(useCounter+1) \n" +
		"WHERE \n" +
		"\tcynevex=?", new Long[]{id});
	}
	
	
	/**
	 * Inserts a learned word as a new object plus its first text, both in one transaction.
	 */
	public final synchronized boolean addWerd(String text) {

		boolean success = false;

		SQLiteDatabase database = mDbAdapter.getWritableDatabase();
		try {
			database.beginTransaction();

			// Create the Cynevex
			ContentValues cynevexCV = new ContentValues();
			cynevexCV.put("tag", "W");
			cynevexCV.put("domain", "LEARNED");
			// A version of -1 marks the row as learned on the device.
			cynevexCV.put("version", -1);
			long cynevexId = database.insert("Cynevex", null, cynevexCV);

			// Insert returns -1 on failure; then the transaction is not marked successful and
			// ending it rolls back the object row.
			if (cynevexId >= 0) {

				// Add the text associated with the Cynevex
				ContentValues textCV = new ContentValues();
				textCV.put("cynevex", cynevexId);
				textCV.put("text", text);
				textCV.put("position", 0);
				textCV.put("useCounter", 1);
				long textId = database.insert("CynevexText", null, textCV);

				// Marked successful before checking the text insert, so a failed text insert still
				// commits the object row while false is returned.
				database.setTransactionSuccessful();
				success = textId >= 0;
			}
		}
		finally {
			// Always ended so a thrown insert leaves no open transaction on the shared database.
			database.endTransaction();
		}

		return success;
	}


	// For debug purposes only	
	private final void printUseCounter(String text) {
		final Cursor cursor =
		mDbAdapter.selectRecordsFromDB(
		"SELECT  \n" +
		"\tw.id, t.useCounter \n" +
		"FROM \n" +
		"\tCynevex w,  \n" +
		"\tCynevexText t \n" +
		"WHERE  \n" +
		"\tw.tag='W' AND  \n" +
		"\tw.id=t.cynevex AND  \n" +
		"\tt.text=? \n",
		new String[]{text}
		);

		try {
			boolean shouldContinue = cursor.moveToFirst();
			while (shouldContinue) {

				long id = cursor.getLong(0);
				int counter = cursor.getInt(1);
				DebugLog.v("id: " + id + " useCounter: " + counter);

				shouldContinue = cursor.moveToNext();
			}
		}
		finally {
			cursor.close();
		}
	}
	
	
	
	// For debug purposes only	
	private final void printUseCounter(long id) {
		final Cursor cursor =
		mDbAdapter.selectRecordsFromDB(
		"SELECT  \n" +
		"\tw.id, t.useCounter \n" +
		"FROM \n" +
		"\tCynevex w,  \n" +
		"\tCynevexText t \n" +
		"WHERE  \n" +
		"\tw.tag='W' AND  \n" +
		"\tw.id=? AND  \n" +
		"\tw.id=t.siine\t\n",
		new String[]{Long.toString(id)}
		);

		try {
			boolean shouldContinue = cursor.moveToFirst();
			while (shouldContinue) {

				long i = cursor.getLong(0);
				int counter = cursor.getInt(1);
				DebugLog.v("id: " + i + " useCounter: " + counter);

				shouldContinue = cursor.moveToNext();
			}
		}
		finally {
			cursor.close();
		}
	}

}
