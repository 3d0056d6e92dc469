/*
 * Reads settings from the shared preferences that SharedPreferencesManager supplies, looking up
 * each key from string resources on every call, so values are never cached. The store registers
 * itself with those preferences in its constructor and passes every change, with its key, to each
 * listener added.
 */
package com.cynevex.inputmethod.core.preferences;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.ime.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings the settings screen writes, read from the keyboard's preferences file, with
 * listeners told of each change.
 */
public class PreferenceStore implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String KEY_AUTH_TOKEN = "settings_calendar_auth_token";

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * A copy-on-write list lets a listener add or remove listeners while being told of a change,
     * without breaking the loop over them.
     */
    private final List<OnSettingChangedListener> listeners = new CopyOnWriteArrayList<OnSettingChangedListener>();

    public PreferenceStore(Context context) {
        this.context = context;
        this.preferences = new SharedPreferencesManager(context).getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void addListener(OnSettingChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnSettingChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (OnSettingChangedListener listener : listeners) {
            listener.onSettingChanged(this, key);
        }
    }

    public boolean isCalendarEventsEnabled() {
        return preferences.getBoolean(context.getString(R.string.settings_calendar_events_enabled), false);
    }

    public CalendarAccountType getCalendarAccountType() {
        // A stored name that matches no constant makes valueOf throw; with nothing stored, Google
        // is used.
        return CalendarAccountType.valueOf(preferences.getString(
                context.getString(R.string.settings_calendar_type_key), CalendarAccountType.Google.name()));
    }

    /**
     * The chosen account, stored as "type:name", or null when none is chosen.
     */
    public Account getCalendarAccount() {
        String value = preferences.getString(context.getString(R.string.settings_calendar_account_key), null);
        if (value == null || value.indexOf(':') < 0) {
            return null;
        }
        // Splits at the first colon: "com.google:work" gives type "com.google" and name "work",
        // and "a:b:c" gives type "a" and name "b:c".
        int separator = value.indexOf(':');
        return new Account(value.substring(separator + 1), value.substring(0, separator));
    }

    /**
     * Minutes between refreshes of the calendar events; -1 means never.
     */
    public int getRefreshInterval() {
        // The interval is kept as a string; one that is not a whole number makes parseInt throw,
        // and an unset value gives -1.
        return Integer.parseInt(preferences.getString(
                context.getString(R.string.settings_calendar_events_refresh_time_key), "-1"));
    }

    public void setAuthToken(String token) {
        // commit writes at once on the calling thread, and the change reaches this store's
        // listeners like any other key.
        preferences.edit().putString(KEY_AUTH_TOKEN, token).commit();
    }
}
