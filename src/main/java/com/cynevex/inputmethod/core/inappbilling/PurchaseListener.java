/*
 * Billing listener for the product list. Once billing is connected, it turns each module of each
 * pod in the object store into a purchasable item and stores the list on the activity. It then
 * binds the list to a two-line adapter whose second line shows the item's value and purchase
 * state.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.ime.R;
import com.cynevex.module.Module;
import com.cynevex.pod.Pod;

import java.util.ArrayList;
import java.util.List;

/**
 * Once billing is connected, fills the purchase list with the store's modules and their values.
 */
class PurchaseListener implements BillingManager.Listener {
    private final InAppPurchaseListActivity activity;

    PurchaseListener(InAppPurchaseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(BillingManager billing) {
        ObjectStore store = ObjectStore.getInstance(activity);
        List<PurchasableItem> items = new ArrayList<PurchasableItem>();
        for (Pod pod : store.getPods()) {
            for (Module module : store.getModules(pod.getName())) {
                // The sku is the module name prefixed with com.cynevex., which
                // PurchaseCheckCallback reverses by taking the text after the last dot; the module
                // name also serves as the shown title.
                items.add(new PurchasableItem("com.cynevex." + module.getName(), module.getName()));
            }
        }
        // The activity gets the same list object that the adapter shows.
        activity.items = items;
        activity.setListAdapter(new ArrayAdapter<PurchasableItem>(activity,
                android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills text1 with the item's toString, its title. text2 is set
                // here on each bind, so a recycled row never keeps an earlier item's text and the
                // purchased mark reflects the state at draw time.
                View row = super.getView(position, convertView, parent);
                PurchasableItem item = getItem(position);
                String value = activity.getString(R.string.in_app_purchase_value, activity.getItemValue(item));
                if (activity.app.isPurchased(item.sku)) {
                    value += " - " + activity.getString(R.string.in_app_purchased_button_text);
                }
                ((TextView) row.findViewById(android.R.id.text2)).setText(value);
                return row;
            }
        });
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}
