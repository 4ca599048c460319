/*
 * Seeds two watched items and opens MainNavigation before each test, then drives rows taken from
 * the list adapter: deleting through the confirmation dialog, declining it, and tapping the image,
 * title and price history. Each row comes from getView with no view to reuse, so clicks reach a
 * freshly inflated row carrying the adapter's listeners, and the row count is read back through
 * the same adapter.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Watch-list rows (CustomListViewAdapter): delete, open the store page, open the item page. */
public class WatchListTest extends AppTestBase {
    MainNavigation screen;
    ListView list;

    @Before
    public void showTwoItems() {
        saveItem("5001", "Laptop", "02/12/2026,99.99");
        saveItem("5002", "Phone", "02/12/2026,500.00");
        saveWatchList("5001", "5002");
        screen = Robolectric.buildActivity(MainNavigation.class).setup().get();
        list = screen.findViewById(R.id.itemList);
    }

    /**
     * Confirms through the most recently shown dialog, then idles the main looper so any work the
     * delete posted has run before the caller asserts.
     */
    void deleteRow(int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.imageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletingRowsRemovesTheirSkusAndShowsNoItemsAfterTheLast() {
        deleteRow(0);
        assertEquals("[\"5002\"]", prefs.getString("watchListSKU", null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.NoItemsAdded).getVisibility());

        // The remaining 5002 has moved to position 0, so the same call deletes the last row.
        deleteRow(0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NoItemsAdded).getVisibility());
    }

    @Test
    public void declinedDeleteKeepsTheRow() {
        list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void imageAndTitleOpenTheSavedCartLink() {
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.icon).performClick();
        // Row 1 is 5002, and both the image and the title are expected to open the cart URL ending
        // in that SKU.
        assertEquals("https://www.bestbuy.com/cart/5002", nextStarted().getDataString());
        row.findViewById(R.id.title).performClick();
        assertEquals("https://www.bestbuy.com/cart/5002", nextStarted().getDataString());
    }

    @Test
    public void priceHistoryOpensTheItemPageForThatSku() {
        list.getAdapter().getView(1, null, list).findViewById(R.id.priceHistory).performClick();
        Intent opened = nextStarted();
        assertEquals(ItemPage.class.getName(), opened.getComponent().getClassName());
        // Unlike the notification, which carries the SKU as an intent extra, this route is checked
        // through the saved preference.
        assertEquals("5002", prefs.getString("SelectedItemPageSKU", null));
    }
}
