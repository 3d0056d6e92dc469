package com.cynevex.inputmethod.core.module.calendar.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.cynevex.ime.R;
import com.cynevex.stubs.StandInCalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddEventActivityTest {
    private ContentResolver resolver;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    @Before
    public void setUp() {
        // Registered first, because the calendars inserted below go through the same resolver.
        Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // a calendar the user may only read, then the one they own: the owned one is chosen
        addCalendar("Holidays", CalendarContract.Calendars.CAL_ACCESS_READ);
        addCalendar("Mine", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // Seconds and milliseconds are zeroed, so the stored DTSTART can be compared exactly with
        // getTimeInMillis.
        start.set(2026, Calendar.MARCH, 5, 9, 5, 0);
        start.set(Calendar.MILLISECOND, 0);
        // 3600000 ms is one hour, so the event runs from 9:05 to 10:05.
        end.setTimeInMillis(start.getTimeInMillis() + 3600000L);
    }

    private void addCalendar(String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    private AddEventActivity open(String title) {
        return Robolectric.buildActivity(AddEventActivity.class, AddEventActivity.createIntent(
                RuntimeEnvironment.getApplication(), start, end, title, "Talk")).setup().get();
    }

    private static void clickSave(AddEventActivity activity) {
        // The save button lives in the action bar's custom view, not in the activity's content
        // view.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.saveCynevex).performClick();
    }

    private Cursor events() {
        return resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {
                CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                CalendarContract.Events.TITLE, CalendarContract.Events.EVENT_LOCATION }, null, null, null);
    }

    @Test
    public void emptyTitleIsRefused() {
        // Three spaces: the title check treats a title of only whitespace as empty.
        AddEventActivity activity = open("   ");
        clickSave(activity);
        // Runs the work posted to the main thread, so the toast and any finish have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.calendar_add_event_empty_title), ShadowToast.getTextOfLatestToast());
        // Nothing is inserted and the screen stays open, so the title can still be corrected.
        assertEquals(0, events().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullEventIsInsertedIntoTheOwnedCalendar() throws InterruptedException {
        AddEventActivity activity = open("Lunch");
        // The start shows as weekday, month, day and time; 5 March 2026 falls on a Thursday.
        assertEquals("Thursday, March 5  9:05",
                ((android.widget.TextView) activity.findViewById(R.id.startText)).getText().toString());
        ((EditText) activity.findViewById(R.id.locationText)).setText(" Cafe ");
        clickSave(activity);
        // Polls for up to 100 rounds of 20 ms, about two seconds, and idles the main looper each
        // round so work posted back to it can run, until the screen finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        Cursor cursor = events();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Expects the owned calendar, which was inserted second, rather than the read-only one
        // inserted first.
        assertEquals(2, cursor.getLong(0));
        assertEquals(start.getTimeInMillis(), cursor.getLong(1));
        assertEquals(end.getTimeInMillis(), cursor.getLong(2));
        assertEquals("Lunch", cursor.getString(3));
        // The location was typed as " Cafe " and is stored trimmed.
        assertEquals("Cafe", cursor.getString(4));
    }
}
