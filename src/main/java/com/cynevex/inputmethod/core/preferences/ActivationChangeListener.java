package com.cynevex.inputmethod.core.preferences;

import com.cynevex.installationhelp.InstallationStepsChecker;

/**
 * While the settings are shown, asks to select the keyboard again when another input method
 * becomes the selected one.
 */
class ActivationChangeListener implements InstallationStepsChecker.InputMethodListener {
    private final CynevexPreferencesActivity activity;

    ActivationChangeListener(CynevexPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInputMethodChanged(boolean isCynevexSelected) {
        // Only losing the selection asks again. Being selected needs nothing.
        if (!isCynevexSelected) {
            activity.activationManager.requestSelection();
        }
    }
}
