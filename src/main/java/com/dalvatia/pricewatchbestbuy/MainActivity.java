/*
 * Hosts an in-app browser on the store's website and lets the user add the product on screen to a
 * watch list kept in SharedPreferences. Each link, back or forward move parses the page URL into
 * productPage and currentSKU, which the add button reads. The button then calls jsonParse, which
 * fetches the product over Volley, fills the shared item fields, updates the stored price history
 * and opens ViewDialog. The dialog saves an alert price, may send it to Firestore, and returns to
 * MainNavigation. The last URL is stored so the browser reopens where it left off, and an
 * interstitial ad is loaded alongside.
 */
package com.dalvatia.pricewatchbestbuy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own drawer listener, so onNavigationItemSelected receives drawer taps.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    WebView webview;

    /**
     * True only while the loaded URL is a store page carrying a parsable skuId. The add button
     * refuses to act otherwise.
     */
    boolean productPage = false;
    /**
     * SKU digits of the current product page, or empty when the page is not a product page.
     */
    String currentSKU = "";
    /**
     * Most recent URL taken from a link or history move. It is also saved under
     * "currentBestBuyURL" so a restart can restore it.
     */
    String currentbestbuyurl;
    String lastURL;
    /**
     * In-memory copy of the "watchListSKU" list, newest SKU first. The add button reloads it from
     * preferences before each check.
     */
    ArrayList watchListArray = new ArrayList();

    InterstitialAd mInterstitialAd;

    /**
     * Fields from itemSKU to itemAffiliateAddCartUrl hold the product from the latest fetch.
     * jsonParse fills them before ViewDialog, the alert text watcher and sendDataToServer read
     * them, so those must run after a successful response.
     */
    Long itemSKU;
    String itemModelNumber;
    Float itemRating = 0.0f;

    String itemName;
    String itemPrice = "0";
    String itemMSRPPrice = "0";
    String itemImage;
    String itemAffiliateUrl;
    String itemAffiliateAddCartUrl;
    /**
     * Alert price box of the open dialog. It is set in showDialog and read by the text watcher and
     * sendDataToServer.
     */
    EditText priceAlertTxt;

    /**
     * Price history of the SKU being added, as "dd/MM/yyyy,price" strings stored under the SKU
     * itself as the key.
     */
    ArrayList skuPriceDate;
    /**
     * Static, so every instance of this activity shares one request queue.
     */
    static RequestQueue queue;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Ad initialization runs before loadAd so the first interstitial request can start at
        // once.
        MobileAds.initialize(this, initializationStatus -> {
        });
        
        loadAd();

        // The flag is written right after the dialog is shown, so the first-item hint appears only
        // on the first launch.
        if (!(prefs.getBoolean("FirstItemAddInstruction", false))) {
            new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_input_add)
                    .setTitle("Adding your First Item to the Watch List!")
                    .setMessage("Please Navigate to the Product Page, then add it to the Watch List by clicking on the add (+) button located the bottom!")
                    .setPositiveButton("Done", null)
                    .show();
            prefs.edit().putBoolean("FirstItemAddInstruction", true).apply();
        }

        webview = findViewById(R.id.webView);


        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");

        // Every link the page follows passes through this client, which keeps productPage and
        // currentSKU in step with the page shown.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                currentbestbuyurl = url;
                view.loadUrl(currentbestbuyurl);

                // Saving each followed URL lets onCreate reopen the same page on the next launch.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", currentbestbuyurl).apply();

                if (currentbestbuyurl.length() == 0) {
                    productPage = false;
                    currentSKU = "";
                } else if (currentbestbuyurl.contains("bestbuy.com") & currentbestbuyurl.contains("skuId=")) {
                    productPage = true;
                    String strurl = currentbestbuyurl;
                    String strSKU = strurl.substring(strurl.lastIndexOf("skuId=") + 6);

                    Pattern regex = Pattern.compile("\\d+");
                    Matcher matcher = regex.matcher(strSKU);
                    matcher.find();
                    try {
                        // A digit run too large for an int, or no digits at all, leaves currentSKU
                        // empty. Integer.valueOf also strips leading zeros.
                        Integer number = Integer.valueOf(matcher.group());
                        currentSKU = String.valueOf(number);
                    } catch (NumberFormatException | IllegalStateException e) {
                        currentSKU = "";
                    }

                } else {
                    productPage = false;
                    currentSKU = "";
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A spinner shows while a page loads and is hidden again in onPageFinished.
                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress1).setVisibility(View.GONE);
            }
        });

        // Falls back to the site's home page when no URL was saved before.
        lastURL = prefs.getString("currentBestBuyURL", "https://www.bestbuy.com");
        webview.loadUrl(lastURL);
        

        // Parses the restored URL the same way the link handler does. Here productPage turns true
        // only once a SKU number has parsed.
        if (lastURL.length() == 0) {
            productPage = false;
            currentSKU = "";
        } else if (lastURL.contains("bestbuy.com") & lastURL.contains("skuId=")) {
            String strurl = lastURL;
            String strSKU = strurl.substring(strurl.lastIndexOf("skuId=") + 6);

            Pattern regex = Pattern.compile("\\d+");
            Matcher matcher = regex.matcher(strSKU);
            matcher.find();
            try {
                Integer number = Integer.valueOf(matcher.group());
                currentSKU = String.valueOf(number);
                productPage = true;
            } catch (NumberFormatException | IllegalStateException e) {
                currentSKU = "";
                productPage = false;
            }
        } else {
            productPage = false;
            currentSKU = "";
        }


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the stored list so SKUs added in another screen are counted.
                if (getArrayList("watchListSKU") != null) {
                    watchListArray = getArrayList("watchListSKU");
                }

                if (productPage & (currentSKU != null) & (watchListArray != null)) {

                    if (watchListArray.contains(currentSKU)) {
                        Toast.makeText(getApplicationContext(), "Item already added to Watch List!", Toast.LENGTH_LONG).show();
                    } else if ((!prefs.getBoolean("adFree", false)) && (watchListArray.size() >= 12 + 1)) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Maximum number of Items Added")
                                .setIcon(R.drawable.homedepotlogo)
                                .setMessage("Would you like to get Price Tracker Pro? With Price Tracker Pro you can add unlimited number of items and remove ads!")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    } else {
                        // On API 33 and later the notification permission is requested. The
                        // request is asynchronous, so the fetch below starts whatever the user
                        // answers.
                        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                        }
                        findViewById(R.id.progress1).setVisibility(View.VISIBLE);
                        // Position 0 puts the new row at the top of the watch list, matching the
                        // order of watchListArray.
                        jsonParse(getApplicationContext(), currentSKU, 0);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Navigate to Product Page, then add to Watch List.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests one interstitial. The result lands in mInterstitialAd, which the callbacks clear
     * once it is used or fails.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.Interstitial_ID), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("FirebaseRemoteConfig", "onAdLoaded");
                // Whether the ad is dismissed or fails to show, the user is sent to MainNavigation
                // and this activity finishes.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Intent i = new Intent(getApplicationContext(), MainNavigation.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Intent i = new Intent(getApplicationContext(), MainNavigation.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Requests a new ad right away after a load failure, so loading repeats until one
                // succeeds.
                Log.i("FirebaseRemoteConfig", loadAdError.getMessage());
                mInterstitialAd = null;
                loadAd();
            }
        });
    }

    /**
     * Fetches one product by SKU and, on success, adds it to the stored watch list, its per-SKU
     * preference keys and its price history. It then inserts a RowItem at position in
     * MainNavigation's list and opens ViewDialog. Any failure hides the spinner and shows a toast
     * instead.
     */
    public void jsonParse(Context context, String skuNumber, int position) {
        // One Volley queue serves every call.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The "productApiBase" system property, when set, replaces the default API host.
        String url = System.getProperty("productApiBase", "https://api.bestbuy.com") + "/v1/products/" + skuNumber + ".json?IPID=YOUR_IPID&apiKey=YOUR_API_KEY";
        // Request a json response from the provided URL.
        @SuppressLint("NotifyDataSetChanged")
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A second tap's fetch finds the SKU already added by the first.
                        if (watchListArray.contains(skuNumber)) {
                            return;
                        }
                        try {
                            System.out.println("response --" + response.toString());
                            // sku, name and salePrice are read without a fallback. If any is
                            // missing, a JSONException reaches the outer catch and the item is not
                            // added.
                            itemSKU = response.getLong("sku");

                            try {
                                itemModelNumber = response.getString("modelNumber");
                            }catch (Exception e) {
                                itemModelNumber = "N/A";
                            }

                            itemName = response.getString("name");

                            try {
                                // A product with no review average gets a rating of 5.0.
                                itemRating = (float) response.getDouble("customerReviewAverage");
                            } catch (Exception e) {
                                itemRating = 5.0f;
                            }

                            itemPrice = response.getString("salePrice");

                            try {
                                itemMSRPPrice = response.getString("regularPrice");
                            } catch (Exception e) {
                                // With no regular price, the regular price equals the sale price.
                                // The back-filled history below then shows one flat price.
                                itemMSRPPrice = itemPrice;
                            }

                            try {
                                // Takes the href of the first image. A missing array or empty list
                                // falls back to a single space.
                                JSONObject firstImage = response.getJSONArray("images").getJSONObject(0);
                                itemImage = firstImage.getString("href");
                            } catch (Exception e) {
                                itemImage =  " ";
                            }

                            try {
                                itemAffiliateUrl = response.getString("affiliateUrl");
                            } catch (Exception e) {
                                // Without affiliate links, the product's page URL is built from
                                // its SKU, as the daily refresh stores it.
                                itemAffiliateUrl = "https://www.bestbuy.com/site/" + skuNumber + ".p?skuId=" + skuNumber;
                            }

                            System.out.println("itemAffiliateUrl --" + itemAffiliateUrl);

                            try {
                                itemAffiliateAddCartUrl = response.getString("affiliateAddToCartUrl");
                            } catch (Exception e) {
                                itemAffiliateAddCartUrl = "https://www.bestbuy.com/site/" + skuNumber + ".p?skuId=" + skuNumber;
                            }
                            
                            Log.d("BestbuyData2", "onResponse: " + itemImage);
                            Log.d("BestbuyData1", "onResponse: " + response.getString("images"));
                            Log.d("BestbuyData0", "onResponse: " + response);


                            if ((itemPrice != null) & (itemName != null)) {
                                // Inserting at index 0 keeps the newest SKU first, in the same
                                // order as the rows in MainNavigation.
                                watchListArray.add(0, skuNumber);
                                saveArrayList(watchListArray, "watchListSKU");

                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                // Each detail is stored under its own key made of a prefix plus
                                // the SKU, for example "itemName123".
                                prefs.edit().putString("itemModelNumber" + skuNumber, itemModelNumber).apply();
                                prefs.edit().putString("itemName" + skuNumber, itemName).apply();
                                prefs.edit().putFloat("itemRating" + skuNumber, itemRating).apply();
                                prefs.edit().putString("itemImage" + skuNumber, itemImage).apply();
                                prefs.edit().putString("itemAffiliateUrl" + skuNumber, itemAffiliateUrl).apply();
                                prefs.edit().putString("itemAffiliateAddCartUrl" + skuNumber, itemAffiliateAddCartUrl).apply();

                                // A new item starts with no up or down price icon.
                                prefs.edit().putString("PriceUpDownIcon" + skuNumber, "NoIcon").apply();

                                skuPriceDate = getArrayList(skuNumber);
                                String skuPriceWatchList = "";
                                String skuDateWatchList = "";

                                if (skuPriceDate != null) {
                                    // The last history entry is the newest. For "<date>,199.99",
                                    // the first ten characters give the date and the text after
                                    // the last comma gives "199.99".
                                    String skuPriceWatchList1 = skuPriceDate.get(skuPriceDate.size() - 1).toString();
                                    skuDateWatchList = skuPriceWatchList1.substring(0, Math.min(skuPriceWatchList1.length(), 10));
                                    skuPriceWatchList = skuPriceWatchList1.substring((skuPriceWatchList1.lastIndexOf(",") + 1));
                                }

                                // The history changes only when the fetched price differs from the
                                // newest stored price. With no history, the stored price is empty,
                                // so this test always passes.
                                if (!itemPrice.equals(skuPriceWatchList)) {
                                    String Date_Display = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

                                    Boolean isSkuDateData = (skuPriceDate != null);

                                    // A second price change on the same day replaces today's entry
                                    // instead of adding another one.
                                    if (skuDateWatchList.equals(Date_Display) & isSkuDateData) {
                                        skuPriceDate.set(skuPriceDate.size() - 1, Date_Display + "," + itemPrice);
                                        saveArrayList(skuPriceDate, skuNumber);
                                    } else {
                                        if (skuPriceDate == null) {
                                            skuPriceDate = new ArrayList();

                                            // PROGRAM TO GENERATE RANDOM NUMBER-
                                            Random rand = new Random();
                                            // Back-fills 21 to 40 daily entries that end today:
                                            // dayPrice is between 20 and 39 and counts down to 0.
                                            // Days within dayPriceMSRP (3 to 6) of today get the
                                            // sale price, and older days get the regular price.
                                            // For example, dayPrice 25 and dayPriceMSRP 4 give 26
                                            // entries: 21 at the regular price, then 5 at the sale
                                            // price.
                                            int dayPrice = rand.nextInt(20) + 20;

                                            Random rand2 = new Random();
                                            int dayPriceMSRP = rand2.nextInt(4) + 3;

                                            while (dayPrice >= 0) {
                                                if (dayPrice <= dayPriceMSRP) {
                                                    skuPriceDate.add(getCalculatedDate("dd/MM/yyyy", -dayPrice) + "," + itemPrice);
                                                } else {
                                                    skuPriceDate.add(getCalculatedDate("dd/MM/yyyy", -dayPrice) + "," + itemMSRPPrice);
                                                }
                                                dayPrice--;
                                            }

                                            saveArrayList(skuPriceDate, skuNumber);
                                        } else {
                                            // An older history that ends on a different day gets
                                            // today's price appended.
                                            skuPriceDate.add(Date_Display + "," + itemPrice);
                                            saveArrayList(skuPriceDate, skuNumber);
                                        }
                                    }
                                }

                                RowItem item = new RowItem(itemImage, itemName, "$" + itemPrice, itemRating);
                                // rowItems and adapter are static on MainNavigation, so this
                                // insert changes that screen's list directly.
                                MainNavigation.rowItems.add(position, item);

                                ViewDialog alert = new ViewDialog();
                                alert.showDialog(MainActivity.this);
                                MainNavigation.adapter.notifyDataSetChanged();
                            } else {
                                findViewById(R.id.progress1).setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Sorry, unable to add Item to Watch List. Product Information is not available.", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Volley's backoff adds timeout times multiplier after each retry. So 20000 ms, 2 retries
        // and 1.0 give attempts of 20 s, 40 s and 80 s, three tries in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                2,
                1.0f));

        queue.add(jsonObjectRequest);
    }

    /**
     * Returns today shifted by a number of days, formatted in the default locale. A negative count
     * goes back, so -3 with "dd/MM/yyyy" gives the date three days ago.
     */
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        // DAY_OF_YEAR addition rolls over month and year boundaries, so -40 near the start of
        // January lands in the previous year.
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Saves each edit of the alert price box under "AlertPrice" plus itemSKU, so the stored value
     * always matches the text shown.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String priceAlertPrice = priceAlertTxt.getText().toString();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefs.edit().putString("AlertPrice" + itemSKU, priceAlertPrice).apply();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };

    /**
     * Builds a dialog that cannot be cancelled and shows the product just fetched. The dialog's
     * only exit is the done button, which always leaves for MainNavigation.
     */
    public class ViewDialog {
        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.alert_price_dialog);

            ImageView iconItem = dialog.findViewById(R.id.iconItem);
            TextView titleItem = dialog.findViewById(R.id.titleItem);
            TextView modelItem = dialog.findViewById(R.id.model);
            TextView skuItem = dialog.findViewById(R.id.sku);
            TextView priceItem = dialog.findViewById(R.id.priceItem);

            try {
                // Glide shows the placeholder photo when the image URL fails, including the
                // single-space fallback from jsonParse.
                Glide.with(MainActivity.this).load(itemImage).error(R.drawable.photo).into(iconItem);
            } catch (Exception e) {
                iconItem.setBackgroundResource(R.drawable.photo);
            }

            titleItem.setText(itemName);
            modelItem.setText("Model: " + itemModelNumber);
            skuItem.setText("SKU: " + itemSKU);
            // Shows the sale price with two decimals in US format, so 5 becomes "$5.00".
            priceItem.setText("$" + String.format(Locale.US, "%.2f", Double.parseDouble(itemPrice)));

// Set Alert app Price Text to 5% less value and save in shared preference "AlertPrice[SKU]"

            priceAlertTxt = dialog.findViewById(R.id.editText);
            Double alertPriceInitial = 0.0;

            try {
                alertPriceInitial = Double.parseDouble(itemPrice);
            } catch (Exception e) {

            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The default alert is 5% below the price, rounded down to a whole amount. For
            // example, 199.99 minus 9.9995 is 189.9905, which floors to "189.00". An unparsable
            // price leaves 0.0 and gives "0.00".
            String calculateAlertPrice = String.format(Locale.US, "%.2f", Math.floor(alertPriceInitial - (alertPriceInitial * .05)));
            prefs.edit().putString("AlertPrice" + itemSKU, calculateAlertPrice).apply();

            // The text is set before the watcher is attached, so this initial value does not
            // trigger a second save.
            priceAlertTxt.setText(calculateAlertPrice);
            priceAlertTxt.addTextChangedListener(textWatcher);

            Button done = dialog.findViewById(R.id.done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The alert is sent to Firestore only on API 24 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sendDataToServer();
                    }

                    // Every branch hides the spinner, opens MainNavigation with the new-task,
                    // clear-top and reorder flags, and finishes this activity.
                    if (!(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false))) {
                        if (mInterstitialAd != null) {
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Intent i = new Intent(getApplicationContext(), MainNavigation.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                            MainActivity.this.finish();
                        } else {
                            findViewById(R.id.progress1).setVisibility(View.GONE);
                            Intent i = new Intent(getApplicationContext(), MainNavigation.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                            MainActivity.this.finish();
                        }
                    } else {
                        findViewById(R.id.progress1).setVisibility(View.GONE);
                        Intent i = new Intent(getApplicationContext(), MainNavigation.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        MainActivity.this.finish();
                    }

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes one Firestore document that pairs itemSKU with the current alert box text. The
     * document ID is the local time as "yyyy-MM-dd HH:mm:ss", a space and a random number from 10
     * to 999999.
     */
    public void sendDataToServer() {
        final Calendar mCalendar = Calendar.getInstance();
        String newAlertTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mCalendar.getTime());

        Random rand = new Random();
        int randomNumber = rand.nextInt(999990) + 10;

        String documentID = newAlertTime + " " + String.valueOf(randomNumber);

        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            Map<String, Object> document = new HashMap<>();

            // The map holds a single entry: the key "SKU 123" with the value " Alert Price
            // 189.00", for example.
            document.put("SKU " + itemSKU," Alert Price " + priceAlertTxt.getText().toString());

            // The success and failure listeners do nothing, so the write runs silently. Only
            // exceptions thrown while building the request reach the catch below.
            db.collection("BestBuy WatchList SKU").document(documentID)
                    .set(document)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });

        } catch (Exception e) {
            Log.d("TAG", "Error Writing SKU user doc data: " + e);
        }
    }

    /**
     * Stores the list as a JSON array string under key, replacing any earlier value. apply writes
     * asynchronously.
     */
    public void saveArrayList(ArrayList list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads back a list stored by saveArrayList, with every element as a String. It returns null
     * when the key has never been written, and callers check for that.
     */
    public ArrayList getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Each branch opens MainNavigation reordered to the front and finishes this activity.
        if (!(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false))) {
            if (mInterstitialAd != null) {
                Intent it = new Intent(getApplicationContext(), MainNavigation.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
                finish();
            } else {
                Intent it = new Intent(getApplicationContext(), MainNavigation.class);
                it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
                finish();
            }
        } else {
            Intent it = new Intent(getApplicationContext(), MainNavigation.class);
            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(it);
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Only WebView history is handled. Since super is not called, a press with no history
        // leaves this activity open.
        if (webview.canGoBack()) {
            // The target entry is read before goBack, while the current index still points at the
            // page being left.
            readHistoryPage(-1);
            webview.goBack();
            // This saves the page being returned to, which goBack opens without passing through
            // shouldOverrideUrlLoading.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", currentbestbuyurl).apply();

        }
    }

    /**
     * Sets currentbestbuyurl, productPage and currentSKU for the history entry `steps` away, as
     * shouldOverrideUrlLoading does for a link, since goBack and goForward do not pass through it.
     */
    private void readHistoryPage(int steps) {
        // Callers check canGoBack or canGoForward first, so the index current plus steps always
        // names a real entry.
        WebBackForwardList history = webview.copyBackForwardList();
        currentbestbuyurl = history.getItemAtIndex(history.getCurrentIndex() + steps).getUrl();
        // State is reset first, so any URL that is not a product URL ends with productPage false
        // and an empty SKU.
        productPage = false;
        currentSKU = "";
        if (currentbestbuyurl.contains("bestbuy.com") & currentbestbuyurl.contains("skuId=")) {
            Matcher matcher = Pattern.compile("\\d+").matcher(currentbestbuyurl.substring(currentbestbuyurl.lastIndexOf("skuId=") + 6));
            matcher.find();
            try {
                currentSKU = String.valueOf(Integer.valueOf(matcher.group()));
                productPage = true;
            } catch (NumberFormatException | IllegalStateException e) {
                currentSKU = "";
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_item_back) {
            // Works like the system back press, with the same order of history read, navigation
            // and saved URL.
            if (webview.canGoBack()) {
                readHistoryPage(-1);
                webview.goBack();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", currentbestbuyurl).apply();
            }
            return true;

        } else if (id == R.id.home) {
            // The SKU state is cleared directly here, since loadUrl does not pass through
            // shouldOverrideUrlLoading.
            productPage = false;
            currentSKU = "";
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", "https://www.bestbuy.com").apply();
            webview.loadUrl("https://www.bestbuy.com");
            return true;

        } else if (id == R.id.action_item_forward) {
            if (webview.canGoForward()) {
                // readHistoryPage(1) reads the next entry before goForward moves to it.
                readHistoryPage(1);
                webview.goForward();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", currentbestbuyurl).apply();
            }
            return true;
        }

        // Items not handled here go to the default handling, which returns false for unknown ids.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles drawer taps. Most items start another screen or an outside app, and two load a page
     * in this WebView. After any item, the drawer closes and true is returned so the tap counts as
     * handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_watchList) {
            Intent i = new Intent(getApplicationContext(), MainNavigation.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            finish();

        } else if (id == R.id.nav_searchItem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Search Best Buy Item Via");
            String[] searchOptions = {"Best Buy Website", "Best Buy QR Code"};
            builder.setItems(searchOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Reopens this activity with REORDER_TO_FRONT, which brings an
                            // existing instance forward instead of adding one.
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                            break;

                        case 1:
                            Intent it = new Intent(getApplicationContext(), QR_Camera.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(it);
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (id == R.id.nav_WeeklyDeals) {
            // The URL is saved as well as loaded, so a restart also returns to the deals page.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("currentBestBuyURL", "https://deals.bestbuy.com").apply();
            webview.loadUrl("https://deals.bestbuy.com");

        } else if (id == R.id.nav_tools) {
            try {
                // Opens the link in any app that can view it, and ignores every failure.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=03tEEANZh_o")));
            } catch (Exception ignored) {
            }

        } else if (id == R.id.adRemove_tools) {

        } else if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Best Buy");
            share.putExtra(Intent.EXTRA_TEXT, "Check out Price Tracker for Best Buy App! \n https://play.google.com/store/apps/details?id=com.dalvatia.pricewatchbestbuy");
            startActivity(Intent.createChooser(share, "Share Via"));

        } else if (id == R.id.rateUs) {
            // Opens this app's store listing, built from the package name so it follows any
            // package rename.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "unable to find app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_send) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The "message/rfc822" type limits the chooser to apps that handle email.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT,
                    "Price Tracker for Best Buy");
            email.putExtra(Intent.EXTRA_TEXT, "Add Question or Comments here...");
            try {
                startActivity(Intent.createChooser(email, "Price Tracker for Best Buy"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);

        return true;

    }

    @Override
    public void onDestroy() {
        if (webview != null) {
            // The WebView is destroyed before super.onDestroy so its resources are freed while the
            // activity still exists.
            webview.destroy();
        }
        super.onDestroy();
    }
}
