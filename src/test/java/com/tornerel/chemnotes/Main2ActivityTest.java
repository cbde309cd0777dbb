/*
 * Robolectric tests for Main2Activity. Each test builds it from an explicit intent and idles the
 * main looper, so work posted during startup has run before any check. State is read back from the
 * SharedPreferences files the activity writes: PREF, Mode, value and AppRate's own file. Visible
 * output is read from ShadowToast, ShadowAlertDialog and the next started intent. Billing
 * callbacks are called directly on the activity, so no purchase flow is needed.
 */
package com.tornerel.chemnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.core.view.GravityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.tornerel.chemnotes.activities.DashboardActivityTest;

import hotchemi.android.rate.AppRate;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private, and PREF is the file whose purchase_state the activity checks. Within one
     * process this handle shares the activity's cached preferences, so its apply() writes are seen
     * at once.
     */
    private final SharedPreferences pref = app.getSharedPreferences("PREF", 0);

    private Main2Activity open() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                new Intent(app, Main2Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns an immutable one-element list with a remove_ads Purchase in the given purchaseState:
     * 0 in the purchased test, 4 in the pending one.
     */
    private static List<Purchase> removeAds(int state) throws JSONException {
        return Collections.singletonList(new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature"));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void opensWithChaptersAndTheRateDialogOnTheTenthLaunch() throws Exception {
        // AppRate keeps the context of its first caller; each test has a new application.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        SharedPreferences rate = app.getSharedPreferences("android_rate_pref_file", 0);
        // Nine stored launches plus the one counted on opening give the ten checked below, where
        // the dialog must be showing. The check for 10 also proves that opening counted exactly
        // one launch.
        rate.edit().putInt("android_rate_launch_times", 9).apply();
        Main2Activity activity = open();

        // The activity builds 32 chapters, the same count DashboardActivityTest expects from the
        // dashboard.
        assertEquals(32, activity.chapterAdapter.getItemCount());
        assertEquals(10, rate.getInt("android_rate_launch_times", 0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void paidRemoveAdsSaysAlreadyPremium() {
        pref.edit().putBoolean("purchase_state", true).apply();
        Main2Activity activity = open();
        // With purchase_state already true, remove ads must only toast. A null billingClient shows
        // that no client was ever created.
        activity.navigationView.getMenu().performIdentifierAction(R.id.remove_ads, 0);

        assertNull(activity.billingClient);
        assertEquals("You are Already a Premium User and Ads are removed from this App.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidStartsABillingConnection() {
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        // With no stored purchase, opening alone creates the client and starts its setup, as the
        // verbose BillingClient log confirms.
        Main2Activity activity = open();

        assertNotNull(activity.billingClient);
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(item -> item.msg.equals("Starting in-app billing setup.")));
    }

    @Test
    public void aPurchasedRemoveAdsIsSavedAndToasted() throws JSONException {
        Main2Activity activity = open();
        // OK with a remove_ads purchase in state 0 must save the flag to PREF and toast the
        // success text.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), removeAds(0));

        assertTrue(pref.getBoolean("purchase_state", false));
        assertEquals("Purchase Done Successfully...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlreadyOwnedItemIsSavedAndToasted() {
        Main2Activity activity = open();
        // ITEM_ALREADY_OWNED comes with a null list, and the flag must still be saved.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);

        assertTrue(pref.getBoolean("purchase_state", false));
        assertEquals("You Are Already a Premium User. No need to Pay Again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingPurchaseSavesNothing() throws JSONException {
        Main2Activity activity = open();
        // A state-4 purchase saves nothing. A null latest toast means no toast appeared at all,
        // including during opening.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), removeAds(4));

        assertFalse(pref.getBoolean("purchase_state", false));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooser() {
        Main2Activity activity = open();
        // The share item must start a chooser whose wrapped intent has type text/plain. It is the
        // only activity started, so it is the next one.
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        Main2Activity activity = open();
        activity.drawerLayout.openDrawer(GravityCompat.START);
        DashboardActivityTest.settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes it. Only the second back, with the drawer closed,
        // finishes the activity.
        activity.onBackPressed();
        DashboardActivityTest.settle(activity.drawerLayout);

        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedChapterHandsOnItsPdf() {
        Main2Activity activity = open();
        String[] handed = new String[1];
        // setOnItemClickListener overwrites clickListener, so this lambda replaces whatever the
        // activity installed and is the only receiver of the tap. The one-element array lets the
        // lambda store what it was handed.
        activity.chapterAdapter.setOnItemClickListener(pdfid -> handed[0] = pdfid);
        activity.recyclerView.getChildAt(2).performClick();

        // The row at index 2 is the third chapter, whose pdf name must be b3.pdf.
        assertEquals("b3.pdf", handed[0]);
    }

    @Test
    public void saveModeStoresBothValues() {
        // saveMode writes to two separate files: Mode under bKey and value under m. Both are read
        // back with defaults (false, 0) that differ from what was stored.
        open().saveMode(true, 3);

        assertTrue(app.getSharedPreferences("Mode", 0).getBoolean("bKey", false));
        assertEquals(3, app.getSharedPreferences("value", 0).getInt("m", 0));
    }
}
