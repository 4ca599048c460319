/*
 * Builds the watch-list screen. It sets up the toolbar and navigation drawer, refills the shared
 * static row list from default SharedPreferences on every onCreate, and schedules the daily
 * background price check. Each row takes its image, name and rating from per-SKU keys and its
 * price from the last entry of that SKU's stored history, read through the adapter's getArrayList.
 * The options menu opens coupons. Drawer choices open search, weekly deals, sharing, rating, a
 * feedback mail and an external viewer, and every choice closes the drawer afterwards.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The watch list, the screen the app starts into. Row N shows the SKU at index N of
 * "watchListSKU"; MainActivity and CustomListViewAdapter change the rows through the static
 * fields.
 */
public class MainNavigation extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the list outlives any one activity instance; this is why onCreate clears it
     * before refilling.
     */
    static ArrayList<RowItem> rowItems = new ArrayList<>();
    static CustomListViewAdapter adapter;
    static TextView noWatchListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState after adding the listener puts the toolbar icon in step with the drawer's
        // current open state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Clearing first stops a second onCreate from appending a duplicate set of rows to the
        // shared list.
        rowItems.clear();
        adapter = new CustomListViewAdapter(this, R.layout.list_item, rowItems);
        // A null result is treated as an empty watch list: no rows are added and the empty message
        // shows.
        ArrayList<String> watchListSKU = adapter.getArrayList("watchListSKU");
        if (watchListSKU != null) {
            for (String sku : watchListSKU) {
                // The row's price is the newest entry of the SKU's "dd/MM/yyyy,price" history.
                ArrayList<String> skuPriceDate = adapter.getArrayList(sku);
                String lastPrice = "";
                if (skuPriceDate != null && skuPriceDate.size() > 0) {
                    String newest = skuPriceDate.get(skuPriceDate.size() - 1);
                    // The price is the text after the last comma; an entry ending ",110.50" gives
                    // "110.50", shown as "$110.50". With no history lastPrice stays empty and the
                    // row reads "$".
                    lastPrice = newest.substring(newest.lastIndexOf(",") + 1);
                }
                // Missing keys fall back to an empty image, an empty name and rating 0, so any SKU
                // on the list still gets a row.
                rowItems.add(new RowItem(prefs.getString("itemImage" + sku, ""), prefs.getString("itemName" + sku, ""),
                        "$" + lastPrice, prefs.getFloat("itemRating" + sku, 0)));
            }
        }
        ((ListView) findViewById(R.id.itemList)).setAdapter(adapter);
        noWatchListItems = findViewById(R.id.NoItemsAdded);
        // The empty message is shown only when no SKU produced a row.
        noWatchListItems.setVisibility(rowItems.isEmpty() ? View.VISIBLE : View.GONE);

        // Prices are checked daily; an existing schedule is kept.
        PeriodicWorkRequest priceCheck = new PeriodicWorkRequest.Builder(MyJobService.class, 1, TimeUnit.DAYS).build();
        // The unique name must stay the same across launches; a different name would enqueue a
        // second periodic job next to the first.
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniquePeriodicWork("MyJobService", ExistingPeriodicWorkPolicy.KEEP, priceCheck);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reward_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the coupons item is handled here; every other item goes to the default handling.
        if (item.getItemId() == R.id.coupons_item) {
            startActivity(new Intent(getApplicationContext(), coupons.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_searchItem) {
            // Choice 0 opens the browser screen and choice 1 the QR scanner. REORDER_TO_FRONT
            // brings an existing instance of either forward instead of stacking a new one.
            new AlertDialog.Builder(this)
                    .setTitle("Search Best Buy Item Via")
                    .setItems(new String[]{"Best Buy Website", "Best Buy QR Code"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getApplicationContext(), which == 0 ? MainActivity.class : QR_Camera.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                        }
                    })
                    .show();
        } else if (id == R.id.nav_WeeklyDeals) {
            // The browser screen opens the saved URL.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", "https://deals.bestbuy.com").apply();
            // apply updates the in-memory preferences at once, so the value is readable when the
            // browser screen starts.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else if (id == R.id.nav_tools) {
            // Any failure to start the viewer is swallowed, so the tap then does nothing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=03tEEANZh_o")));
            } catch (Exception ignored) {
            }
        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Best Buy");
            share.putExtra(Intent.EXTRA_TEXT, "Check out Price Tracker for Best Buy App! \n https://play.google.com/store/apps/details?id=com.dalvatia.pricewatchbestbuy");
            // A chooser lets the user pick the sharing app each time.
            startActivity(Intent.createChooser(share, "Share Via"));
        } else if (id == R.id.rateUs) {
            try {
                // getPackageName builds the store listing for the installed package. Without a
                // handler, a toast reports it instead of the activity crashing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_send) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type steers the chooser toward mail apps.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Best Buy");
            email.putExtra(Intent.EXTRA_TEXT, "Add Question or Comments here...");
            startActivity(Intent.createChooser(email, "Price Tracker for Best Buy"));
        }
        // Watch list is this screen: picking it only closes the drawer.
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }
}
