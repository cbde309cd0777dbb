/*
 * Robolectric tests for DashboardActivity: its colours, chapter list, back handling with the
 * one-time rate sheet, store links, ads and sharing. Preferences are seeded in PREF before
 * opening, since the activity reads them while starting. Results come from views, PREF flags,
 * started intents, the latest dialog and the AppLovin log. settle is public and static because
 * Main2ActivityTest and RemoveAdsPurchaseListenerTest reuse it for their drawers.
 */
package com.tornerel.chemnotes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tornerel.chemnotes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("PREF", 0);

    @Before
    public void logAdCalls() {
        // Turns on verbose AppLovin logging before each test, so the setListener and loadAd calls
        // appear in the log that adLogged searches.
        AppLovinSdk.getInstance(app).getSettings().setVerboseLogging(true);
    }

    private DashboardActivity open() {
        // Built with no intent, then the main looper is idled so work posted at startup has
        // finished.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, so nothing else computes its scroll. */
    public static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms advance the clock by 960 ms, and each step first lets the drawer
        // advance its scroll.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Expects a plain ColorDrawable background: any other drawable makes the cast throw, and a
     * null background throws too.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void opensInTheCircleColourWithTitleToggleAndChapters() {
        // Red is seeded before opening so that both the toolbar and the navigation header must
        // take it.
        pref.edit().putInt("circle_color", Color.RED).apply();
        DashboardActivity activity = open();

        assertEquals(Color.RED, background(activity.toolbar));
        assertEquals(Color.RED, background(activity.navigationView.getHeaderView(0)));
        assertEquals("Chemistry Notes", activity.toolbarTitle.getText().toString());
        assertTrue(activity.toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        assertEquals(32, activity.adapter.getItemCount());
        // Child 0 is the first laid-out row; the list is laid out during setup, so no scrolling is
        // needed to reach it.
        View firstRow = activity.recyclerView.getChildAt(0);
        assertEquals("1.", ((TextView) firstRow.findViewById(R.id.chapter_number)).getText().toString());
        assertEquals("Some Basic Concepts of Chemistry",
                ((TextView) firstRow.findViewById(R.id.chapter_title)).getText().toString());
    }

    @Test
    public void modeOpensInThePrimaryColour() {
        // With mode true the stored red is ignored, and both views take colorPrimary, which is
        // also AppPreferences' fallback colour.
        pref.edit().putInt("circle_color", Color.RED).putBoolean("mode", true).apply();
        DashboardActivity activity = open();

        int primary = ContextCompat.getColor(app, R.color.colorPrimary);
        assertEquals(primary, background(activity.toolbar));
        assertEquals(primary, background(activity.navigationView.getHeaderView(0)));
    }

    @Test
    public void tappingAChapterOnlySelectsIt() {
        DashboardActivity activity = open();
        // A tap only records the index: selectedIndex becomes 2 and nothing is started. On
        // Main2Activity, by contrast, a tapped row hands on its pdf name.
        activity.recyclerView.getChildAt(2).performClick();

        assertEquals(2, activity.selectedIndex);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerWithoutTheSheet() {
        DashboardActivity activity = open();
        activity.drawerLayout.openDrawer(GravityCompat.START);
        settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it. bottomLayout stays null, so the sheet's view
        // was never built, and the rate flag stays unset.
        activity.onBackPressed();
        settle(activity.drawerLayout);

        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(activity.bottomLayout);
        assertFalse(pref.getBoolean("rate", false));
    }

    @Test
    public void firstBackShowsTheRateSheetOnceThenBackLeaves() {
        DashboardActivity activity = open();
        // The first back with the drawer closed sets the rate flag and shows the sheet while the
        // activity stays. Once the flag is set, the second back finishes the activity.
        activity.onBackPressed();

        assertTrue(pref.getBoolean("rate", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Yes !", activity.rightButton.getText().toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesOpensTheStorePage() {
        DashboardActivity activity = open();
        activity.onBackPressed();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // Yes must dismiss the sheet and start a VIEW intent on the market-scheme address for this
        // package. Robolectric does not check for a matching activity by default, so no store app
        // is needed.
        activity.rightButton.performClick();

        assertFalse(sheet.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.tornerel.chemnotes", intent.getDataString());
    }

    @Test
    public void yesFallsBackToTheWebPageWithoutAStoreApp() {
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.tornerel.chemnotes"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // checkActivities(true) makes startActivity throw for intents nothing resolves.
        // Registering a browser only for the web address leaves the market address unresolved, so
        // the started intent must be the web one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        DashboardActivity activity = open();
        activity.onBackPressed();
        activity.rightButton.performClick();

        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test(expected = ActivityNotFoundException.class)
    public void yesWithNeitherAppReachesTheCaller() {
        // With checking on and nothing registered, neither address resolves, and the exception
        // must escape the click.
        shadowOf(app).checkActivities(true);
        DashboardActivity activity = open();
        activity.onBackPressed();
        activity.rightButton.performClick();
    }

    @Test
    public void leftButtonLeaves() {
        DashboardActivity activity = open();
        activity.onBackPressed();
        // The left button finishes the activity directly, without a second back press.
        activity.leftButton.performClick();

        assertTrue(activity.isFinishing());
    }

    private static boolean adLogged(String message) {
        // Matches by substring against every AppLovinSdk message logged so far in the current
        // test.
        return ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(item -> item.msg.contains(message));
    }

    @Test
    public void unpaidUserLoadsAnAdShownOnceLoaded() {
        DashboardActivity activity = open();

        assertTrue(adLogged("setListener(listener=" + activity + ")"));
        assertTrue(adLogged("loadAd()"));
        // An unpaid open sets the activity as the ad listener and starts a load, but the ad view
        // stays GONE until onAdLoaded arrives. Calling that with null is enough to show the view.
        assertEquals(View.GONE, activity.adView.getVisibility());
        activity.onAdLoaded(null);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void paidUserLoadsNoAd() {
        pref.edit().putBoolean("purchase_state", true).apply();
        // With purchase_state true no listener is set and no load is logged; only the log is
        // checked, so the opened activity is not kept.
        open();

        assertFalse(adLogged("setListener("));
        assertFalse(adLogged("loadAd()"));
    }

    @Test
    public void shareOpensAChooserForText() {
        DashboardActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end with this package's store details query, so the shared link
        // points at this app.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
    }
}
