package com.cynevex.stubs;

import android.content.Intent;

import com.cynevex.inputmethod.core.inappbilling.BillingService;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the billing service (the app store's in-app billing), which runs outside the app.
 * It sells nothing: it has no prices and proves no purchase, except one a test sets with
 * setPurchased.
 */
public class StandInBillingService implements BillingService {
    public static final String ACTION_PURCHASE = "com.cynevex.stubs.billing.PURCHASE";

    private final Set<String> purchased = new HashSet<String>();

    /** For tests only: the user now owns the product. */
    public void setPurchased(String sku) {
        purchased.add(sku);
    }

    @Override
    public String getPrice(String sku) {
        return null;
    }

    @Override
    public Intent getPurchaseIntent(String sku) {
        return new Intent(ACTION_PURCHASE).putExtra("sku", sku);
    }

    /** The result data of its purchase screen: the product asked for. */
    public Intent resultOf(Intent purchaseIntent) {
        return new Intent().putExtra("sku", purchaseIntent.getStringExtra("sku"));
    }

    @Override
    public String verifyPurchase(Intent data) {
        String sku = data == null ? null : data.getStringExtra("sku");
        return purchased.contains(sku) ? sku : null;
    }
}
