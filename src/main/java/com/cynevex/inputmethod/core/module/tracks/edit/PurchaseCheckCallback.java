package com.cynevex.inputmethod.core.module.tracks.edit;

import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.inappbilling.BillingManager;

/** Shows whether the set's product is bought, else its price from the billing service. */
class PurchaseCheckCallback implements BillingManager.Listener {

	private final ListSetSiinesActivity activity;
	private final String sku;

	PurchaseCheckCallback(ListSetSiinesActivity activity, String sku) {
		this.activity = activity;
		this.sku = sku;
	}

	@Override
	public void onConnected(BillingManager billing) {
		// The app's own purchase record is checked first. The service's price is shown only for a
		// product not bought.
		if (activity.app.isPurchased(sku)) {
			activity.priceText.setText(R.string.in_app_purchased_button_text);
		} else {
			activity.priceText.setText(billing.getPrice(sku));
		}
	}
}
