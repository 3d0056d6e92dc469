/*
 * Shows an editable form for one calendar event and hands a save off to a background task.
 * createIntent packs start and end as epoch milliseconds plus title and description into extras.
 * onCreate reads those extras back into the two EventTime fields and the text fields, shows the
 * formatted times and applies one shared typeface. The save button's listener leads to save, which
 * rejects a blank title and then starts SaveEventTask with the progress spinner on. findCalendar
 * and buildEvent are package-visible helpers: one picks the target calendar and the other
 * assembles the event from the edited fields.
 */
package com.cynevex.inputmethod.core.module.calendar.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.data.storage.StorageException;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarEvent;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarInfo;
import com.cynevex.inputmethod.core.module.calendar.model.CalendarProvider;
import com.cynevex.inputmethod.core.module.calendar.model.EventTime;
import com.cynevex.inputmethod.core.module.calendar.DateFormatter;
import com.cynevex.inputmethod.core.utils.BaseActivity;
import com.cynevex.inputmethod.core.utils.FontUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Simple Calendar Event editing activity.
 */
public class AddEventActivity extends BaseActivity {

	private EventTime startTime;
	private EventTime endTime;
	
	private EditText titleEdit;
	private EditText descriptionEdit;
	private EditText locationEdit;
	
	/**
	 * When true, findCalendar uses the calendar named "Cynevex Events" (creating it if absent)
	 * instead of choosing among the device's calendars.
	 */
	private boolean useOwnCalendar;
	
	/**
	 * The extra keys must match the ones onCreate reads; start and end must be non-null because
	 * their millisecond values are read here.
	 */
	public static Intent createIntent(Context context, Calendar start,
			Calendar end, String title, String description) {
		Intent intent = new Intent(context, AddEventActivity.class);
		intent.putExtra("event_start", start.getTimeInMillis());
		intent.putExtra("event_end", end.getTimeInMillis());
		intent.putExtra("event_title", title);
		intent.putExtra("event_description", description);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView; it enables the spinner that save later turns on.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_calendar_event);
		// The spinner stays hidden until a save starts.
		setSupportProgressBarIndeterminateVisibility(false);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setCustomView(R.layout.edit_cynevex_custom_bar);
		actionBar.getCustomView().findViewById(R.id.saveCynevex)
				.setOnClickListener(new SaveClickListener(this));
		
		Intent intent = getIntent();
		// A missing extra falls back to 0 milliseconds.
		startTime = new EventTime(intent.getLongExtra("event_start", 0));
		endTime = new EventTime(intent.getLongExtra("event_end", 0));

		titleEdit = (EditText) findViewById(R.id.titleText);
		descriptionEdit = (EditText) findViewById(R.id.descriptionText);
		locationEdit = (EditText) findViewById(R.id.locationText);
		
		titleEdit.setText(intent.getStringExtra("event_title"));
		descriptionEdit.setText(intent.getStringExtra("event_description"));

		TextView startText = (TextView) findViewById(R.id.startText);
		TextView endText = (TextView) findViewById(R.id.endText);
		startText.setText(formatDateTime(startTime));
		endText.setText(formatDateTime(endTime));
		Typeface typeface = FontUtils.getTypeface(this);
		
		((TextView)findViewById(R.id.startLabel)).setTypeface(typeface);
		((TextView)findViewById(R.id.endLabel)).setTypeface(typeface);
		((TextView)findViewById(R.id.titleLabel)).setTypeface(typeface);
		((TextView)findViewById(R.id.descriptionLabel)).setTypeface(typeface);
		((TextView)findViewById(R.id.locationLabel)).setTypeface(typeface);
	    startText.setTypeface(typeface, Typeface.ITALIC);
	    endText.setTypeface(typeface, Typeface.ITALIC);
	    titleEdit.setTypeface(typeface);
	    descriptionEdit.setTypeface(typeface);
	    locationEdit.setTypeface(typeface);
	}

	/**
	 * All-day events leave out the clock time. For a timed event on weekday "Tue", month "Mar",
	 * day 5 at 9:07, the result is "Tue, Mar 5  9:07": two spaces come before the time, the hour
	 * is not padded and the minute is padded to two digits.
	 */
	private String formatDateTime(EventTime eventTime) {
		DateFormatter formatter = DateFormatter.getInstance(Locale.getDefault());
		if (eventTime.isAllDay()) {
			return String.format("%s, %s %d", 
					formatter.formatWeekday(eventTime.getTime()),
					formatter.formatMonth(eventTime.getTime()),
					eventTime.getDay());
		} else {
			return String.format("%s, %s %d  %d:%02d", 
					formatter.formatWeekday(eventTime.getTime()),
					formatter.formatMonth(eventTime.getTime()),
					eventTime.getDay(),
					eventTime.getHour(),
					eventTime.getMinute());
		}
	}

	final void save() {
		// The trim here strips only space characters, so a title made only of spaces counts as
		// empty and no task starts.
		if (trim(titleEdit.getText()).length() == 0) {
			Toast.makeText(
					this,
					R.string.calendar_add_event_empty_title,
					Toast.LENGTH_SHORT).show();
			return;
		}
		setSupportProgressBarIndeterminateVisibility(true);
		new SaveEventTask(this).execute();
	}

	/**
	 * In the default mode, this returns the first calendar whose access level is "owner" or
	 * "writer" (case ignored) and skips calendars with a null level. Failing that it returns the
	 * first calendar, and it returns null when the list is empty. For example, levels [null,
	 * "read", "Writer"] give the third calendar, and ["read"] gives the first.
	 */
	CalendarInfo findCalendar(CalendarProvider cp)
			throws StorageException {
		List<CalendarInfo> calendars = cp.getCalendars(true);
		if (useOwnCalendar) {
			// try to find the app's own calendar, create it if missing
			for (CalendarInfo calendar : calendars) {
				if (calendar.name.equals("Cynevex Events"))
					return calendar;
			}
			CalendarInfo result = new CalendarInfo();
			result.name = "Cynevex Events";
			result.description = "Events generated from messages written with Tapwise keyboard";
			// The new CalendarInfo itself is returned, and a StorageException from the create call
			// propagates to the caller.
			cp.createCalendar(result);
			return result;
		}

		if (!calendars.isEmpty()) {
			for (int i = 0; i < calendars.size(); i++) {
				// Use the first writeable calendar, or the first one if none is writeable
				final CalendarInfo calendarInfo = calendars.get(i);
				if (calendarInfo.accessLevel == null)
					continue;
				if (calendarInfo.accessLevel.compareToIgnoreCase("owner") == 0
						|| calendarInfo.accessLevel.compareToIgnoreCase("writer") == 0) {
					return calendarInfo;
				}
			}
			return calendars.get(0);
		}
		return null;
	}

	/**
	 * Each field is space-trimmed, so a blank description or location becomes an empty string.
	 */
	final CalendarEvent buildEvent() {
		String title = trim(titleEdit.getText());
		String description = trim(descriptionEdit.getText());
		String location = trim(locationEdit.getText());
		
		CalendarEvent event = new CalendarEvent(startTime, endTime, title);
		event.description = description;
		event.location = location;
		return event;
	}

	/**
	 * Unlike String.trim, this removes only ' ' and leaves tabs and newlines in place. For
	 * example, "  ab " gives start 2 and end 4, so the result is "ab". An all-space input drives
	 * start up to end and returns an empty string.
	 */
	public String trim(CharSequence sequence) {
		int start = 0;
		int end = sequence.length();

		while (start < end && sequence.charAt(start) == ' ')
			start++;
		while (end > start && sequence.charAt(end - 1) == ' ')
			end--;

		if (start == 0 && end == sequence.length()) {
			return sequence.toString();
		}

		if (end == start) {
			return new String();
		}

		return sequence.toString().substring(start, end);
	}
}
