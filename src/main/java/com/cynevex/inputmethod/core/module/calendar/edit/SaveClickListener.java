package com.cynevex.inputmethod.core.module.calendar.edit;

import android.view.View;

/**
 * The action bar's save button of the event screen.
 */
class SaveClickListener implements View.OnClickListener {
    private final AddEventActivity activity;

    SaveClickListener(AddEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saving is left entirely to the activity.
        activity.save();
    }
}
