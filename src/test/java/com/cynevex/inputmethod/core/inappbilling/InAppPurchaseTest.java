package com.cynevex.inputmethod.core.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cynevex.ime.CynevexApplication;
import com.cynevex.ime.R;
import com.cynevex.stubs.StandInBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * SKU of the module used throughout; the details screen is opened for it, and its title is
     * expected to read Greeting.
     */
    private static final String SKU = "com.cynevex.Greeting";

    private final StandInBillingService service = new StandInBillingService();
    private CynevexApplication app;

    @Before
    public void setUp() {
        app = (CynevexApplication) RuntimeEnvironment.getApplication();
        BillingManager.setService(service);
    }

    @After
    public void tearDown() {
        BillingManager.setService(null);
    }

    @Test
    public void listShowsModulesWithTheirValuesAndOpensDetails() {
        InAppPurchaseListActivity list = Robolectric.buildActivity(InAppPurchaseListActivity.class).setup().get();
        ListAdapter adapter = list.getListAdapter();
        // Stays -1 if no row carries the SKU; if several rows do, the last one wins.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((PurchasableItem) adapter.getItem(i)).sku.equals(SKU)) {
                position = i;
            }
        }
        // Builds the row's view straight from the adapter; its second text line holds the value
        // shown for the module.
        TextView value = (TextView) adapter.getView(position, null, list.getListView()).findViewById(android.R.id.text2);
        assertEquals("2 tracks", value.getText().toString());

        // Clicking the row must start the details screen with the SKU in the sku extra.
        shadowOf(list.getListView()).performItemClick(position);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(InAppPurchaseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(SKU, details.getStringExtra("sku"));
    }

    /**
     * Built through the details activity's own intent factory, so the extras match what the list
     * sends.
     */
    private InAppPurchaseDetailsActivity openDetails() {
        return Robolectric.buildActivity(InAppPurchaseDetailsActivity.class,
                InAppPurchaseDetailsActivity.createIntent(app, SKU)).setup().get();
    }

    /** Clicks buy and answers the purchase screen with OK, as the billing service would. */
    private Button buyAndReturn(InAppPurchaseDetailsActivity details) {
        Button buy = (Button) details.findViewById(R.id.buyButton);
        buy.performClick();
        // The buy click must start the purchase screen for a result, with request code 42.
        ShadowActivity.IntentForResult purchase = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(42, purchase.requestCode);
        shadowOf(details).receiveResult(purchase.intent, Activity.RESULT_OK, service.resultOf(purchase.intent));
        return buy;
    }

    @Test
    public void unpurchasedModuleOffersBuyAndStaysLocked() {
        InAppPurchaseDetailsActivity details = openDetails();
        assertEquals("Greeting", ((TextView) details.findViewById(R.id.titleText)).getText().toString());
        Button buy = buyAndReturn(details);

        assertEquals(app.getString(R.string.in_app_purchase_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isEnabled());
        assertEquals(app.getString(R.string.in_app_purchase_button_text), buy.getText().toString());
        assertFalse(app.isPurchased(SKU));
        assertFalse(app.isModuleUnlocked(app.getModule("Greeting").getInfo().getId()));
    }

    @Test
    public void purchaseSetByTheServiceUnlocksTheModule() {
        // Marked as purchased before the details open, so the reply that buyAndReturn passes back
        // proves the purchase.
        service.setPurchased(SKU);
        InAppPurchaseDetailsActivity details = openDetails();
        Button buy = buyAndReturn(details);

        // After a proven purchase the button is disabled and relabelled, and the application
        // records both the purchase and the module's unlock.
        assertFalse(buy.isEnabled());
        assertEquals(app.getString(R.string.in_app_purchased_button_text), buy.getText().toString());
        assertTrue(app.isPurchased(SKU));
        assertTrue(app.isModuleUnlocked(app.getModule("Greeting").getInfo().getId()));
    }

    @Test
    public void withoutBillingServiceDetailsCloseAndNothingCountsAsPaid() {
        // Overrides the service installed in setUp; tearDown clears it again anyway.
        BillingManager.setService(null);
        InAppPurchaseDetailsActivity details = openDetails();

        // With no service, the details screen finishes during setup and shows the not-supported
        // toast.
        assertTrue(details.isFinishing());
        assertEquals(app.getString(R.string.in_app_purchase_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isPurchased(SKU));
    }
}
