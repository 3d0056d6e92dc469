package com.cynevex.inputmethod.core.preferences;

/**
 * Told when a setting of the preference store changes.
 */
public interface OnSettingChangedListener {
    /**
     * key is the preference key that changed. The new value is read from the store.
     */
    void onSettingChanged(PreferenceStore store, String key);
}
