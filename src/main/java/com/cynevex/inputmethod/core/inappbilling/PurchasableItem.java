package com.cynevex.inputmethod.core.inappbilling;

/**
 * A product of the purchase list: a module of the store.
 */
public class PurchasableItem {
    public final String sku;
    final String title;

    PurchasableItem(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows toString in text1, so rows show the title.
        return title;
    }
}
