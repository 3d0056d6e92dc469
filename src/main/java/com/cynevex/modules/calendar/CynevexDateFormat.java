package com.cynevex.modules.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.cynevex.ime.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Cynevex Date Formatter which formats dates with a resource locale, resource
 * day names and the system date format setting.
 */
public class CynevexDateFormat {

    private final Locale mLocale;
    private final String mSystemSettingsFormat;
    private final String[] mDayNames;

    public static final String SYSTEM = "SYSTEM";

    /**
     * Create an instance of the CynevexDateFormat.
     *
     * @param context the context used to read resources and system settings.
     */
    public CynevexDateFormat(Context context) {
        Resources res = context.getResources();
        Locale resourceLocale = new Locale(res.getString(R.string.calendar_locale));
        // The resource locale is only used if the date formatter supports it; otherwise the device
        // default is used.
        if (Arrays.asList(DateFormat.getAvailableLocales()).contains(resourceLocale)) {
            mLocale = resourceLocale;
        } else {
            mLocale = Locale.getDefault();
        }
        mDayNames = res.getStringArray(R.array.calendar_day_name_list);

        // get the current Android setting for date format
        String systemSettingsFormat = Settings.System.getString(context
				.getContentResolver(), Settings.System.DATE_FORMAT);

        // A missing or empty system setting falls back to day/month/year.
        if (systemSettingsFormat == null || systemSettingsFormat.length() == 0) {
            systemSettingsFormat = "dd/MM/yyyy";
        }

        // Make all date formats from Android Settings use '/'
        systemSettingsFormat = systemSettingsFormat.replace('-', '/');
        mSystemSettingsFormat = systemSettingsFormat;
    }

    /**
     * Return the formatted date.
     *
     * @param pattern the requested pattern, or SYSTEM for the system setting
     * @param date the date to be formatted
     * @return a formatted Date as String.
     */
    public String format(String pattern, java.util.Calendar date) {
        // The SYSTEM marker selects the device's date pattern instead of a literal pattern.
        String s = "SYSTEM".equals(pattern) ? mSystemSettingsFormat : pattern;

        int day = date.get(java.util.Calendar.DAY_OF_MONTH);
        // mDayNames is indexed by day of month, so it needs at least 31 entries, or days near the
        // end of a month fail.
        String dayName = mDayNames[day - 1];

        // A standalone N is replaced with the quoted day name so SimpleDateFormat prints it as
        // literal text. Example: "EEE N" on the 3rd becomes "EEE 'x'", where x is mDayNames[2].
        String dateformat = s.replaceAll("\\bN\\b", "'" + dayName + "'");

        SimpleDateFormat formatter = new SimpleDateFormat(dateformat, mLocale);

        return formatter.format(date.getTime());
    }

    /**
     * Method to return the locale.
     *
     * @return the locale as detected via the resources.
     */
    public Locale getDetectedLocale() {
        return mLocale;
    }
}
