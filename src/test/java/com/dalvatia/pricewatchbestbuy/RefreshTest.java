/*
 * Exercises the periodic refresh under Robolectric in two ways. The first test creates
 * MainNavigation, forces its enqueued periodic work to run, waits for two notifications and checks
 * the stored history, name, trend icon, alert price and where a tap leads. The second runs
 * MyJobService directly and checks that its future ends only after the replies are handled, and
 * that a second run leaves the count of Volley NetworkDispatcher threads unchanged.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.volley.NetworkDispatcher;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The daily refresh: MainNavigation schedules MyJobService, whose run updates each SKU and notifies drops. */
public class RefreshTest extends AppTestBase {

    @Test
    public void dailyRunUpdatesPricesAndNotifiesDrops() throws Exception {
        saveItem("7001", "Old name", "01/12/2026,100.00");
        saveItem("7002", "Camera", "01/12/2026,300.00", "02/12/2026,250.00");
        // 7002's alert price of 210 is above its served 199.99, which is why the second
        // notification is expected to be a price alert; 7001 has no alert price before the run.
        prefs.edit().putString("AlertPrice7002", "210").commit();
        saveWatchList("7001", "7002");
        serve(product("7001", "Monitor", "79.99"), product("7002", "Camera", "199.99"));

        Robolectric.buildActivity(MainNavigation.class).setup();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MyJobService").get();
        assertEquals(1, work.size());
        // The test driver runs periodic work only once its period is marked as met; without this
        // call no refresh runs and the wait below never sees two notifications.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(work.get(0).getId());

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        idleUntil(() -> notifications.getAllNotifications().size() == 2);

        // Built with the same dd/MM/yyyy pattern as the expected history entries, so a run that
        // crosses midnight between the refresh and this line would not match.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        // The old entry stays and today's served price is appended as its string; the down arrow
        // follows from 79.99 being below 100.00, and an alert price of 75.0 appears though none
        // was saved.
        assertEquals("[\"01/12/2026,100.00\",\"" + today + ",79.99\"]", prefs.getString("7001", null));
        assertEquals("Monitor", prefs.getString("itemName7001", null));
        assertEquals("PriceDownArrow", prefs.getString("PriceUpDownIcon7001", null));
        assertEquals("75.0", prefs.getString("AlertPrice7001", null));

        Notification reduced = notifications.getNotification(0);
        assertEquals("Price Reduced to $79.99", reduced.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the Intent wrapped by the notification's PendingIntent, so this
        // checks that a tap opens ItemPage with the SKU as an extra.
        Intent opens = shadowOf(reduced.contentIntent).getSavedIntent();
        assertEquals(ItemPage.class.getName(), opens.getComponent().getClassName());
        assertEquals("7001", opens.getStringExtra("SelectedItemPageSKU"));
        assertTrue(notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT).startsWith("Price Alert!"));
    }

    @Test
    public void runEndsWhenEveryReplyIsHandledAndKeepsItsQueue() throws Exception {
        // 7004 is watched but no product is served for it, and the served 7003 has no model number
        // field, so the run must still finish and fill in N/A.
        saveItem("7003", "Cable", "01/12/2026,10.00");
        saveWatchList("7003", "7004");
        serve("{\"sku\":7003,\"name\":\"Cable\",\"salePrice\":9.5}");

        ListenableFuture<ListenableWorker.Result> run = TestWorkerBuilder.from(app, MyJobService.class, workers).build().startWork();
        // Volley delivers replies through the main looper, which is not idled until the next wait,
        // so after half a second a worker that waits for its replies cannot be done yet.
        Thread.sleep(500);
        assertFalse("the run ended before its replies arrived", run.isDone());
        idleUntil(run::isDone);
        assertEquals(ListenableWorker.Result.success(), run.get());
        assertTrue(prefs.getString("7003", null).endsWith(",9.5\"]"));
        assertEquals("N/A", prefs.getString("itemModelNumber7003", null));

        // A started Volley RequestQueue runs its own NetworkDispatcher threads, so an equal count
        // after the second run shows that it left no further queue running.
        long dispatchers = dispatcherThreads();
        ListenableFuture<ListenableWorker.Result> again = TestWorkerBuilder.from(app, MyJobService.class, workers).build().startWork();
        idleUntil(again::isDone);
        assertEquals(dispatchers, dispatcherThreads());
    }

    static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
