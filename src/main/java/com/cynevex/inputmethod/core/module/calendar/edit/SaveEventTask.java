/*
 * Saves the event of the add-event screen off the main thread. The event is built from the screen
 * before the task runs, and the calendar lookup and insert happen in the background. The result
 * then either closes the screen or shows a failure toast.
 */
package com.cynevex.inputmethod.core.module.calendar.edit;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cynevex.data.storage.StorageException;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarEvent;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarInfo;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarProvider;

/**
 * Writes the screen's event into a calendar of the device, then closes the screen.
 */
class SaveEventTask extends AsyncTask<Void, Void, Boolean> {
    private final AddEventActivity activity;
    private CalendarEvent event;

    SaveEventTask(AddEventActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the main thread, so the event is read from the screen's views here,
        // before doInBackground starts.
        event = activity.buildEvent();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        CalendarProvider provider = new CalendarProvider(activity);
        try {
            CalendarInfo calendar = activity.findCalendar(provider);
            if (calendar == null) {
                // Finding no calendar counts as a failure, just like a StorageException from the
                // lookup.
                return false;
            }
            provider.insertEvent(calendar, event);
            return true;
        } catch (StorageException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // The progress indicator is hidden on both outcomes; on failure the screen stays open, so
        // the user's input is not lost.
        activity.setSupportProgressBarIndeterminateVisibility(false);
        if (saved) {
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.calendar_add_event_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
