package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tornerel.chemnotes.R;
import com.tornerel.chemnotes.activities.DashboardActivityTest;
import com.tornerel.chemnotes.activities.DashboardActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseListenerTest {

    private DashboardActivity activity;
    private RemoveAdsPurchaseListener listener;

    @Before
    public void openDashboard() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        listener = new RemoveAdsPurchaseListener(activity, activity.prefs, new SnackbarHelper(activity.drawerLayout));
        listener.setBillingClient(BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build());
    }

    private static List<Purchase> purchase(String productId, int state) throws JSONException {
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature"));
        return purchases;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private boolean purchased() {
        return activity.prefs.preferences.getBoolean("purchase_state", false);
    }

    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void removeAdsStartsABillingConnectionAndClosesTheDrawer() {
        activity.drawerLayout.openDrawer(GravityCompat.START);
        DashboardActivityTest.settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.navigationView.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        DashboardActivityTest.settle(activity.drawerLayout);

        List<String> billingLog = new ArrayList<>();
        ShadowLog.getLogsForTag("BillingClient").forEach(item -> billingLog.add(item.msg));
        assertTrue(billingLog.contains("Starting in-app billing setup."));
        assertTrue(billingLog.contains("Billing service unavailable on device."));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(purchased());
    }

    @Test
    public void aPurchasedRemoveAdsIsSavedAndAnnounced() throws JSONException {
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("remove_ads", 0));

        assertTrue(purchased());
        assertEquals(activity.getString(R.string.purchase_done), snackbar());
    }

    @Test
    public void anAlreadyOwnedItemIsSavedAndAnnounced() {
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);

        assertTrue(purchased());
        assertEquals(activity.getString(R.string.premium_user), snackbar());
    }

    @Test
    public void anotherProductOrAPendingPurchaseSavesNothing() throws JSONException {
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("other", 0));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("remove_ads", 4));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);

        assertFalse(purchased());
        assertNull(snackbar());
    }
}
