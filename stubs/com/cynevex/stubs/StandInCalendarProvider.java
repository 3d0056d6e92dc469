/*
 * Passes each call to an in-memory SQLite table chosen by the URI's first path segment.
 */
package com.cynevex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar): the Calendars
 * and Events tables in an in-memory database, with query and insert. Register it with
 * Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY).
 */
public class StandInCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, calendar_access_level INTEGER, ownerAccount TEXT,"
                + " visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, dtstart INTEGER,"
                + " dtend INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // An id segment, as in events/5, is ignored, unlike the platform provider, which limits
        // the call to that row.
        String path = uri.getPathSegments().get(0);
        if (path.equals("calendars")) {
            return "Calendars";
        }
        if (path.equals("events")) {
            return "Events";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
