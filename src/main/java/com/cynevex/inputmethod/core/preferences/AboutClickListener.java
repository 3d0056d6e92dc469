/*
 * Forwards a click on the preference to the activity's about screen and returns true, so the click
 * counts as handled.
 */
package com.cynevex.inputmethod.core.preferences;

import android.preference.Preference;

/**
 * Opens the about screen from the settings' about entry.
 */
@SuppressWarnings("deprecation")
class AboutClickListener implements Preference.OnPreferenceClickListener {
    private final CynevexPreferencesActivity activity;

    AboutClickListener(CynevexPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.openAboutScreen();
        return true;
    }
}
