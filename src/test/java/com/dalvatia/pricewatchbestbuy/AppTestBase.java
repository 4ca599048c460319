/*
 * Sets up each Robolectric test with three things: a test WorkManager backed by one background
 * thread, default SharedPreferences, and a local product API server. The server serves a temporary
 * JSON catalogue, and its base URL is published through the productApiBase system property.
 * Helpers write catalogue entries, save items and the watch list in their stored shapes, pump the
 * main looper until a condition holds, and read the next started activity. The catalogue starts as
 * an empty array, so a test calls serve before the code under test queries the API.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.dalvatia.pricewatchbestbuy.stubs.ProductApiServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Shared set-up: the test WorkManager, saved watch-list items and the local product API. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Used as the image in both served products and saved items, so both paths carry the same
     * image value.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    Application app;
    SharedPreferences prefs;
    ProductApiServer api;
    Path catalogue;
    /**
     * stopApi stops this with shutdownNow, which interrupts any worker still running when a test
     * ends.
     */
    ExecutorService workers;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Workers run off the main thread, as on a device, since a run waits for replies that
        // arrive on the main looper.
        workers = Executors.newSingleThreadExecutor();
        // PRESERVE_EXECUTORS keeps the supplied executor instead of swapping in a synchronous one,
        // so enqueued work really runs on the worker thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(workers).build(),
                WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        catalogue = Files.createTempFile("catalogue", ".json");
        // An empty catalogue is what unknownProductIsRefused relies on.
        Files.writeString(catalogue, "[]");
        api = ProductApiServer.start(catalogue);
        // Set per test, because each started server gets its own base URL.
        System.setProperty("productApiBase", api.baseUrl());
    }

    @After
    public void stopApi() {
        api.stop();
        workers.shutdownNow();
    }

    /** Writes the catalogue that the local product API serves. */
    void serve(String... products) throws Exception {
        // Replaces the whole file, so each call defines the complete catalogue; with no arguments
        // it writes [].
        Files.writeString(catalogue, "[" + String.join(",", products) + "]");
    }

    static String product(String sku, String name, String salePrice) {
        // sku and salePrice are written unquoted, so they must be numeric text such as "6505727"
        // and "199.99". The model number is "M-" plus the SKU, the same as saveItem stores.
        return "{\"sku\":" + sku + ",\"name\":\"" + name + "\",\"modelNumber\":\"M-" + sku + "\",\"salePrice\":" + salePrice
                + ",\"regularPrice\":" + salePrice + ",\"customerReviewAverage\":4.5,\"image\":\"" + PNG
                + "\",\"images\":[{\"href\":\"" + PNG + "\"}],\"affiliateUrl\":\"https://www.bestbuy.com/site/" + sku
                + ".p?skuId=" + sku + "\",\"affiliateAddToCartUrl\":\"https://www.bestbuy.com/cart/" + sku + "\"}";
    }

    /** Saves an item as the add job does: details, the watch list and a "dd/MM/yyyy,price" history. */
    void saveItem(String sku, String name, String... history) {
        // commit writes synchronously, so an activity built right after sees the values. The
        // history itself is stored under the bare SKU as a JSON array.
        prefs.edit().putString("itemName" + sku, name).putString("itemImage" + sku, PNG)
                .putString("itemModelNumber" + sku, "M-" + sku).putFloat("itemRating" + sku, 4.5f)
                .putString("itemAffiliateUrl" + sku, "https://www.bestbuy.com/site/" + sku + ".p?skuId=" + sku)
                .putString("itemAffiliateAddCartUrl" + sku, "https://www.bestbuy.com/cart/" + sku)
                .putString(sku, new Gson().toJson(Arrays.asList(history))).commit();
    }

    void saveWatchList(String... skus) {
        // Stored as a JSON array of strings, the shape the adapter's getArrayList reads back.
        prefs.edit().putString("watchListSKU", new Gson().toJson(Arrays.asList(skus))).commit();
    }

    /** Runs the main looper until the condition holds, as replies from other threads arrive. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 15000 ms gives a 15-second limit. Each pass idles the main looper and then sleeps 10 ms
        // so other threads can post their replies.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    Intent nextStarted() {
        // Pops the next entry from Robolectric's record of started activities, so repeated calls
        // walk through them in order and return null once none remain.
        return shadowOf(app).getNextStartedActivity();
    }
}
