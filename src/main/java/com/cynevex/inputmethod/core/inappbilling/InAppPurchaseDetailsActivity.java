/*
 * Shows the details of one purchasable module and runs its purchase. createIntent puts the sku in
 * the intent, and onCreate connects the shared billing manager with a callback that holds that
 * sku. If connect returns false, onCreate shows a toast and closes the screen. showDetails fills
 * in the icon, texts, screenshot pager and buy button, and onActivityResult handles the results of
 * the purchase and share flows; both methods switch resources to the application's locale and
 * switch them back at the end. onResume hides both buttons once the proxy activity's current
 * module is unlocked.
 */
package com.cynevex.inputmethod.core.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.cynevex.ime.R;
import com.cynevex.ime.CynevexApplication;
import com.cynevex.inputmethod.core.module.KeyboardModule;
import com.cynevex.inputmethod.core.utils.BaseActivity;
import com.cynevex.inputmethod.core.utils.DisplayUtils;
import com.cynevex.inputmethod.core.utils.LocaleUtils;
import com.cynevex.ui.activities.ProxyActivity;
import com.cynevex.inputmethod.core.utils.threading.LooperThread;

import java.io.IOException;
import java.util.Locale;

public class InAppPurchaseDetailsActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to recognize a share result.
	 */
	public static int shareRequestCode = 9902;
	LooperThread handler;
	PopupWindow popupWindow;
	CynevexApplication app;
	/**
	 * Holds this same activity and is set in onCreate.
	 */
	Context activityContext;
	BillingManager billing;

	public static Intent createIntent(Context context, String sku) {
		// Case-insensitive exact match, so only this one sku can be rewritten. For example, a
		// locale string such as es_ES contains "es", so the "insult" part of the sku becomes
		// "donquijote".
		if (sku.compareToIgnoreCase("com.cynevex.insult") == 0) {
			context.getResources();
			// Spanish locales get the "donquijote" variant of this module
			String locale = CynevexApplication.getInstance().getLocale().toString();
			if (locale.toLowerCase().contains("es")) {
				sku = sku.replace("insult", "donquijote");
			}
		}
				
		Intent i = new Intent(context, InAppPurchaseDetailsActivity.class);
		// Stored under the "sku" extra, which onCreate reads back.
		i.putExtra("sku", sku);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before the content view is set, because window features must be requested
		// before the content is set.
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		app = (CynevexApplication) this.getApplication();
		activityContext = this;
		billing = app.getBillingManager();
		
		handler = new LooperThread("InAppDetails handler");

		setContentView(R.layout.purchase_details);
		// Runs after setContentView because it looks up the button in that layout.
		setupGetForFreeButton();
		//
		// get actionbar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(getResources().getString(
				R.string.in_app_purchase_details_title));

		Intent intent = getIntent();

		String sku = intent.getStringExtra("sku");
		// This method turns the spinner off only when connect fails.
		setSupportProgressBarIndeterminateVisibility(true);

		// A false return from connect is treated as billing not being supported.
		if (!checkPurchaseSupport(sku)) {
			setSupportProgressBarIndeterminateVisibility(false);
			int duration = Toast.LENGTH_LONG;
			try {
				Toast toast = Toast.makeText(this,
						getResources().getString(
								R.string.in_app_purchase_not_supported),
						duration);
				toast.show();
			} catch (Exception e) {
				Log.e("Kestrel", "Exception InAppPurcaseDetailsActivity::onCreate  " + e.getLocalizedMessage());
			}
			// A toast outlives the activity, so the message still shows after finish closes this
			// screen.
			finish();
		}

	}

	/**
	 * Shows the 'Get for Free' button only when the proxy activity has a
	 * current module.
	 */
	private void setupGetForFreeButton() {
		Button b = (Button) findViewById(R.id.getForFree);
		KeyboardModule current = ProxyActivity.getCurrentModule();
		if (current == null) {
			b.setVisibility(View.GONE);
		} else {
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new GetFreeClickListener(this, b));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when the billing manager reports a connection.
		if (billing.isConnected()) {
			billing.unbind(this);
		}
	}

	private boolean checkPurchaseSupport(final String sku) {
		return billing.connect(this, new PurchaseCheckCallback(this, sku));
	}

	// Fills in the product details and wires up the buy button.
	final void showDetails(final String sku, int iconId, String title,
			String description, String price, int screenshots[]) {
		Resources resources = activityContext.getResources();
		// switchLocale returns the locale that was in effect, and the last line restores it, so
		// text lookups in between use the application's locale.
		Locale origLocale = LocaleUtils.switchLocale(resources, CynevexApplication.getInstance().getLocale());

		ImageView icon = (ImageView) findViewById(R.id.moduleIcon);
		icon.setImageResource(iconId);

		// set texts
		TextView titleTv = (TextView) findViewById(R.id.titleText);
		titleTv.setText(title);
		TextView descriptionTv = (TextView) findViewById(R.id.descriptionText);
		descriptionTv.setText(description);
		TextView priceTv = (TextView) findViewById(R.id.priceText);
		priceTv.setText(price);

		Button forFree = (Button) this.findViewById(R.id.getForFree);
		forFree.setText(this.getResources().getString(R.string.share_get_free));

		// set screenshots
		if (screenshots != null) {
			ViewPager screenshotGallery = (ViewPager) findViewById(R.id.screenshotGallery);
			final ScreenshotAdapter adapter = new ScreenshotAdapter(this,
					screenshots);
			screenshotGallery.setAdapter(adapter);
			// Sets a 3 dp gap between screenshot pages, converted to pixels for this display.
			screenshotGallery
					.setPageMargin(DisplayUtils.dpToPx(this, 3));

		}

		Button buy = (Button) findViewById(R.id.buyButton);
		buy.setOnClickListener(new BuyClickListener(this, sku));
		// A sku already recorded as purchased gets a disabled button with the purchased label, and
		// any other sku gets an enabled buy button.
		if (app.isPurchased(sku)) {
			buy.setEnabled(false);
			buy.setText(getResources().getString(
					R.string.in_app_purchased_button_text));
		} else {
			buy.setEnabled(true);
			buy.setText(getResources().getString(
					R.string.in_app_purchase_button_text));
		}
		LocaleUtils.switchLocale(resources, origLocale);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Resources resources = activityContext.getResources();
		Locale origLocale = LocaleUtils.switchLocale(resources, CynevexApplication.getInstance().getLocale());
		int duration = Toast.LENGTH_LONG;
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
					// A null result is reported with the same canceled message as a user cancel.
					if (result != null) {
						// remember the purchase and disable the buy button
						app.addPurchase(result.sku);

						
						// Puts the button in the same state that showDetails gives a sku that is
						// already purchased.
						Button button = (Button) findViewById(R.id.buyButton);
						button.setEnabled(false);
						button.setText(getResources().getString(
								R.string.in_app_purchased_button_text));
					} else {
						Toast toast;
						toast = null;
						try {
							toast = Toast.makeText(this, canceled, duration);
							toast.show();
						} catch (Exception e) {
							Log.e("Kestrel", "Exception InAppPurcaseDetailsActivity::onActivityResult " + e.getLocalizedMessage());
						}
					}
				} catch (IOException e) {
					// An IOException while reading the result shows the failed text with the
					// exception's message appended.
					Toast toast;
					try {
						toast = Toast.makeText(this, failed + ": " + e.getMessage(),
							duration);
					toast.show();
					}
					catch (Exception e1) {
						Log.e("Kestrel", "Exception InAppPurcaseDetailsActivity::onActivityResult " + e1.getLocalizedMessage());
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Any other result code for the purchase request shows nothing.
				Toast toast = null;
				try {
					toast = Toast.makeText(this, canceled, duration);
					toast.show();
				}
				catch (Exception e1) {
					Log.e("Kestrel", "Exception InAppPurcaseDetailsActivity::onActivityResult " + e1.getLocalizedMessage());
				}
			}
		}
		else if (requestCode == shareRequestCode) {
			// The thank-you toast and the close happen only when sharing succeeded and a current
			// module exists; otherwise the screen stays open.
			if (resultCode == Activity.RESULT_OK && ProxyActivity.getCurrentModule() != null) {
				Toast toast = Toast.makeText(activityContext, getResources()
						.getString(R.string.share_thank_you), duration);
				toast.show();
				finish();
			}
		}
		LocaleUtils.switchLocale(resources, origLocale);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Button b = (Button) findViewById(R.id.getForFree);
		Button buy = (Button) findViewById(R.id.buyButton);
		KeyboardModule m = ProxyActivity.getCurrentModule();
		// Checked on every resume, so the buttons disappear after a return from a flow that
		// unlocked the module. This method never makes them visible again.
		if (m != null && ((CynevexApplication) this.getApplication()).isModuleUnlocked(m.getInfo().getId())) {
			if (b != null) b.setVisibility(View.GONE);
			if (buy != null) buy.setVisibility(View.GONE);
		}
	}
}
