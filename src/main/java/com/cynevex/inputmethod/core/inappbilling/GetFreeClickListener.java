/*
 * Click handler that offers the app's share text through the system share chooser, titled with the
 * clicked button's text.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cynevex.ime.R;

/**
 * Opens the share chooser; the result comes back with InAppPurchaseDetailsActivity's
 * shareRequestCode.
 */
class GetFreeClickListener implements View.OnClickListener {
    private final InAppPurchaseDetailsActivity activity;
    private final Button button;

    GetFreeClickListener(InAppPurchaseDetailsActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text is a localized string resource.
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.settings_about_share_content));
        // Started for result so the activity's onActivityResult can recognise the return by
        // shareRequestCode.
        activity.startActivityForResult(Intent.createChooser(share, button.getText()),
                InAppPurchaseDetailsActivity.shareRequestCode);
    }
}
