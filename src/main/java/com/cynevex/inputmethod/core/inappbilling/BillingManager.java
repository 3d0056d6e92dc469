package com.cynevex.inputmethod.core.inappbilling;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;

/**
 * The app's connection to the billing service. Purchase results come back to the activity's
 * onActivityResult with request code 42.
 */
public class BillingManager {
    /**
     * Compare onActivityResult's request code with this before calling handlePurchaseResult.
     */
    public static final int PURCHASE_REQUEST_CODE = 42;

    /** Told once the billing service is connected. */
    public interface Listener {
        void onConnected(BillingManager billing);
    }

    /**
     * One service for every manager; until it is set, connect returns false and nothing is told.
     */
    private static BillingService service;

    private boolean connected;

    /** Hands in the billing service; the host program does this. */
    public static void setService(BillingService billingService) {
        service = billingService;
    }

    /**
     * Connects to the billing service and tells the listener; false when there is no service.
     */
    public boolean connect(Activity activity, Listener listener) {
        if (service == null) {
            return false;
        }
        // The listener is called synchronously, before connect returns true.
        connected = true;
        listener.onConnected(this);
        return true;
    }

    /**
     * Asks the billing service which products the user owns; the listener is told once it answers.
     * False when there is no service.
     */
    public boolean queryPurchases(Activity activity, Listener listener) {
        // The same path as connect: the listener's onConnected is the answer.
        return connect(activity, listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void unbind(Activity activity) {
        // Only clears the flag; afterwards getPrice returns null and purchase throws.
        connected = false;
    }

    public String getPrice(String sku) {
        // Null both when not connected and when the service does not sell the product.
        return connected ? service.getPrice(sku) : null;
    }

    /**
     * Opens the service's purchase screen; its result reaches the activity with request code 42.
     */
    public void purchase(Activity activity, String sku) throws IOException {
        if (!connected) {
            throw new IOException("billing service not connected");
        }
        activity.startActivityForResult(service.getPurchaseIntent(sku), PURCHASE_REQUEST_CODE);
    }

    /**
     * The purchase a result of the purchase screen proves, or null when it proves none.
     */
    public PurchaseResult handlePurchaseResult(Intent data) throws IOException {
        if (!connected) {
            throw new IOException("billing service not connected");
        }
        String sku = service.verifyPurchase(data);
        // A result proving no purchase gives null, not an exception.
        if (sku == null) {
            return null;
        }
        PurchaseResult result = new PurchaseResult();
        result.sku = sku;
        return result;
    }
}
