/*
 * Reads and writes the device's calendars through Android's CalendarContract content provider.
 * getCalendars queries the calendars table and maps each row to a CalendarInfo. createCalendar
 * inserts a local calendar as a sync adapter and stores the new id, and insertEvent writes a
 * CalendarEvent into a calendar chosen by its id. The ContentResolver is taken once from the
 * context passed in.
 */
package com.cynevex.inputmethod.core.module.calendar.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.cynevex.data.storage.StorageException;
import com.cynevex.ime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The device's calendars and events, through Android's calendar provider.
 */
public class CalendarProvider {
    /**
     * The order matters: getCalendars reads id, display name and access level by column indices 0,
     * 1 and 2.
     */
    private static final String[] CALENDAR_COLUMNS = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL };

    private final ContentResolver resolver;

    public CalendarProvider(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * The device's calendars, only the visible ones if visibleOnly is set.
     */
    public List<CalendarInfo> getCalendars(boolean visibleOnly) throws StorageException {
        // With visibleOnly, the selection VISIBLE = ? is bound to "1"; otherwise there is no
        // selection, and every calendar is returned in the provider's order.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_COLUMNS,
                visibleOnly ? CalendarContract.Calendars.VISIBLE + " = ?" : null,
                visibleOnly ? new String[] { "1" } : null, null);
        // The resolver returns null when the query cannot be run, which is reported as an internal
        // storage error.
        if (cursor == null) {
            throw new StorageException(R.string.error_internal);
        }
        List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
        try {
            while (cursor.moveToNext()) {
                CalendarInfo calendar = new CalendarInfo();
                calendar.id = cursor.getLong(0);
                calendar.name = cursor.getString(1);
                // description is not among the queried columns, so it stays null.
                calendar.accessLevel = toAccessLevel(cursor.getInt(2));
                calendars.add(calendar);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return calendars;
    }

    private static String toAccessLevel(int level) {
        // Maps the provider's numeric levels to three names. A level at or above CAL_ACCESS_OWNER
        // gives owner, and one from CAL_ACCESS_CONTRIBUTOR up, such as CAL_ACCESS_EDITOR, gives
        // writer. Lower levels, such as CAL_ACCESS_READ, give reader.
        if (level >= CalendarContract.Calendars.CAL_ACCESS_OWNER) {
            return "owner";
        }
        return level >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR ? "writer" : "reader";
    }

    /**
     * Creates a local calendar the app owns and sets the calendar's id.
     */
    public void createCalendar(CalendarInfo calendar) {
        // The provider lets only sync adapters insert calendars, so the call is marked as one and
        // names the account it acts for; the local account type keeps the calendar on the device
        // without syncing.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        ContentValues values = new ContentValues();
        // The calendar's name serves as account name, internal name, display name and owner
        // account.
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, calendar.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, calendar.name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar.name);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendar.name);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        // The provider returns the new row's URI, whose last path segment is the id.
        calendar.id = ContentUris.parseId(resolver.insert(uri, values));
        calendar.accessLevel = "owner";
    }

    /**
     * Inserts the event into the calendar and returns its id.
     */
    public long insertEvent(CalendarInfo calendar, CalendarEvent event) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendar.id);
        // Times are stored as milliseconds since the epoch, taken from EventTime.getTimeInMillis.
        values.put(CalendarContract.Events.DTSTART, event.start.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, event.end.getTimeInMillis());
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        // The provider requires a time zone for an event that is not all-day, so the device's
        // default zone is used.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The id is parsed from the URI the insert returns.
        return ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
    }
}
