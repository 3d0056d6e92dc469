/*
 * Billing listener for the detail screen of one product. Once billing is connected, it looks up
 * the store module behind the sku and passes the module's name and value, together with the
 * service's price, to the activity.
 */
package com.cynevex.inputmethod.core.inappbilling;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.KeyboardModule;

/**
 * Once billing is connected, shows the product's details: the module, its value and the price
 * the billing service asks.
 */
class PurchaseCheckCallback implements BillingManager.Listener {
    private final InAppPurchaseDetailsActivity activity;
    private final String sku;

    PurchaseCheckCallback(InAppPurchaseDetailsActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onConnected(BillingManager billing) {
        // The module key is the text after the last dot, so com.cynevex.calendar looks up
        // calendar; a sku without a dot is used whole, since lastIndexOf gives -1 and the
        // substring starts at 0.
        KeyboardModule module = activity.app.getModule(sku.substring(sku.lastIndexOf('.') + 1));
        // An unknown module falls back to the sku as title and a value of 0.
        String title = module != null ? module.getInfo().getName() : sku;
        String description = activity.getString(R.string.in_app_purchase_value,
                module != null ? module.getValue() : 0);
        activity.setSupportProgressBarIndeterminateVisibility(false);
        activity.showDetails(sku, R.drawable.purchase_module_icon, title, description,
                billing.getPrice(sku), null);
    }
}
