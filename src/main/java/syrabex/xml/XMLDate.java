/*
 * Converts between Date and xsd:dateTime text in UTC. format always writes milliseconds and "Z".
 * parse matches the whole trimmed string, sets the fields on a strict UTC calendar, truncates the
 * fraction to milliseconds and then removes any "+hh:mm" or "-hh:mm" offset.
 */
package syrabex.xml;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * xsd:dateTime (RFC 3339) dates, as used by Atom: "2012-03-04T05:06:07.089Z".
 */
public final class XMLDate {

    /**
     * Groups 1 to 6 are year through second, 7 is the fraction digits, 8 is "Z", 9 the offset sign
     * and 10 and 11 its hours and minutes; with no zone at all the time is taken as UTC.
     */
    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[Tt](\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(?:([Zz])|([+-])(\\d{2}):(\\d{2}))?");

    private XMLDate() {
    }

    /**
     * Formats in UTC with milliseconds.
     */
    public static String format(Date date) {
        // A UTC calendar makes the fields UTC whatever the default time zone is.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(date);
        return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.%03dZ",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                c.get(Calendar.MILLISECOND));
    }

    /**
     * Parses a date-time with optional fraction and a "Z" or "+hh:mm" offset (UTC when it has none).
     * Throws IllegalArgumentException for anything else.
     */
    public static Date parse(String s) {
        Matcher m = DATE_TIME.matcher(s.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an xsd:dateTime: " + s);
        }
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        // clear removes the current time's milliseconds. Non-lenient means a date such as February
        // 30 is rejected with IllegalArgumentException when getTime computes it, rather than
        // rolled over.
        c.clear();
        c.setLenient(false);
        c.set(num(m, 1), num(m, 2) - 1, num(m, 3), num(m, 4), num(m, 5), num(m, 6));
        String fraction = m.group(7);
        if (fraction != null) {
            // The fraction is padded and cut to three digits: ".5" gives "500", so 500 ms, and
            // ".08912" gives "089", so 89 ms.
            c.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        if (m.group(9) != null) {
            // "+01:30" gives (60 + 30) * 60000 = 5,400,000 ms, which is subtracted, so
            // "05:06:07+01:30" becomes 03:36:07 UTC.
            int offset = (num(m, 10) * 60 + num(m, 11)) * 60000;
            c.add(Calendar.MILLISECOND, m.group(9).equals("+") ? -offset : offset);
        }
        return c.getTime();
    }

    private static int num(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }
}
