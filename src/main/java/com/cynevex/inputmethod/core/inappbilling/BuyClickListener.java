/*
 * Click handler of the buy button that asks the activity's billing manager to open the purchase
 * screen for its product.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.view.View;
import android.widget.Toast;

import com.cynevex.ime.R;

import java.io.IOException;

/**
 * Starts the billing service's purchase of the product.
 */
class BuyClickListener implements View.OnClickListener {
    private final InAppPurchaseDetailsActivity activity;
    private final String sku;

    BuyClickListener(InAppPurchaseDetailsActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.billing.purchase(activity, sku);
        } catch (IOException e) {
            Toast.makeText(activity, activity.getString(R.string.in_app_purchase_failed) + ": " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
