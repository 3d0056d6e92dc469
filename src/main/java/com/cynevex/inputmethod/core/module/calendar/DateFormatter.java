/*
 * Formats full weekday and month names, such as Monday or January in an English locale, with two
 * SimpleDateFormat patterns fixed for the given locale.
 */
package com.cynevex.inputmethod.core.module.calendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of weekdays and months in a locale.
 */
public class DateFormatter {
    private final SimpleDateFormat weekdayFormat;
    private final SimpleDateFormat monthFormat;

    private DateFormatter(Locale locale) {
        weekdayFormat = new SimpleDateFormat("EEEE", locale);
        monthFormat = new SimpleDateFormat("MMMM", locale);
    }

    /**
     * Each call builds new formatters; SimpleDateFormat is not thread-safe, so one instance
     * belongs to one thread.
     */
    public static DateFormatter getInstance(Locale locale) {
        return new DateFormatter(locale);
    }

    public String formatWeekday(Date date) {
        return weekdayFormat.format(date);
    }

    public String formatMonth(Date date) {
        return monthFormat.format(date);
    }
}
