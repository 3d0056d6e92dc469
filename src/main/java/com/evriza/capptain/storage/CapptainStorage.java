/*
 * Keeps rows in one SQLite table whose columns come from a map of default values. The helper's
 * onCreate builds an autoincrement id plus one INTEGER or TEXT column per default, and onUpgrade
 * drops and rebuilds the table, so stored rows are lost. put merges the caller's values over the
 * defaults; delete, clear and isEmpty act on the table; getScanner copies every row, ordered by
 * id, into memory. Each SQLException is caught, passed to the error listener with an operation
 * name, and replaced by a fallback result.
 */
package com.evriza.capptain.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A table in its own SQLite database: rows with an autoincremented id and the columns given by
 * the default values (the spool of a channel). SQL errors go to the error listener.
 */
public final class CapptainStorage {

	/** Told of a failed SQL operation. */
	public interface ErrorListener {
		/**
		 * The operation is one of "put", "delete", "clear", "isEmpty" or "scan", as passed by the
		 * methods below.
		 */
		void onError(String operation, SQLException e);
	}

	/** The rows present when it was made, oldest first; keys id and the columns. */
	public static final class Scanner implements Iterable<ContentValues> {
		/**
		 * Filled once by getScanner and owned by this scanner; later changes to the table are not
		 * seen.
		 */
		private final List<ContentValues> rows;

		Scanner(List<ContentValues> rows) {
			this.rows = rows;
		}

		@Override
		public Iterator<ContentValues> iterator() {
			return rows.iterator();
		}

		public void close() {
			// Empties the list, so iterating afterwards yields no rows.
			rows.clear();
		}
	}

	private final String table;
	private final ContentValues columnDefaults;
	private final ErrorListener errorListener;
	private final SQLiteOpenHelper helper;

	public CapptainStorage(Context context, String dbName, int version, final String table,
			final ContentValues columnDefaults, ErrorListener errorListener) {
		this.table = table;
		this.columnDefaults = columnDefaults;
		this.errorListener = errorListener;
		// The database file is only opened or created on the first getReadableDatabase or
		// getWritableDatabase call, and a different version number than the file's triggers
		// onUpgrade.
		helper = new SQLiteOpenHelper(context, dbName, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + table
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
				// The type comes from each default's class: a Number gives INTEGER, anything else
				// (String or null) gives TEXT. For example, defaults {count=0, body=""} on table t
				// give "CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, count INTEGER, body
				// TEXT)", in the map's iteration order.
				for (Map.Entry<String, Object> column : columnDefaults.valueSet()) {
					Object value = column.getValue();
					sql.append(", ").append(column.getKey()).append(
							value instanceof Number ? " INTEGER" : " TEXT");
				}
				db.execSQL(sql.append(')').toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Every stored row is discarded on a version change.
				db.execSQL("DROP TABLE IF EXISTS " + table);
				onCreate(db);
			}
		};
	}

	/** Adds a row (missing columns take their defaults); returns its id, null on failure. */
	public Long put(ContentValues values) {
		// Copying the defaults keeps columnDefaults unchanged, and putAll then lets the caller's
		// values win.
		ContentValues row = new ContentValues(columnDefaults);
		row.putAll(values);
		try {
			// insertOrThrow throws instead of returning -1, so every failure reaches the catch and
			// returns null.
			long id = helper.getWritableDatabase().insertOrThrow(table, null, row);
			return Long.valueOf(id);
		} catch (SQLException e) {
			errorListener.onError("put", e);
			return null;
		}
	}

	public void delete(long id) {
		try {
			// With no row of that id, nothing is deleted and no error is reported.
			helper.getWritableDatabase().delete(table, "id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			errorListener.onError("delete", e);
		}
	}

	public void clear() {
		try {
			helper.getWritableDatabase().delete(table, null, null);
		} catch (SQLException e) {
			errorListener.onError("clear", e);
		}
	}

	public boolean isEmpty() {
		Cursor cursor = null;
		try {
			// A limit of "1" means at most one id is read, which is enough to tell empty from
			// non-empty.
			cursor = helper.getReadableDatabase().query(table, new String[] { "id" }, null, null, null,
					null, null, "1");
			return cursor.getCount() == 0;
		} catch (SQLException e) {
			errorListener.onError("isEmpty", e);
			// A failed query is reported and then treated as empty.
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public Scanner getScanner() {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor cursor = null;
		try {
			// Ordering by the autoincrement id gives insertion order, oldest first.
			cursor = helper.getReadableDatabase().query(table, null, null, null, null, null, "id");
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String column = cursor.getColumnName(i);
					// Integer columns become Long; every other type, including NULL, is read with
					// getString, so a NULL value is stored as null.
					if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
						row.put(column, Long.valueOf(cursor.getLong(i)));
					} else {
						row.put(column, cursor.getString(i));
					}
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			// Rows read before the failure stay in the list, so the scanner may be partial or
			// empty.
			errorListener.onError("scan", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new Scanner(rows);
	}

	public void close() {
		helper.close();
	}
}
