/*
 * Builds the app's main screen: a side drawer, a toolbar with a share action, a vertical list of
 * 32 chemistry chapters, and a one-time purchase that removes ads. Purchase status is kept as the
 * boolean "purchase_state" in the "PREF" preferences. onCreate reads that flag to decide whether
 * to start a Play Billing connection. onPurchasesUpdated writes the flag through setPurchaseState
 * once a purchase arrives, so the result only changes the menu behaviour on a later onCreate.
 * Views are looked up in onCreate, so the other callbacks depend on it having run first.
 */
package com.tornerel.chemnotes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notes.chapters.Chapter;
import app.notes.chapters.ChapterAdapter;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that drawer item selections and billing purchase results
 * are delivered back to this same instance.
 */
public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {

    /**
     * All view fields stay null until onCreate looks them up; onBackPressed and the menu listeners
     * dereference them without checks.
     */
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ChapterAdapter chapterAdapter;

    //billing
    public BillingClient billingClient;
    /**
     * Made visible on both branches in onCreate; only its click behaviour differs between
     * purchased and unpurchased users.
     */
    public MenuItem removeAdsItem;
    /**
     * Filled with the remove-ads id only on the unpurchased branch of onCreate.
     */
    public List<String> productIds = new ArrayList<>();
    /**
     * Compared against the first product id of each incoming purchase in onPurchasesUpdated.
     */
    public String removeAdsProductId = "remove_ads";

    public Menu menu;


    @Override
    public void onBackPressed() {
        // When the drawer is open, back closes it, and the default back handling runs only once
        // the drawer is already closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, otherwise they find no views and return
        // null.
        setContentView(R.layout.activity_main2);


        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawerlayout);
        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.recycler);


        //RATE FUNCTION...
        AppRate appRate = AppRate.with(this);

        // AppRate counts launches once monitor() is called and shows the rate dialog after 10
        // launches, with no wait after install and a reminder interval of 1 day.
        appRate.setInstallDays(0);
        appRate.setLaunchTimes(10);
        appRate.setRemindInterval(1);
        appRate.monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        //ADS REMOVE FUCTION CALLING.....

        menu = navigationView.getMenu();
        removeAdsItem = menu.findItem(R.id.remove_ads);
        // A null tint list makes menu icons keep their own colours instead of being tinted.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // Installing the toolbar as the action bar is what lets onCreateOptionsMenu place the
        // share item on it.
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match whether the drawer is currently open or closed.
        toggle.syncState();

        //check user is purchased or not..
        if (getSharedPreferences("PREF", MODE_PRIVATE).getBoolean("purchase_state", false)) {
            removeAdsItem.setVisible(true);
            removeAdsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Closes the drawer before showing the toast so the message is not hidden
                    // behind it.
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Toast.makeText(getApplicationContext(), "You are Already a Premium User and Ads are removed from this App.", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        } else {
            //do purchasing....
            removeAdsItem.setVisible(true);
            productIds.add(removeAdsProductId);
            // Registers this activity as the purchase listener, so purchase results come back to
            // onPurchasesUpdated; pending-purchase support has to be enabled before build().
            billingClient = BillingClient.newBuilder(Main2Activity.this).setListener(Main2Activity.this).enablePendingPurchases().build();
            // The connection is set up asynchronously and its result arrives in the listener
            // below.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }

        // Each entry holds a display number, a title and a PDF file name; the order added here is
        // the order shown in the list.
        ArrayList<Chapter> listOfChapters = new ArrayList<>();

        listOfChapters.add(new Chapter("1.", "Some Basic Concepts of Chemistry", "b1.pdf"));
        listOfChapters.add(new Chapter("2.", "Structure of Atom", "b2.pdf"));
        listOfChapters.add(new Chapter("3.", "Chemical Bonding", "b3.pdf"));
        listOfChapters.add(new Chapter("4.", "Solution & Colligative Property", "b4.pdf"));
        listOfChapters.add(new Chapter("5.", "Solid State", "b5.pdf"));
        listOfChapters.add(new Chapter("6.", "Gaseous State", "b6.pdf"));
        listOfChapters.add(new Chapter("7.", "Nuclear Chemistry", "b7.pdf"));
        listOfChapters.add(new Chapter("8.", "Chemical Equilibrium", "b8.pdf"));
        listOfChapters.add(new Chapter("9.", "Ionic Equilibrium", "b9.pdf"));
        listOfChapters.add(new Chapter("10.", "Thermodynamics & Thermochemistry", "b10.pdf"));
        listOfChapters.add(new Chapter("11.", "Chemical Kinetics", "b11.pdf"));
        listOfChapters.add(new Chapter("12.", "ElectroChemistry", "b12.pdf"));
        listOfChapters.add(new Chapter("13.", "Redox Reactions", "b13.pdf"));
        listOfChapters.add(new Chapter("14.", "Surface Chemistry", "b14.pdf"));
        listOfChapters.add(new Chapter("15.", "Chemical Periodicity", "b15.pdf"));
        listOfChapters.add(new Chapter("16.", "General Principles of Extraction of Metals", "b16.pdf"));
        listOfChapters.add(new Chapter("17.", "Hydrogen & Its Compounds", "b17.pdf"));
        listOfChapters.add(new Chapter("18.", "s and p-Block Elements", "b18.pdf"));
        listOfChapters.add(new Chapter("19.", "d and f-Block Elements", "b19.pdf"));
        listOfChapters.add(new Chapter("20.", "Co-ordination Chemistry", "b20.pdf"));
        listOfChapters.add(new Chapter("21.", "Chemical Analysis", "b21.pdf"));
        listOfChapters.add(new Chapter("22.", "Purification, Classification & Nomenclature of Organic Compounds", "b22.pdf"));
        listOfChapters.add(new Chapter("23.", "General Organic Chemistry", "b23.pdf"));
        listOfChapters.add(new Chapter("24.", "Hydrocarbon", "b24.pdf"));
        listOfChapters.add(new Chapter("25.", "Halogen Containing Compounds", "b25.pdf"));
        listOfChapters.add(new Chapter("26.", "Alcohol, Phenol & Ether", "b26.pdf"));
        listOfChapters.add(new Chapter("27.", "Aldehydes & Ketones", "b27.pdf"));
        listOfChapters.add(new Chapter("28.", "Carboxylic Acids & their Derivatives", "b28.pdf"));
        listOfChapters.add(new Chapter("29.", "Nitrogen Containing Compounds", "b29.pdf"));
        listOfChapters.add(new Chapter("30.", "Polymer", "b30.pdf"));
        listOfChapters.add(new Chapter("31.", "BioMolecules", "b31.pdf"));
        listOfChapters.add(new Chapter("32.", "Chemistry in Everyday Life", "b32.pdf"));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chapterAdapter = new ChapterAdapter(listOfChapters);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chapterAdapter);
        chapterAdapter.setOnItemClickListener(new ChapterAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(String pdfid) {
            }
        });

    }

    /**
     * Each purchase in the list is handled separately; a purchase only counts if its first product
     * id equals "remove_ads" and its state is PURCHASED.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        //it checks the purchase status and acknowledges it...
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (int x = 0; x < purchases.size(); x++) {
                // Only the first product id of each purchase is inspected.
                String productID = purchases.get(x).getSkus().get(0);
                if (productID.equals(removeAdsProductId)) {
                    int purchaseState = purchases.get(x).getPurchaseState();
                    // Purchases in the PENDING state fall through here, so the flag is not set and
                    // no toast is shown.
                    if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                        setPurchaseState(Main2Activity.this, true);
                        // Play Billing refunds purchases that are never acknowledged, so
                        // acknowledgement is sent only when the purchase is not yet acknowledged.
                        boolean acknowledgePurchase = purchases.get(x).isAcknowledged();
                        if (!acknowledgePurchase) {
                            String purchaseToken = purchases.get(x).getPurchaseToken();
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchaseToken)
                                            .build();
                            // the acknowledgement result is read but not acted upon
                            AcknowledgePurchaseResponseListener listeners = new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult ackResult) {
                                    int ackResponseCode = ackResult.getResponseCode();
                                }
                            };
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listeners);

                        }
                        // Shown for every qualifying purchase, whether or not acknowledgement was
                        // needed.
                        Toast.makeText(getApplicationContext(), "Purchase Done Successfully...", Toast.LENGTH_LONG).show();

                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // A purchase made earlier and reported again is treated as proof of ownership, so the
            // stored flag is restored.
            Toast.makeText(getApplicationContext(), "You Are Already a Premium User. No need to Pay Again...", Toast.LENGTH_LONG).show();
            setPurchaseState(Main2Activity.this, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the share menu into the toolbar that was installed with setSupportActionBar.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;

    }

    //share app option..
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the share item triggers an action; any other item id skips this block.
        if (id == R.id.menu_share) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // The subject is deliberately empty, so only the text extra carries the message.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");

            String shareMessage = ("Prepare for Jee-Neet with Chemistry Notes from this amazing app.\n" +
                    "https://play.google.com/store/apps/details?id=com.tornerel.chemnotes");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            // Wrapping the intent in a chooser lets the user pick a target app every time instead
            // of using a saved default.
            startActivity(Intent.createChooser(shareIntent, "Share via"));

        }

        // Returns true for every item, so all toolbar clicks are reported as handled.
        return true;


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false means the tapped drawer item is not shown as selected.
        return false;
    }

    /**
     * Writes to two separate preference files; commit() writes synchronously on the calling
     * thread.
     */
    public void saveMode(boolean isDarkMode, int value) {
        getSharedPreferences("Mode", MODE_PRIVATE).edit().putBoolean("bKey", isDarkMode).commit();
        getSharedPreferences("value", MODE_PRIVATE).edit().putInt("m", value).commit();
    }

    /**
     * Uses the supplied Context to open "PREF"; apply() saves asynchronously, and onCreate reads
     * the value on the next launch.
     */
    public void setPurchaseState(Context context, boolean purchased) {
        SharedPreferences prefs = context.getSharedPreferences("PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("purchase_state", purchased);
        editor.apply();
    }

}
