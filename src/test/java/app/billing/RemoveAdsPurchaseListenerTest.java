/*
 * Robolectric tests for RemoveAdsPurchaseListener, run against a real DashboardActivity. Each test
 * builds a listener over the activity's preferences and a Snackbar helper on its drawer layout.
 * Results are checked in two places: the purchase_state flag in PREF, and the Snackbar text found
 * in the activity's view tree. Billing is driven either through the real BillingClient, which
 * cannot reach a billing service under Robolectric and logs that it cannot, or through
 * StoreWithProduct, which answers synchronously and counts purchase-flow launches.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.billingclient.api.*;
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

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseListenerTest {

    private DashboardActivity activity;
    private RemoveAdsPurchaseListener listener;

    @Before
    public void openDashboard() {
        // Lets BillingClient's verbose messages reach ShadowLog, so the first test can find its
        // setup log lines.
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        listener = new RemoveAdsPurchaseListener(activity, activity.prefs, new SnackbarHelper(activity.drawerLayout));
        // The client is built with this listener as its purchases listener, so updates from it
        // come back here. The product-flow test swaps in a scripted client afterwards.
        listener.setBillingClient(BillingClient.newBuilder(activity).setListener(listener).enablePendingPurchases().build());
    }

    /**
     * Returns a mutable one-element list holding a Purchase parsed from JSON, with the given
     * productId and purchaseState and a fixed, unacknowledged token. productId is inserted
     * unescaped, so it must not contain a quote or a backslash.
     */
    private static List<Purchase> purchase(String productId, int state) throws JSONException {
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature"));
        return purchases;
    }

    /**
     * Builds a BillingResult with only the response code set, which is all the callbacks below are
     * given.
     */
    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Reads through the same SharedPreferences object the listener was handed, so a value written
     * with apply() is visible at once without waiting for disk.
     */
    private boolean purchased() {
        return activity.prefs.preferences.getBoolean("purchase_state", false);
    }

    /**
     * Idles the main looper first, because Snackbar.show() queues its appearance through a
     * handler. Returns null when no Snackbar text view is in the tree, which the negative test
     * relies on.
     */
    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void removeAdsStartsABillingConnectionAndClosesTheDrawer() {
        // The drawer is opened and settled before remove ads is selected, so the closed-drawer
        // check below proves the menu action closed it, not that it never opened.
        activity.drawerLayout.openDrawer(GravityCompat.START);
        DashboardActivityTest.settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.navigationView.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        DashboardActivityTest.settle(activity.drawerLayout);

        List<String> billingLog = new ArrayList<>();
        ShadowLog.getLogsForTag("BillingClient").forEach(item -> billingLog.add(item.msg));
        // No billing service can be bound under Robolectric. The real client therefore logs that
        // setup started and then that the service is unavailable, and no purchase is recorded.
        assertTrue(billingLog.contains("Starting in-app billing setup."));
        assertTrue(billingLog.contains("Billing service unavailable on device."));
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(purchased());
    }

    @Test
    public void setupOkLaunchesThePurchaseFlowForEachProductFound() throws Exception {
        // ProductDetails exposes no public constructor, so its JSON constructor is reached by
        // reflection to build a remove_ads in-app product with a one-time price.
        Constructor<ProductDetails> fromJson = ProductDetails.class.getDeclaredConstructor(String.class);
        fromJson.setAccessible(true);
        ProductDetails removeAds = fromJson.newInstance("{\"productId\":\"remove_ads\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1,\"formattedPrice\":\"1\"}}");
        StoreWithProduct store = new StoreWithProduct(removeAds);
        listener.setBillingClient(store);
        // Calls the setup callback with OK directly instead of connecting. StoreWithProduct
        // answers the product query on the calling thread, so the launch count can be checked
        // right away.
        new ProductDetailsBillingListener(listener).onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK));

        assertEquals(1, store.launches);
        assertSame(activity, store.launchedOn);
    }

    /** A connected store that has one product and counts the purchase flows launched on it. */
    private static class StoreWithProduct extends BillingClient {
        final ProductDetails product;
        int launches;
        Activity launchedOn;

        StoreWithProduct(ProductDetails product) {
            this.product = product;
        }

        /**
         * Answers at once with OK and a fresh mutable list holding the one product, whatever
         * products were asked for.
         */
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(product)));
        }
        /**
         * Records each launch and the activity it was made on, then reports OK without showing any
         * purchase screen.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            launches++;
            launchedOn = activity;
            return result(BillingResponseCode.OK);
        }
        /**
         * Reports a ready, connected client, so code that checks readiness goes ahead.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        /**
         * The remaining abstract methods get no-op bodies or null results only so that the
         * subclass compiles.
         */
        @Override public BillingResult isFeatureSupported(String feature) { return null; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
    }

    @Test
    public void aPurchasedRemoveAdsIsSavedAndAnnounced() throws JSONException {
        // OK with a remove_ads purchase in state 0 must set the flag and show the purchase_done
        // string, which is read from resources rather than written out.
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("remove_ads", 0));

        assertTrue(purchased());
        assertEquals(activity.getString(R.string.purchase_done), snackbar());
    }

    @Test
    public void anAlreadyOwnedItemIsSavedAndAnnounced() {
        // ITEM_ALREADY_OWNED arrives with a null purchase list and must still record the purchase,
        // so the listener has to handle this code without the list.
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);

        assertTrue(purchased());
        assertEquals(activity.getString(R.string.premium_user), snackbar());
    }

    @Test
    public void anotherProductOrAPendingPurchaseSavesNothing() throws JSONException {
        // Three updates that must each be ignored: a different product, a remove_ads purchase in
        // state 4, and a cancelled flow with no list. One check at the end covers all three, since
        // any of them setting the flag or showing a Snackbar would fail it.
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("other", 0));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("remove_ads", 4));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);

        assertFalse(purchased());
        assertNull(snackbar());
    }
}
