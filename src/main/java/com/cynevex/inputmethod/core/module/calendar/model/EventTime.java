package com.cynevex.inputmethod.core.module.calendar.model;

import java.util.Calendar;
import java.util.Date;

/**
 * A point in time of a calendar event, in the local time zone.
 */
public class EventTime {
    /**
     * Each instance has its own Calendar in the default time zone, so every field below is local
     * time.
     */
    private final Calendar calendar = Calendar.getInstance();

    public EventTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    /** The day of the month. */
    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public Date getTime() {
        return calendar.getTime();
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /** A time at midnight stands for a whole day. */
    public boolean isAllDay() {
        // An event starting at exactly local midnight counts as all-day, as does a midnight start
        // of a timed event.
        return getHour() == 0 && getMinute() == 0 && calendar.get(Calendar.SECOND) == 0
                && calendar.get(Calendar.MILLISECOND) == 0;
    }
}
