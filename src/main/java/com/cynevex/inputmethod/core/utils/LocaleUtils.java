package com.cynevex.inputmethod.core.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the locale of a Resources object for a while.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Makes the resources read strings of the given locale and returns the locale they used
     * before, so the caller can switch back.
     */
    @SuppressWarnings("deprecation")
    public static Locale switchLocale(Resources resources, Locale locale) {
        // The shared configuration is changed in place and then applied. The locale holds for
        // every later read until it is switched back.
        Configuration configuration = resources.getConfiguration();
        Locale previous = configuration.locale;
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Pass this back in to restore the earlier locale.
        return previous;
    }
}
