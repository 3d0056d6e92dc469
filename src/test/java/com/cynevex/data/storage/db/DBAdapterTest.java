package com.cynevex.data.storage.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynevex.data.storage.StoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a database left by an older version of the app. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset(context); // the application's start has already created a new database
	}

	@After
	public void tearDown() throws Exception {
		StoreTestSupport.reset(context);
	}

	private static long count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void upgradesADatabaseOfVersion10001AndKeepsItsRows() throws Exception {
		// Removes the database the application's start created, so the adapter opens the
		// old-schema file below.
		context.deleteDatabase(DBAdapter.DB_NAME);
		// the 10001 schema: Cynevex without the clean state, no index, no user_version
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBAdapter.DB_NAME), null);
		old.execSQL("CREATE TABLE Cynevex (id INTEGER PRIMARY KEY, name TEXT, tag TEXT)");
		old.execSQL("INSERT INTO Cynevex (id, name, tag) VALUES (7, 'mine', 'S')");
		// Closed so the adapter is the only one to open the file.
		old.close();

		// Opening through the adapter runs the upgrade. With no user_version set, SQLite reports
		// 0, and the version ends at 10400.
		SQLiteDatabase db = DBAdapter.getDBAdapterInstance(context).getWritableDatabase();
		assertEquals(10400, db.getVersion());
		// The existing row survives, and the new clean column is 0 for it.
		assertEquals(1, count(db, "SELECT count(*) FROM Cynevex WHERE id=7 AND name='mine' AND clean=0"));
		// The upgrade adds exactly one index on Cynevex.
		assertEquals(1, count(db, "SELECT count(*) FROM sqlite_master WHERE type='index' AND tbl_name='Cynevex'"));
		assertEquals(1, count(db, "SELECT count(*) FROM Cynevex")); // no seed over the user's data
	}
}
