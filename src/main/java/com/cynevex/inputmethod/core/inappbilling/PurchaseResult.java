package com.cynevex.inputmethod.core.inappbilling;

/**
 * A purchase the billing service confirmed.
 */
public class PurchaseResult {
    /**
     * Set by handlePurchaseResult; never null on a result it returns.
     */
    public String sku;
}
