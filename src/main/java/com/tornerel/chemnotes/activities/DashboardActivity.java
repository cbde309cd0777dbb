/*
 * Builds the app's main screen: it applies the saved theme and colors, sets up a drawer, a toolbar
 * and a list of 32 chemistry chapters, and loads a banner ad unless the saved purchase flag is
 * set. onCreate registers the activity as both the drawer's item listener and the banner's ad
 * listener, so drawer selections and ad callbacks come back to this class. The drawer's remove-ads
 * item opens a billing connection, and the toolbar's share item sends a text message through an
 * app chooser. The first back press with the drawer closed shows a one-time rating sheet, and
 * activity launches in this class go through logAndStartActivity.
 */
package com.tornerel.chemnotes.activities;

import utils.ThemeUtils;

import helpers.ChapterListBuilder;
import helpers.RateDialogClickListener;
import helpers.ThemeButtonClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AppPreferences;
import app.billing.ProductDetailsBillingListener;
import app.billing.RemoveAdsPurchaseListener;
import app.billing.SnackbarHelper;

import adapters.ChapterAdapter;

import models.ChapterItem;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.safedk.android.utils.Logger;
import com.tornerel.chemnotes.R;

import java.util.ArrayList;

public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MaxAdViewAdListener {

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public MaxAdView adView;
    /**
     * Starts at 0 and is updated only by the list's click listener, which stores the tapped row's
     * position.
     */
    public int selectedIndex = 0;
    /**
     * Filled once in onCreate, then handed to the adapter, so the list shows entries in the order
     * they were added.
     */
    public ArrayList<ChapterItem> chapters = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public ChapterAdapter adapter;
    public TextView toolbarTitle;
    /**
     * Keys read from its preferences in this class are theme, mode, purchase_state and rate.
     */
    public AppPreferences prefs;

    public RecyclerView recyclerView;
    public RelativeLayout bottomLayout;
    public TextView statusText;
    public Button leftButton, rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(DashboardActivity.this);
        // setTheme must run before setContentView so that the inflated views pick up the chosen
        // theme. Theme index 0 is used when none has been saved.
        setTheme(ThemeUtils.getThemeResId(prefs.preferences.getInt("theme", 0)));
        setContentView(R.layout.activity_dashboard);

        // initialize first
        this.navigationView = findViewById(R.id.nav_view);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.toolbarTitle = findViewById(R.id.toolbar_title);
        this.toolbar = findViewById(R.id.toolbar);
        adView = findViewById(R.id.maxAdView);
        // The first header view of the drawer gets the same background color as the toolbar in
        // both branches below.
        View navHeaderLayout = navigationView.getHeaderView(0);
        // When mode is true, both bars use the fixed primary color. Otherwise they use the color
        // stored in prefs.
        if (prefs.preferences.getBoolean("mode", false)) {
            this.toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            navHeaderLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            this.toolbar.setBackgroundColor(prefs.getCircleColor());
            navHeaderLayout.setBackgroundColor(prefs.getCircleColor());
        }
        // The listener is set before loadAd so that onAdLoaded can reveal the banner. When
        // purchase_state is true, no ad is requested at all.
        if (!prefs.preferences.getBoolean("purchase_state", false)) {
            adView.setListener(this);
            adView.loadAd();
        }
        // A null tint list keeps each menu icon in its own colors instead of one shared tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        setSupportActionBar(this.toolbar);
        // The default action bar title is hidden and the app name goes into the custom TextView
        // instead, so the title does not appear twice.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            this.toolbarTitle.setText(getString(R.string.app_name));
        }
        // The toggle ties the drawer to the toolbar's navigation button, and syncState sets its
        // icon to match whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                this.drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();


//--------------------------------------entry new chapter-------------------------
        ChapterListBuilder.addChapter("1.", "Some Basic Concepts of Chemistry", "b1.pdf", chapters);
        // Each call passes a number label, a title and a file name along with chapters. The
        // adapter is created only after all 32 calls, over that same list.
        ChapterListBuilder.addChapter("2.", "Structure of Atom", "b2.pdf", chapters);
        ChapterListBuilder.addChapter("3.", "Chemical Bonding", "b3.pdf", chapters);
        ChapterListBuilder.addChapter("4.", "Solution & Colligative Property", "b4.pdf", chapters);
        ChapterListBuilder.addChapter("5.", "Solid State", "b5.pdf", chapters);
        ChapterListBuilder.addChapter("6.", "Gaseous State", "b6.pdf", chapters);
        ChapterListBuilder.addChapter("7.", "Nuclear Chemistry", "b7.pdf", chapters);
        ChapterListBuilder.addChapter("8.", "Chemical Equilibrium", "b8.pdf", chapters);
        ChapterListBuilder.addChapter("9.", "Ionic Equilibrium", "b9.pdf", chapters);
        ChapterListBuilder.addChapter("10.", "Thermodynamics & Thermochemistry", "b10.pdf", chapters);
        ChapterListBuilder.addChapter("11.", "Chemical Kinetics", "b11.pdf", chapters);
        ChapterListBuilder.addChapter("12.", "ElectroChemistry", "b12.pdf", chapters);
        ChapterListBuilder.addChapter("13.", "Redox Reactions", "b13.pdf", chapters);
        ChapterListBuilder.addChapter("14.", "Surface Chemistry", "b14.pdf", chapters);
        ChapterListBuilder.addChapter("15.", "Chemical Periodicity", "b15.pdf", chapters);
        ChapterListBuilder.addChapter("16.", "General Principles of Extraction of Metals", "b16.pdf", chapters);
        ChapterListBuilder.addChapter("17.", "Hydrogen & Its Compounds", "b17.pdf", chapters);
        ChapterListBuilder.addChapter("18.", "s and p-Block Elements", "b18.pdf", chapters);
        ChapterListBuilder.addChapter("19.", "d and f-Block Elements", "b19.pdf", chapters);
        ChapterListBuilder.addChapter("20.", "Co-ordination Chemistry", "b20.pdf", chapters);
        ChapterListBuilder.addChapter("21.", "Chemical Analysis", "b21.pdf", chapters);
        ChapterListBuilder.addChapter("22.", "Purification, Classification & Nomenclature of Organic Compounds", "b22.pdf", chapters);
        ChapterListBuilder.addChapter("23.", "General Organic Chemistry", "b23.pdf", chapters);
        ChapterListBuilder.addChapter("24.", "Hydrocarbon", "b24.pdf", chapters);
        ChapterListBuilder.addChapter("25.", "Halogen Containing Compounds", "b25.pdf", chapters);
        ChapterListBuilder.addChapter("26.", "Alcohol, Phenol & Ether", "b26.pdf", chapters);
        ChapterListBuilder.addChapter("27.", "Aldehydes & Ketones", "b27.pdf", chapters);
        ChapterListBuilder.addChapter("28.", "Carboxylic Acids & their Derivatives", "b28.pdf", chapters);
        ChapterListBuilder.addChapter("29.", "Nitrogen Containing Compounds", "b29.pdf", chapters);
        ChapterListBuilder.addChapter("30.", "Polymer", "b30.pdf", chapters);
        ChapterListBuilder.addChapter("31.", "BioMolecules", "b31.pdf", chapters);
        ChapterListBuilder.addChapter("32.", "Chemistry in Everyday Life", "b32.pdf", chapters);


        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        adapter = new ChapterAdapter(chapters);
        // This tells RecyclerView that adapter changes never resize the view itself, which lets it
        // skip full layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Assigned after the adapter exists. A tap only records the position and opens nothing
        // here.
        adapter.clickListener = new ChapterAdapter.ChapterClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectedIndex = position;
            }
        };

    }

    // Opens the first URL, falling back to the second one if that fails.
    public void openUrl(String url, String backup) {
        // If starting the first intent throws, for example with ActivityNotFoundException when no
        // app can view the URL, the backup is tried instead. An exception from the backup is not
        // caught here.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            logAndStartActivity(this, intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backup));
            logAndStartActivity(this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it and the activity stays.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawers();
        else {
            if (!prefs.preferences.getBoolean("rate", false)) {
                // The flag is saved before the sheet is shown, so the sheet appears at most once
                // for the stored preferences however it is dismissed. Every later back press goes
                // to super.onBackPressed.
                prefs.preferences.edit().putBoolean("rate", true).apply();
                BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(DashboardActivity.this);
                // Inflated with a null parent because the sheet supplies its own container through
                // setContentView.
                View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_rate_dialog_layout, null);
                mBottomSheetDialog.setContentView(sheetView);
                bottomLayout = mBottomSheetDialog.findViewById(R.id.relBottom);
                statusText = mBottomSheetDialog.findViewById(R.id.txtStat);
                leftButton = mBottomSheetDialog.findViewById(R.id.btnLeft);
                rightButton = mBottomSheetDialog.findViewById(R.id.btnRight);
                // The buttons are found inside the sheet and are null-checked before they are
                // styled.
                if (leftButton != null) {
                    leftButton.setBackground(ContextCompat.getDrawable(DashboardActivity.this, R.drawable.button_border));
                    leftButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    // The left button's listener gets only the activity. The right button's
                    // listener also gets the sheet.
                    leftButton.setOnClickListener(new ThemeButtonClickListener(DashboardActivity.this));
                }
                if (rightButton != null) {
                    rightButton.setBackground(ContextCompat.getDrawable(DashboardActivity.this, R.drawable.button_bg));
                    rightButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    rightButton.setTextColor(prefs.getCircleColor());
                    rightButton.setText(getResources().getString(R.string.yes) + " !");
                    rightButton.setOnClickListener(new RateDialogClickListener(DashboardActivity.this, mBottomSheetDialog));
                }
                bottomLayout.setBackgroundColor(prefs.getCircleColor());
                // Touches outside the sheet do not cancel it, so it closes only through its own
                // controls or back.
                mBottomSheetDialog.setCanceledOnTouchOutside(false);
                mBottomSheetDialog.show();
            } else super.onBackPressed();

        }
    }



    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // The banner is made visible only after a load succeeds, and auto-refresh starts at that
        // point.
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
    }

    /**
     * This callback and the ones below are required by MaxAdViewAdListener and do nothing. A
     * failed load therefore leaves the banner as it was.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

    }

    @Override
    public void onAdExpanded(MaxAd ad) {

    }

    @Override
    public void onAdCollapsed(MaxAd ad) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated share menu appear in the toolbar.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the share item acts. The method returns true for every item, so none is passed on
        // to the superclass.
        if (item.getItemId() == R.id.menu_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The subject is left empty and the whole message, including the store address, goes
            // in the text extra.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Prepare for JEE and NEET with Chemistry Notes from this amazing app.\nhttps://play.google.com/store/apps/details?id=com.tornerel.chemnotes");
            // Wrapping the intent in a chooser shows the app picker on every share instead of
            // reusing a default app.
            logAndStartActivity(this, Intent.createChooser(sendIntent, "Share via"));
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.remove_ads) {
            // One listener object handles purchase updates for the client built next and is also
            // wrapped by the connection listener. setBillingClient has to run before
            // getBillingClient is read on the following line. enablePendingPurchases lets
            // purchases in a pending state be delivered.
            RemoveAdsPurchaseListener purchaseListener =
                    new RemoveAdsPurchaseListener(this, prefs, new SnackbarHelper(drawerLayout));
            purchaseListener.setBillingClient(BillingClient.newBuilder(this)
                    .setListener(purchaseListener).enablePendingPurchases().build());
            purchaseListener.getBillingClient().startConnection(new ProductDetailsBillingListener(purchaseListener));
        }
        // The drawer closes for every item, and returning true marks the item as selected.
        drawerLayout.closeDrawers();
        return true;
    }

    public static void logAndStartActivity(Context context, Intent intent) {
        // The same fixed debug message is logged on every call, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is skipped without any error. Otherwise the given context starts the
        // activity.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
