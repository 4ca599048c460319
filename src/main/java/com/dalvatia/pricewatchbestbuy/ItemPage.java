/*
 * Shows one tracked product: it picks the SKU from the launching intent or, failing that, from the
 * one last saved, fills the header from per-SKU preference keys, and plots the saved price history
 * against a flat alert-price line in a GraphView. Every per-SKU value lives in the default
 * SharedPreferences under a fixed prefix plus the SKU, such as "AlertPrice" + sku. onCreate must
 * run setProductInfoFromNVM and AddPriceGraph before it works out the default alert price, because
 * that default comes from the `price` field left by the last parsed history entry, and DrawGraph
 * must follow AddPriceGraph because it styles and bounds `series`. Each edit of the alert price is
 * saved at once and redraws the alert line. Banner ads load unless "adFree" is set, and the share
 * menu sends a JPEG of the whole page through MediaStore.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// Item Page
// This class is for Item page once when the user clicked on the item/product and proceed to this page
public class ItemPage extends AppCompatActivity {

    /**
     * Null until loadAd's callback delivers an ad; set back to null after the ad is dismissed,
     * fails to show, or before a retry load.
     */
    InterstitialAd mInterstitialAd;

    Switch graphSwitch;
    Switch alertpricenotify_Switch;
    Switch reducedprice_Switch;

    /**
     * Raw history from getArrayList, or null when nothing is saved for the SKU. Each entry is read
     * as a dd/MM/yyyy date in its first ten characters and a price after its last comma.
     * setProductInfoFromNVM, AddPriceGraph and DrawGraph each reassign it.
     */
    ArrayList skuPriceDate = new ArrayList<>();
    /**
     * `series` holds the price history and `series2` holds the alert price repeated at the same
     * dates. Both must exist before the graph switch listener or DrawGraph reads their lowest and
     * highest values.
     */
    LineGraphSeries series;
    LineGraphSeries series2;

    String itemName;
    String itemDate;
    String itemPrice;

    EditText priceAlertTxt;
    GraphView graph;

    String getItemSKU;
    String goToPage;

    /**
     * `date` and `price` hold the last successfully parsed values. When a date fails to parse, the
     * previous entry's values are plotted again. `price` starts at 0.0, so with no history the
     * default alert price is Math.floor(0.0) = 0.0.
     */
    Date date = new Date();
    Double price = 0.0;
    /**
     * Alert price parsed from the text box on each DrawGraph call; 0.00 when the text is empty or
     * not a number.
     */
    Double getPriceAlert;

    /**
     * Counts retry loads after failures. It is never reset in this activity, so one instance makes
     * at most four interstitial load requests: the first plus three retries.
     */
    private int adLoadAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_page);

        // Check if the app is ad-free
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The completion listener is empty and loadAd runs straight away without waiting for it.
        // The interstitial is requested whether or not "adFree" is set.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        loadAd();

        // check if the app is not Ad Free
        AdView mAdView = findViewById(R.id.adView);
        AdView mAdView2 = findViewById(R.id.adView2);
        // "adFree" defaults to false, so both banners load and show unless the flag was stored as
        // true. One AdRequest serves both banners.
        if (!sharedPreferences.getBoolean("adFree", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
            mAdView2.loadAd(adRequest);
            mAdView2.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
            mAdView2.setVisibility(View.GONE);
        }

        // A SKU passed in the intent is saved first and read back below, so opening this page with
        // no extras shows the last SKU that was saved.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String getReceivedItemPageSKU = extras.getString("SelectedItemPageSKU");
                sharedPreferences.edit().putString("SelectedItemPageSKU", getReceivedItemPageSKU).apply();
        }
        else {
            Log.d("Selected Item Page SKU", "SelectedItemPageSKU is NULL");
        }

        // Top Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Explain the price history chart on the first visit only
        if (!sharedPreferences.getBoolean("FirstItemMonitor", false)) {
            new AlertDialog.Builder(this)
                    .setTitle("Price History Chart")
                    .setMessage("Prices will be checked and updated daily. You will be notified of price changes.")
                    .setPositiveButton("OK", null)
                    .show();
            sharedPreferences.edit().putBoolean("FirstItemMonitor", true).apply();
        }

        // Prevent auto open the keyboard in EditText box
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Get the Selected SKU of Item
        getItemSKU  = sharedPreferences.getString("SelectedItemPageSKU", "");

        // Set Item Header with saves values
        setProductInfoFromNVM(getItemSKU);

        // Setup the Price History graph
        graph = findViewById(R.id.graph);
        priceAlertTxt = findViewById(R.id.editText);
        graphSwitch = findViewById(R.id.switch1);
        alertpricenotify_Switch = findViewById(R.id.switch2);
        reducedprice_Switch = findViewById(R.id.switchReducedPrice);

        // Add Price History Data to Chart
        AddPriceGraph();

        // Check and Load the Saved value for Alert Price
        String getAlertPrice = sharedPreferences.getString("AlertPrice" +getItemSKU, Double.toString(Math.floor(price - (price * 0.05))));
        sharedPreferences.edit().putString("AlertPrice" + getItemSKU, getAlertPrice).apply();
        // The text is set before the watcher is attached, so filling in the stored value does not
        // trigger a save and redraw.
        priceAlertTxt.setText(getAlertPrice);

        // add TextWatcher change listener
        priceAlertTxt.addTextChangedListener(textWatcher);


        // Drawing Chart with Item Price and Alert Price to period of time
        DrawGraph();

        // Click listener for Chart Switch
        graphSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Saves the switch per SKU, then applies the same Y floor rule as DrawGraph. With the
            // switch off and a lowest value above 10 across both lines, the floor is 5% below that
            // value, e.g. 150 gives 142.5. Otherwise the axis starts at 0.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("graphSwitch" + getItemSKU, graphSwitch.isChecked());
                editor.apply();

                // The int cast truncates, e.g. a lowest price of 149.99 becomes 149 before the 5%
                // is taken.
                int mini = (int) Math.min(series.getLowestValueY(), series2.getLowestValueY());
                if ((mini > 10) && !graphSwitch.isChecked())
                {
                    graph.getViewport().setMinY(mini - (mini * 0.05));
                }
                else
                {
                    graph.getViewport().setMinY(0);
                }
                graph.getGridLabelRenderer().setNumVerticalLabels(7);
                graph.getGridLabelRenderer().setHumanRounding(false,true);
                // The data is refreshed before the manual Y bounds are switched on, so the new
                // minimum is used on the next draw.
                graph.onDataChanged(false,false);
                graph.getViewport().setYAxisBoundsManual(true);


            }
        });

        // Load saved Alert switches value
        if (sharedPreferences.getBoolean("AlertNotificationSwitch" + getItemSKU, true)) {
            alertpricenotify_Switch.setChecked(true);
        } else {
            alertpricenotify_Switch.setChecked(false);
        }

        if (sharedPreferences.getBoolean("ReducedPriceNotificationSwitch" + getItemSKU, true)) {
            reducedprice_Switch.setChecked(true);
        } else {
            reducedprice_Switch.setChecked(false);
        }

        // Click listener for Price Alert Notification switch
        alertpricenotify_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Save the value for the AlertNotificationSwitch (True or False)
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("AlertNotificationSwitch" + getItemSKU, alertpricenotify_Switch.isChecked());
                editor.apply();

            }
        });

        // Click listener for Reduced Price Notification switch
        reducedprice_Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Save the value for the ReducedPriceNotificationSwitch (True or False)
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("ReducedPriceNotificationSwitch" + getItemSKU, reducedprice_Switch.isChecked());
                editor.apply();

            }
        });

        // Click listener for Product Link on Main Product grid
        Button GoToProd = findViewById(R.id.productPage);
        // Uses the saved add-to-cart link for this SKU. A generic home page is used when the key
        // is missing; when the key holds an empty string, a product link is built from the SKU
        // instead.
        GoToProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String Url = prefs.getString("itemAffiliateAddCartUrl" + getItemSKU, "https://www.bestbuy.com");

                System.out.println("getProdURL --" + Url);

                // Re-reads the SKU from preferences so the built link matches the last saved
                // selection.
                getItemSKU  = prefs.getString("SelectedItemPageSKU", "");

                // If the URL is empty open the product page built from the SKU.
                if(Url.equals(""))
                {
                    Url = "https://www.bestbuy.com/site/" + getItemSKU + ".p?skuId=" + getItemSKU;
                }

                // Open the product link
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(Url));
                // startActivity throws when no installed app handles ACTION_VIEW for the link. The
                // exception is swallowed and the tap does nothing.
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    // No app can open the link
                }

            }
        });

        // Click listener for Product Link on Product Header
        final RelativeLayout myItemProdHeader = findViewById(R.id.prodHeader);
        // Opens the same saved link as the product button, but without the empty-string fallback
        // to a SKU-built link.
        myItemProdHeader.setOnClickListener(view -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String Url = prefs.getString("itemAffiliateAddCartUrl" + getItemSKU, "https://www.bestbuy.com");

            System.out.println("getProdURL --" + Url);

            // Open the product link
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Url));
            try
            {
                startActivity(intent);
            }
            catch(Exception e) {

            }
        });

        // Click listener for Compare Prices on other stores
        Button comparePricesBtn = findViewById(R.id.comparePage);
        // In both branches this starts ComparePrices with the saved model number (empty when
        // unknown) and the SKU as extras; no interstitial is shown on this path.
        comparePricesBtn.setOnClickListener(view -> {

            if (sharedPreferences.getBoolean("adFree", false) || mInterstitialAd == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("item_model", prefs.getString("itemModelNumber" + getItemSKU, ""));
                intent.putExtra("item_sku", getItemSKU);
                startActivity(intent);
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("item_model", prefs.getString("itemModelNumber" + getItemSKU, ""));
                intent.putExtra("item_sku", getItemSKU);
                startActivity(intent);
            }
        });
    }

    // Ads Helper
    public void loadAd()
    {
        // Requests one interstitial with the unit ID from resources. On success it stores the ad
        // and sets callbacks that clear it and navigate once it is dismissed or fails to show. On
        // a load failure it schedules a retry through the adLoadAttempts limit.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.Interstitial_ID)
                , adRequest, new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
            {
                // The mInterstitialAd reference will be null until an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("FirebaseRemoteConfig", "onAdLoaded");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;

                        Log.d("TAG", "The ad was dismissed.");

                        // Where to go after the ad depends on goToPage: any value containing
                        // "ComparePrices" opens the compare screen for this SKU; anything else
                        // returns to MainNavigation and closes this page.
                        if(goToPage.contains("ComparePrices"))
                        {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("item_model", prefs.getString("itemModelNumber" + getItemSKU, ""));
                            intent.putExtra("item_sku", getItemSKU);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                    {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");

                        // Mirrors the dismissal path, so a failed show still moves on to the same
                        // destination.
                        if(goToPage.contains("ComparePrices"))
                        {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), ComparePrices.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("item_model", prefs.getString("itemModelNumber" + getItemSKU, ""));
                            intent.putExtra("item_sku", getItemSKU);
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                // Handle the error
                Log.i("FirebaseRemoteConfig", loadAdError.getMessage());
                // Retries run on the main looper after 2000 ms. The counter goes up before each
                // retry: failures one to three each trigger a reload, and the fourth failure finds
                // the counter at 3 and stops.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd = null;
                        // Check if the current number of ad load attempts is less than 3
                        if (adLoadAttempts < 3) {
                            // Increment the counter variable
                            adLoadAttempts++;

                            // Recreate the ad request and load the ad again
                            loadAd();
                        }
                        else {
                            System.out.println("Reached maximum ad load attempts. Ad could not be loaded.");
                        }

                    }
                }, 2000); // 2000 milliseconds = 2 seconds
            }
        });
    }

    // Main graph to setup the Chart data from the saved price history of the item
    public void AddPriceGraph() {

        // The new series is added to the graph before it is filled. Any series added by an earlier
        // call stays on the graph.
        series = new LineGraphSeries<DataPoint>();
        graph.addSeries(series);
        // Item Price Trend
        skuPriceDate = getArrayList(getItemSKU);
        if (skuPriceDate != null) {

            for (int i = 0; i < skuPriceDate.size(); i++) {
                String eachItem = (String) skuPriceDate.get(i);

                // Parse the Date
                int endIndex = Math.min(eachItem.length(), 10);
                itemDate =  eachItem.substring(0,endIndex);

                // Parse price
                int commaIndex = eachItem.lastIndexOf(",");
                itemPrice =  eachItem.substring(commaIndex+1);

                try {

                    // Date
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);

                    // Price
                    price = Double.parseDouble(itemPrice);

                } catch (ParseException e) {

                }

                try {
                    // appendData scrolls to the newest point and keeps at most 365 points,
                    // dropping the oldest. Any exception it throws is ignored and that entry is
                    // left out.
                    series.appendData(new DataPoint(date, price), true, 365);
                } catch (Exception e) {

                }
            }
        }
    }

    // second graph to show the Alert Price Line
    public void DrawGraph() {

        // Builds a fresh alert series on every call. The text watcher removes the old series2
        // first, so only one alert line is shown.
        series2 = new LineGraphSeries<DataPoint>();
        graph.addSeries(series2);

        try {
            // Alert Price
            getPriceAlert = Double.parseDouble(priceAlertTxt.getText().toString());
        } catch (NumberFormatException e) {
            getPriceAlert = 0.00;
        }

        // Reloads the history so the alert line has one point per history date, all at
        // getPriceAlert, which draws a horizontal line over the same span as the price line.
        skuPriceDate = getArrayList(getItemSKU);
        if (skuPriceDate != null) {

            for (int i = 0; i < skuPriceDate.size(); i++) {
                String eachItem = (String) skuPriceDate.get(i);

                // Parse the Date
                int endIndex = Math.min(eachItem.length(), 10);
                itemDate =  eachItem.substring(0,endIndex);

                // Parse price
                int commaIndex = eachItem.lastIndexOf(",");
                itemPrice =  eachItem.substring(commaIndex+1);

                try {
                    // On a parse failure, `date` keeps the value from the previous entry or from
                    // AddPriceGraph, and the point is placed there.
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(itemDate);
                } catch (ParseException e) {

                }

                try {
                    series2.appendData(new DataPoint(date, getPriceAlert), true, 365);
                } catch (Exception e) {

                }
            }
        }

        series.setTitle("Sale Price");
        series.setColor(Color.BLUE);
        // draw points over the line
        series.setDrawDataPoints(true);
        // radius of the data points
        series.setDataPointsRadius(10);
        // width of  the line
        series.setThickness(8);

        series2.setTitle("Alert Price");
        series2.setColor(Color.RED);
        // draw points over the line
        series2.setDrawDataPoints(true);
        // radius of the data points
        series2.setDataPointsRadius(10);
        // width of  the line
        series2.setThickness(8);

        // The X range comes only from the price series, so the alert line is clipped to the dates
        // of the price history.
        graph.getViewport().setMaxX(series.getHighestValueX());
        graph.getViewport().setMinX(series.getLowestValueX());
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getGridLabelRenderer().setHumanRounding(false,true);
        graph.onDataChanged(false,false);
        // show dates as labels on the X axis
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd", Locale.US);
        // Labels are shown as month/day. The formatter's pattern uses Locale.US, so labels do not
        // follow the device locale.
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext(), formatter));
        if (skuPriceDate != null)//if there is a data
        {
            // Sets one label per entry for up to three entries, and four for longer histories.
            if (skuPriceDate.size() < 4) {
                graph.getGridLabelRenderer().setNumHorizontalLabels(skuPriceDate.size());
            } else {
                graph.getGridLabelRenderer().setNumHorizontalLabels(4); // only 4 because of the space
            }
        }
        graph.getGridLabelRenderer().setNumVerticalLabels(8);
        graph.setCursorMode(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // setChecked fires the switch listener only when the state changes, so when the watcher
        // calls this again it just restores the saved value.
        if (sharedPreferences.getBoolean("graphSwitch" + getItemSKU, false)) {
            graphSwitch.setChecked(true);
        } else {
            graphSwitch.setChecked(false);
        }

        // Truncated to int before the comparison, as in the switch listener, so both places choose
        // the same floor.
        int mini = (int) Math.min(series.getLowestValueY(), series2.getLowestValueY());

        // Zero is used as the floor when the switch is on or the lowest value is 10 or less. For
        // example, a lowest value of 8 gives 0, and 150 with the switch off gives 142.5.
        if ((mini <= 10) | graphSwitch.isChecked())
        {
            graph.getViewport().setMinY(0);
        }
        else
        {
            graph.getViewport().setMinY(mini - (mini * 0.05));
        }
        // Headroom is the highest value across both lines plus 5% of it truncated to a whole
        // number, e.g. 249.99 + (int) 12.4995 = 261.99.
        graph.getViewport().setMaxY(Math.max (series.getHighestValueY(),series2.getHighestValueY()) + ((int) (Math.max (series.getHighestValueY(),series2.getHighestValueY()) * 0.05)));
        graph.getViewport().setYAxisBoundsManual(true);

        // activate horizontal scrolling
        graph.getViewport().setScrollable(true);

        // activate vertical scrolling
        graph.getViewport().setScrollableY(true);

        // activate horizontal scaling
        graph.getViewport().setScalable(true);

        // activate vertical scaling
        graph.getViewport().setScalableY(true);

        // legend
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.BOTTOM);

    }

    /**
     * Fills the header from values saved under this SKU. Missing name and model show as empty
     * strings and a missing rating shows as 0. The price shown is the one in the last history
     * entry.
     */
    void setProductInfoFromNVM(String getSKU)
    {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        itemName = sharedPreferences.getString("itemName" + getSKU, "");
        Float getRating = sharedPreferences.getFloat("itemRating" + getSKU, 0);
        String getIcon = sharedPreferences.getString("itemImage" + getSKU, "");
        String getModelNumber = sharedPreferences.getString("itemModelNumber" + getSKU, "");

        // Also sets the shared skuPriceDate field, which AddPriceGraph and DrawGraph load again
        // later.
        skuPriceDate = getArrayList(getSKU);
        String lastPrice = "--";
        // When the list is null or empty, the exception is caught and the price stays "--".
        try
        {
            // get the last index of the saved price
            String eachItem = (String) skuPriceDate.get(skuPriceDate.size() - 1);
            int commaIndex = eachItem.lastIndexOf(",");
            lastPrice = eachItem.substring(commaIndex + 1);
        }
        catch (Exception e) {

        }
        ImageView icon = findViewById(R.id.iconItem);
        TextView title = findViewById(R.id.titleItem);
        TextView modelnumber = findViewById(R.id.model);
        TextView sku = findViewById(R.id.sku);
        TextView lowerPrice = findViewById(R.id.priceItem);
        RatingBar rating = findViewById(R.id.ratingBarItem);

        // Set Image to the View as background
        try
        {
            // Glide shows the photo drawable if the image fails to load. The catch only covers
            // exceptions thrown while the request is set up.
            Glide.with(this).load(getIcon).error(R.drawable.photo).into(icon);
        }
        catch(Exception e) {
            // Setting background using resource
            icon.setBackgroundResource(R.drawable.photo);
        }

        // Title
        title.setText(itemName);

        // Modelnumber
        modelnumber.setText("Model: "+getModelNumber);

        // SKU
        sku.setText("SKU: "+getSKU);

        // Updated Price at the bottom, or the placeholder if there is no price
        try {
            // A numeric price is shown with two decimals, e.g. "199.9" becomes "$199.90". Any
            // other text, including "--", is shown unchanged.
            lowerPrice.setText("$" + String.format(Locale.US, "%.2f", Double.parseDouble(lastPrice)));
        } catch (NumberFormatException e) {
            lowerPrice.setText(lastPrice);
        }

        // Rating (ranking)
        rating.setRating(getRating);


    }

    /**
     * Each edit saves the raw text, even when it is empty or not a number, and then redraws the
     * alert line. Text that cannot be parsed is plotted as 0.00, but the raw text is what the box
     * shows next time.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

            // Alert Price
            String alertPrice = priceAlertTxt.getText().toString();

            // Save the value for the current sequence
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();

            // Save the alert price for this SKU
            editor.putString("AlertPrice" + getItemSKU, alertPrice);
            editor.apply();

            //refresh the chart
            graph.removeSeries(series2);
            DrawGraph();

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    @Override
    public boolean onSupportNavigateUp() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!sharedPreferences.getBoolean("adFree", false)) {
            if(mInterstitialAd != null)
            {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            else {
                // Open Main Activity without showing the ad if it's not loaded
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The default back behaviour is never called. finish() closes the page after
        // MainNavigation is brought forward, just as on the up path.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!sharedPreferences.getBoolean("adFree", false)) {
            if(mInterstitialAd != null)
            {
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
            else {
                // Open Main Activity without showing the ad if it's not loaded
                Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), MainNavigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    // Get List fom Saved preferenes
    public ArrayList getArrayList(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == R.id.shareChartIcon) {
            final Vibrator vibrator;

            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(100);
                }
            }
            takeScreenShot();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the whole scroll content to a bitmap and writes it as a JPEG through MediaStore. It
     * then opens a share chooser with the image, the item name and the saved affiliate link, or a
     * generic home page when none is saved. Any failure is only printed.
     */
    private void takeScreenShot() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String Url = sharedPreferences.getString("itemAffiliateUrl" + getItemSKU, "https://www.bestbuy.com");

        // Only the name is kept, e.g. "<yyyyMMddHHmmss>_screenshot.jpg"; the directory part from
        // generateFilename is dropped, and MediaStore decides where the file goes.
        String filename = new File(generateFilename()).getName();

        ScrollView entireView = findViewById(R.id.scrollView);
        // Uses the scroll view's child size rather than the visible size, so content scrolled off
        // screen is captured too. Height is passed before width to match getBitmapFromView's
        // parameter order.
        Bitmap bitmap = getBitmapFromView(entireView, entireView.getChildAt(0).getHeight(),
                entireView.getChildAt(0).getWidth());

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // IS_PENDING = 1 hides the entry from other apps until the bytes are written and
                // the flag is cleared below.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                // IS_PENDING, RELATIVE_PATH and the primary volume exist only from Android Q. On
                // older versions the entry goes to the external volume's default location.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/PriceTracker/");
            }

            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                OutputStream outputStream = resolver.openOutputStream(uri);
                // Quality 100 is the maximum JPEG quality. The stream is closed before the pending
                // flag is cleared, so other apps see a complete file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // Lets the app chosen in the chooser read the MediaStore URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String subject = "Price Tracker for Best Buy";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                String textToShare = "Price Tracker for Best Buy \n" + itemName + "\n"  + Url
                        ;
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a full path under the public Pictures directory from a second-resolution timestamp in
     * the device locale. Two captures in the same second get the same name.
     */
    private String generateFilename()
    {
        // Generate a unique filename using timestamp
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String directoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "PriceWatchBestBuy/";
        return directoryPath + timestamp + "_screenshot.jpg";
    }

    /**
     * Builds a totalWidth x totalHeight ARGB_8888 bitmap and paints the view's background, or
     * plain white when it has none, so areas the view does not paint come out white in the JPEG.
     * The view is then drawn on top.
     */
    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {

        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

}
