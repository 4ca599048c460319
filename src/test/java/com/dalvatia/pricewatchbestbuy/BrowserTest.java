/*
 * Drives the browser activity with Robolectric. visit hands a URL to the WebView client's
 * shouldOverrideUrlLoading as a link tap would, and tapAdd clicks the add button. Tests check that
 * the current URL is saved and that a known product is added with its details, history and alert
 * price, after which the list shows it. Other tests check that non-product pages, duplicates, a
 * thirteen-item list and unknown SKUs are refused. The rest cover back history setting the shown
 * product and the options-menu and drawer items acting on the WebView.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** The browser screen: adding the shown product, its refusals, the options menu and the drawer. */
public class BrowserTest extends AppTestBase {
    static final String PRODUCT_URL = "https://www.bestbuy.com/site/laptop/6505727.p?skuId=6505727&intl=nosplash";
    MainActivity browser;
    WebView webView;

    @Before
    public void openBrowser() {
        prefs.edit().putBoolean("FirstItemAddInstruction", true).commit();
        // Built first so that MainNavigation's static list, adapter and empty-message view are
        // filled before the browser runs.
        Robolectric.buildActivity(MainNavigation.class).setup();
        browser = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
    }

    void visit(String url) {
        // Only the client's URL handling runs; no WebView navigation takes place.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    void tapAdd() {
        browser.findViewById(R.id.fab).performClick();
    }

    @Test
    public void addsTheShownProductAndSendsItsAlertPrice() throws Exception {
        // Firestore writes go to files under this temporary directory, which the test reads back
        // after Done.
        Path firestore = Files.createTempDirectory("firestore");
        System.setProperty("firestore.dir", firestore.toString());
        serve(product("6505727", "Laptop", "199.99"));
        visit(PRODUCT_URL);
        assertEquals(PRODUCT_URL, prefs.getString("currentBestBuyURL", null));
        tapAdd();
        // The product lookup replies from another thread, so the test pumps the main looper until
        // the dialog appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$199.99", ((TextView) dialog.findViewById(R.id.priceItem)).getText().toString());
        // Sale price 199.99 from the catalogue is shown with a dollar sign, and the alert field
        // starts at 189.00.
        assertEquals("189.00", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        assertEquals("[\"6505727\"]", prefs.getString("watchListSKU", null));
        assertEquals("Laptop", prefs.getString("itemName6505727", null));
        // The history's newest entry ends with the sale price, in the "date,price" shape that
        // MainNavigation parses.
        assertTrue(prefs.getString("6505727", "").endsWith(",199.99\"]"));

        ((Button) dialog.findViewById(R.id.done)).performClick();
        String stored = Files.readString(firestore.resolve("BestBuy WatchList SKU.json"));
        // The stored document maps "SKU 6505727" to the alert text, including its leading space.
        assertTrue(stored, stored.contains("\"SKU 6505727\":\" Alert Price 189.00\""));
        Intent back = nextStarted();
        assertEquals(MainNavigation.class.getName(), back.getComponent().getClassName());
        // Building the list from the returned intent reruns MainNavigation.onCreate, which reloads
        // the saved watch list into one row.
        MainNavigation list = Robolectric.buildActivity(MainNavigation.class, back).setup().get();
        assertEquals(1, ((ListView) list.findViewById(R.id.itemList)).getAdapter().getCount());
    }

    @Test
    public void refusesPagesThatAreNotProducts() {
        visit("https://www.bestbuy.com/site/promo/tv-deals");
        tapAdd();
        // The page URL alone decides this refusal, so the toast appears without any lookup.
        assertEquals("Please Navigate to Product Page, then add to Watch List.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAProductAlreadyOnTheList() {
        // The SKU in PRODUCT_URL is already on the list.
        saveWatchList("6505727");
        visit(PRODUCT_URL);
        tapAdd();
        assertEquals("Item already added to Watch List!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesMoreThanTheFreeLimit() {
        // With thirteen saved SKUs, add answers with exactly one dialog and no toast.
        saveWatchList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13");
        visit(PRODUCT_URL);
        tapAdd();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void unknownProductIsRefused() throws Exception {
        // The catalogue is still empty, so the lookup finds nothing for this SKU.
        visit(PRODUCT_URL);
        tapAdd();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, unable to add Item to Watch List. Product Information is not available.",
                ShadowToast.getTextOfLatestToast());
        // A failed lookup leaves the watch list unsaved.
        assertEquals(null, prefs.getString("watchListSKU", null));
    }

    @Test
    public void backAndOddLinksSetTheProductThatIsShown() {
        // History is pushed alongside each visit so that onBackPressed has an earlier entry to
        // return to.
        shadowOf(webView).pushEntryToHistory(PRODUCT_URL);
        visit(PRODUCT_URL);
        shadowOf(webView).pushEntryToHistory("https://www.bestbuy.com/site/tv/6400000.p?skuId=6400000");
        visit("https://www.bestbuy.com/site/tv/6400000.p?skuId=6400000");
        // Going back must make the first product current again; the duplicate toast below shows
        // that add now uses SKU 6505727.
        browser.onBackPressed();
        assertEquals(PRODUCT_URL, prefs.getString("currentBestBuyURL", null));
        saveWatchList("6505727");
        tapAdd();
        assertEquals("Item already added to Watch List!", ShadowToast.getTextOfLatestToast());

        // A skuId with no digits leaves currentSKU empty.
        visit("https://www.bestbuy.com/site/tv.p?skuId=");
        assertEquals("", browser.currentSKU);
    }

    @Test
    public void optionsMenuActsOnTheWebView() {
        // Two history entries allow one step back and then one step forward.
        shadowOf(webView).pushEntryToHistory("https://www.bestbuy.com/site/a");
        shadowOf(webView).pushEntryToHistory("https://www.bestbuy.com/site/b");
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_back));
        assertEquals("https://www.bestbuy.com/site/a", webView.getUrl());
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_forward));
        assertEquals("https://www.bestbuy.com/site/b", webView.getUrl());
        // Home loads the store front and saves it as the current URL.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.home));
        assertEquals("https://www.bestbuy.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://www.bestbuy.com", prefs.getString("currentBestBuyURL", null));
    }

    @Test
    public void drawerItemsReachTheirHandler() {
        NavigationView drawer = browser.findViewById(R.id.nav_view);
        // Triggering the item through the drawer menu checks that the drawer reaches the browser's
        // own handler, which loads deals in this WebView.
        drawer.getMenu().performIdentifierAction(R.id.nav_WeeklyDeals, 0);
        assertEquals("https://deals.bestbuy.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://deals.bestbuy.com", prefs.getString("currentBestBuyURL", null));

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share goes out through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }
}
