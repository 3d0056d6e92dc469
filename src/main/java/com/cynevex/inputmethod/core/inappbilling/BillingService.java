package com.cynevex.inputmethod.core.inappbilling;

import android.content.Intent;

/**
 * What the app asks of the billing service, which runs outside the app. The host hands it in
 * through BillingManager.setService; without one, billing is not supported.
 */
public interface BillingService {
    /** The product's price as the service shows it, or null when the service does not sell it. */
    String getPrice(String sku);

    /** The service's purchase screen for the product, started for result. */
    Intent getPurchaseIntent(String sku);

    /** The product a purchase screen's result data proves bought, or null when it proves none. */
    String verifyPurchase(Intent data);
}
