/*
 * Background worker that refreshes each SKU on the saved watch list from the product API, keeps a
 * daily price history, sets the trend icon and posts price-drop notifications. doWork sends one
 * Volley request per SKU through a shared static queue and then blocks on a latch. Each response
 * or error runs a shared callback that decrements a static counter, and when the counter reaches
 * zero, onStopped cancels whatever is still pending and releases the latch. All results go into
 * default shared preferences under keys built from the SKU, which the list adapter and item page
 * read.
 */
package com.dalvatia.pricewatchbestbuy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class MyJobService extends Worker{

    /**
     * Requests added by jsonParse so that onStopped can cancel them; static, so it is shared by
     * every worker instance.
     */
    private static final List pendingRequestList = new ArrayList<Request>();
    /**
     * Number of responses still expected in the current run; doWork sets it and the shared
     * callback decrements it.
     */
    private static int jsonParseCounter;
    /** One queue serves every run, so its dispatcher threads are started once. */
    private static RequestQueue queue;
    /** Released by onStopped, when every response has arrived or the work is stopped. */
    private final CountDownLatch finished = new CountDownLatch(1);
    /**
     * SKUs loaded from preferences at the start of doWork.
     */
    ArrayList<String> watchListArray = new ArrayList<>();
    public MyJobService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // One callback is shared by all requests of this run; because it calls onStopped when the
        // count falls to zero, the last response to arrive ends the run.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Runs once per response, successful or failed.
                jsonParseCounter--;
                if (jsonParseCounter <= 0) {
                    // All finished, go ahead...
                     onStopped();
                }
            }
        };
        // A missing list lets the run succeed at once; otherwise the counter expects one callback
        // per SKU, and each SKU's list index doubles as its notification id.
        watchListArray = getArrayList(getApplicationContext(), "watchListSKU");
        if (watchListArray != null) {
            jsonParseCounter = watchListArray.size();
            for (int x = 0; x < watchListArray.size(); x++) {
                jsonParse(getApplicationContext(), watchListArray.get(x), x, runnable);
            }
            // The run ends only when the responses have been handled.
            if (!watchListArray.isEmpty()) {
                try {
                    // Blocks the worker thread until the latch is released; Volley delivers
                    // responses on the main thread, so they can arrive while this waits.
                    finished.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the run still reports success.
                    Thread.currentThread().interrupt();
                }
            }
        }
            // Indicate whether the task finished successfully with the Result
            return Result.success();
        }

    /**
     * Called both by the counter callback and by WorkManager when the work is stopped; Volley
     * delivers no callback for a cancelled request, and the countdown lets doWork return.
     */
    @Override
    public void onStopped(){
        // Cancel all volley requests
        Iterator iterator = pendingRequestList.iterator();
        while(iterator.hasNext()){
            ((Request)iterator.next()).cancel();
        }
        pendingRequestList.clear();
        finished.countDown();
    }

    static void jsonParse(final Context context, final String sku,
                          final int notificationId, final Runnable responseCounter ) {
        // Built from whatever context the first call passes; doWork passes the application
        // context.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // The base host can be replaced through the productApiBase system property.
        String url = System.getProperty("productApiBase", "https://api.bestbuy.com") + "/v1/products/" +
                sku + ".json?IPID=YOUR_IPID&apiKey=YOUR_API_KEY";

        JsonObjectRequest request = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // name and salePrice are required: if either is missing, getString throws, and
                    // the outer catch skips every write below, though the counter still runs.
                    String name = response.getString("name");
                    String salePrice = response.getString("salePrice");
                    // Optional fields take the defaults that adding an item uses.
                    String image = response.optString("image", " ");
                    String modelNumber = response.optString("modelNumber", "N/A");
                    float customerReviewAverage = (float) response.optDouble("customerReviewAverage", 5.0);
                    String affiliateUrl = response.optString("affiliateUrl");
                    String affiliateAddToCartUrl = response.optString("affiliateAddToCartUrl");


                    // Caches item details per SKU for the list and item page; both address keys
                    // receive the same product-page address built from the SKU.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    preferences.edit().putString("itemModelNumber" + sku, modelNumber).apply();
                    preferences.edit().putString("itemName" + sku, name).apply();
                    preferences.edit().putFloat("itemRating" + sku, customerReviewAverage).apply();
                    preferences.edit().putString("itemImage" + sku, image).apply();
                    preferences.edit().putString("itemAffiliateUrl" + sku,
                            "https://www.bestbuy.com/site/" + sku + ".p?skuId=" + sku).apply();
                    preferences.edit().putString("itemAffiliateAddCartUrl" + sku,
                            "https://www.bestbuy.com/site/" + sku + ".p?skuId=" + sku).apply();

                    // The price history is stored under the bare SKU as date,price strings, newest
                    // last.
                    ArrayList<String> priceArray = getArrayList(context, sku);

                    String lastDate = "";
                    String secondLastDate = "";
                    String priceWithDate = "";
                    String secondPriceWithDate = "";
                    double lastPrice = 0.0;
                    String priceValue;
                    double secondLastPrice = 0.0;

                    // Reads the newest entry: its first ten characters are the dd/MM/yyyy date and
                    // the text after the last comma is the price; a price that does not parse
                    // stays 0.0.
                    if (priceArray != null) {
                        priceWithDate = priceArray.get(priceArray.size() - 1);
                        lastDate = priceWithDate.substring(0, Math.min(priceWithDate.length(), 10));
                        priceValue = priceWithDate.substring(priceWithDate.lastIndexOf(",") + 1);
                        try {
                            lastPrice = Double.parseDouble(priceValue);
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (priceArray != null) {
                        // The second-newest price is read only when there are two or more entries;
                        // otherwise it stays 0.0, and no positive price is below that.
                        if (priceArray.size() >= 2) {
                            secondPriceWithDate = priceArray.get(priceArray.size() - 2);
                            secondLastDate = secondPriceWithDate.substring(0, Math.min(secondPriceWithDate.length(), 10));
                            priceValue = secondPriceWithDate.substring(secondPriceWithDate.lastIndexOf(",") + 1);
                            try {
                                secondLastPrice = Double.parseDouble(priceValue);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    double currentPrice;
                    try {
                        // A sale price that does not parse counts as 0.
                        currentPrice = Double.parseDouble(salePrice);
                    } catch (NumberFormatException e) {
                        currentPrice = 0;
                    }

                    // The default alert threshold is 5% under the current price, rounded down: a
                    // price of 200 gives 190, stored as the string 190.0.
                    double defaultAlertPrice = currentPrice - (0.05 * currentPrice);

                    double alertPrice;
                    String alertPriceString = preferences.getString("AlertPrice" + sku,
                            Double.toString(Math.floor(defaultAlertPrice)));
                    // Writing back the value just read saves the default on the first run, so
                    // later runs keep that threshold even after the price changes.
                    preferences.edit().putString("AlertPrice" + sku, alertPriceString).apply();
                    try {
                        alertPrice = Double.parseDouble(alertPriceString);
                    } catch (NumberFormatException e) {
                        alertPrice = 0;
                    }

                    // A change of 0.1 or less leaves the stored icon as it was. Example: last
                    // 199.99 and now 189.99 sets the down arrow; with no history, no icon is
                    // written and the adapter shows none.
                    if (priceArray != null) {

                        if (currentPrice + 0.1 < lastPrice) {
                            preferences.edit().putString("PriceUpDownIcon" + sku, "PriceDownArrow").apply();
                        } else if (currentPrice > lastPrice + 0.1) {
                            preferences.edit().putString("PriceUpDownIcon" + sku, "PriceUpArrow").apply();
                        }
                    }

                    // Plain reduction notice: the price fell below one of the two previous prices
                    // but is still above the alert threshold; the per-SKU switch is on by default.
                    if (preferences.getBoolean("ReducedPriceNotificationSwitch" + sku, true) && currentPrice > alertPrice
                            && (currentPrice < secondLastPrice || currentPrice < lastPrice)) {
                        final Intent notificationIntent = new Intent(context, ItemPage.class);
                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The request code is the list index, so each position has one pending
                        // intent, and FLAG_UPDATE_CURRENT replaces its SKU extra.
                        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // The notification is built only once Glide delivers the product image as
                        // a bitmap; if the load fails, onResourceReady is not called and nothing
                        // is shown.
                        Glide.with(context).asBitmap().
                                load(image).
                                into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // The channel id is per SKU; on versions before O the id
                                        // is ignored and priority is set on the notification
                                        // itself.
                                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CH_ID" + sku);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notificationBuilder
                                                    .setContentIntent(contentIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.homedepotlogo)
                                                    .setLargeIcon(resource)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(name)
                                                    .setContentText("Price Reduced to " + "$" + salePrice);
                                        } else {
                                            notificationBuilder
                                                    .setContentIntent(contentIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.homedepotlogo)
                                                    .setLargeIcon(resource)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(name)
                                                    .setContentText("Price Reduced to " + "$" + salePrice);
                                        }

                                        NotificationManager notificationManager = (NotificationManager)
                                                context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        // Creating the channel again for an id that already exists
                                        // keeps the importance the user has set for it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel
                                                    ("CH_ID" + sku, "Price Tracker Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setDescription("Price Tracker for Best Buy Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        // Notifying with the list index replaces any earlier
                                        // notification for the same position.
                                        notificationManager.notify(notificationId, notificationBuilder.build());

                                    }
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }


                    // Alert notice: the price is at or under the threshold and below one of the
                    // two previous prices. Since the reduction notice needs the price strictly
                    // above the threshold, at most one of the two fires per response. Example:
                    // threshold 190, last price 199.99 and now 185 fires this one.
                    if (preferences.getBoolean("AlertNotificationSwitch" + sku, true) && currentPrice <= alertPrice
                            && (currentPrice < secondLastPrice || currentPrice < lastPrice)) {
                        final Intent notificationIntent = new Intent(context, ItemPage.class);
                        notificationIntent.putExtra("SelectedItemPageSKU", sku);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        Glide.with(context).asBitmap().
                                load(image).
                                into(new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "CH_ID" + sku);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            notificationBuilder
                                                    .setContentIntent(contentIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.homedepotlogo)
                                                    .setLargeIcon(resource)
                                                    .setPriority(NotificationManager.IMPORTANCE_HIGH)
                                                    .setContentTitle(name)
                                                    .setContentText("Price Alert! Price Reduced to " + "$" + salePrice);
                                        } else {
                                            notificationBuilder
                                                    .setContentIntent(contentIntent)
                                                    .setAutoCancel(true)
                                                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                                    .setSmallIcon(R.drawable.homedepotlogo)
                                                    .setLargeIcon(resource)
                                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                                    .setContentTitle(name)
                                                    .setContentText("Price Alert! Price Reduced to " + "$" + salePrice);
                                        }

                                        NotificationManager notificationManager = (NotificationManager)
                                                context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel
                                                    ("CH_ID" + sku, "Price Tracker Notify", NotificationManager.IMPORTANCE_HIGH);
                                            notificationChannel.setDescription("Price Tracker for Best Buy Price Alert Notification");
                                            notificationChannel.enableLights(true);
                                            notificationChannel.enableVibration(false);
                                            notificationManager.createNotificationChannel(notificationChannel);
                                        }

                                        notificationManager.notify(notificationId, notificationBuilder.build());
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    }

                    // Today's date in the same dd/MM/yyyy form as the first ten characters of each
                    // history entry, so the same-day comparison lines up.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    String currentDate = dateFormat.format(new Date());


                    // Keeps at most one entry per day: a second run on the same date overwrites
                    // today's entry, the first response for a SKU starts its history, and a run on
                    // any other day appends.
                    if (lastDate.equals(currentDate) & priceArray != null) {
                        priceArray.set(priceArray.size() - 1, currentDate + "," + salePrice);
                        saveArrayList(context, priceArray, sku);
                    } else if (priceArray == null) {
                        priceArray = new ArrayList<>();
                        priceArray.add(currentDate + "," + salePrice);
                        saveArrayList(context, priceArray, sku);
                    } else {
                        priceArray.add(currentDate + "," + salePrice);
                        saveArrayList(context, priceArray, sku);
                    }

                } catch (Exception e) {
                    // Any exception while parsing or storing is logged, and the rest of this
                    // response is dropped.
                    e.printStackTrace();
                }
                // Runs whether or not processing succeeded, so a bad response cannot keep doWork
                // waiting.
                responseCounter.run();
                pendingRequestList.remove(this);
            }

        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Errors arrive once the retry policy gives up, and they count toward
                        // completion as well.
                        responseCounter.run();
                    }
                });

        // 20-second initial timeout with two retries; the backoff multiplier of 1 doubles the
        // timeout on each retry, so the attempts wait 20, 40 and 80 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1));
// Add the request to the RequestQueue.
        queue.add(request);
        // Tracked so that onStopped can cancel it.
        pendingRequestList.add(request);
    }

    /**
     * Stores the list as a JSON array string under key; apply writes to disk asynchronously.
     */
    public static void saveArrayList(Context context, ArrayList list, String key){
        SharedPreferences prefs  = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads back a list written by saveArrayList; an absent key yields null, which doWork and the
     * response handler both check for.
     */
    public static ArrayList getArrayList(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
