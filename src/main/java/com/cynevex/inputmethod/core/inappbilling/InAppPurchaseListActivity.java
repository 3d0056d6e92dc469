/*
 * Lists purchasable items and handles purchases started from the list. onCreate shows the spinner
 * and connects the shared billing manager with a listener built on this activity, and onDestroy
 * unbinds it. Tapping a row opens the details screen for that row's sku. A successful purchase
 * result records the sku and refreshes the list adapter. getItemValue maps an item to the value of
 * its module, found by the last segment of its sku.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.inputmethod.core.module.ModuleEntry;
import com.cynevex.inputmethod.core.utils.BaseListActivity;

import java.io.IOException;
import java.util.List;

public class InAppPurchaseListActivity extends BaseListActivity {
	CynevexApplication app;
	List<PurchasableItem> items;
	BillingManager billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Ask for a progress circle.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// get actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(getResources().getString(
				R.string.in_app_purchase_list_title));
		setSupportProgressBarIndeterminateVisibility(true);
		app = (CynevexApplication) this.getApplication();
		billing = app.getBillingManager();
		// The return value of connect is ignored here, unlike on the details screen.
		billing.connect(this, new PurchaseListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billing.unbind(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		int duration = Toast.LENGTH_LONG;
		Toast toast;
		//
		String failed = getResources().getString(
				R.string.in_app_purchase_failed);
		String canceled = getResources().getString(
				R.string.in_app_purchase_canceled);
		//
		// 42: result of the purchase flow
		if (requestCode == BillingManager.PURCHASE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					PurchaseResult result = billing.handlePurchaseResult(
							intent);
					if (result != null) {
						// remember the purchase and refresh the list
						app.addPurchase(result.sku);
						// This cast requires the list adapter to be a BaseAdapter;
						// notifyDataSetChanged makes the rows redraw after the purchase is
						// recorded.
						BaseAdapter a = (BaseAdapter) getListAdapter();
						a.notifyDataSetChanged();
					} else {
						// A null purchase result is shown as a cancel.
						toast = Toast.makeText(this, canceled, duration);
						toast.show();
					}
				} catch (IOException e) {
					toast = Toast.makeText(this, failed + ": " + e.getMessage(),
							duration);
					toast.show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Result codes other than OK and CANCELED show no message.
				toast = Toast.makeText(this, canceled, duration);
				toast.show();
			}
		}
	}

	// clicking some entry opens page describing the product
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the adapter's items, and the item's sku passes through
		// createIntent, so the locale-based sku rewrite applies here too.
		PurchasableItem item = (PurchasableItem) getListAdapter()
				.getItem(position);
		Intent intent = InAppPurchaseDetailsActivity.createIntent(this, item.sku);
		startActivity(intent);
	}

	final int getItemValue(PurchasableItem item) {
		// Takes the part after the last dot, for example "com.cynevex.insult" gives "insult". An sku
		// with no dot is used whole, and a missing module counts as 0.
		String sku = item.sku.substring(item.sku.lastIndexOf('.') + 1);
		ModuleEntry module = app.getModule(sku);
		return  (module != null) ? module.getValue() : 0;
		
	}

}
