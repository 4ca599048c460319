/*
 * Opens the item page for a saved SKU with two history entries and checks what the page shows and
 * stores. This covers header fields, rating, the default alert price, and a chart with a price
 * series and an alert line. It also covers per-SKU switch settings, the stored cart link,
 * screenshot sharing on current and pre-Q Android, and the compare search. Native graphics mode
 * gives real drawing, which the chart and screenshot need.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The item page: header, chart, alert price, switches, links, share and compare. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemPageTest extends AppTestBase {
    ItemPage page;

    @Before
    public void openItem() {
        // The newest entry, 110.50, becomes the shown price and the lowest value of the price
        // series.
        saveItem("6001", "Television", "01/12/2026,120.00", "02/12/2026,110.50");
        saveWatchList("6001");
        // visible() attaches the window so the views lay out and the screenshot has something to
        // draw.
        page = Robolectric.buildActivity(ItemPage.class,
                new Intent(app, ItemPage.class).putExtra("SelectedItemPageSKU", "6001")).setup().visible().get();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSavedDetailsAndChartWithAlertLine() {
        assertEquals("Television", text(R.id.titleItem));
        assertEquals("Model: M-6001", text(R.id.model));
        assertEquals("SKU: 6001", text(R.id.sku));
        assertEquals("$110.50", text(R.id.priceItem));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.ratingBarItem)).getRating(), 0.01);
        // For this history the field and its saved key both start at 104.0; the text is compared
        // exactly, one decimal place included.
        assertEquals("104.0", text(R.id.editText));
        assertEquals("104.0", prefs.getString("AlertPrice6001", null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.adView).getVisibility());

        List<Series> series = ((GraphView) page.findViewById(R.id.graph)).getSeries();
        // Series 0 is the price history and series 1 is the alert line, whose highest value is the
        // alert price.
        assertEquals(2, series.size());
        assertEquals(110.5, series.get(0).getLowestValueY(), 0.001);
        assertEquals(104.0, series.get(1).getHighestValueY(), 0.001);
    }

    @Test
    public void editedAlertPriceIsSavedAndRedrawn() {
        ((EditText) page.findViewById(R.id.editText)).setText("95.5");
        assertEquals("95.5", prefs.getString("AlertPrice6001", null));
        List<Series> series = ((GraphView) page.findViewById(R.id.graph)).getSeries();
        assertEquals(2, series.size());
        // There are still two series, so the old alert line was replaced rather than added to.
        assertEquals(95.5, series.get(1).getHighestValueY(), 0.001);
    }

    @Test
    public void switchesAreSavedPerSku() {
        // Each getBoolean fallback below is the opposite of the expected value, so an assertion
        // fails if its switch did not save its key.
        page.findViewById(R.id.switch1).performClick();
        page.findViewById(R.id.switch2).performClick();
        page.findViewById(R.id.switchReducedPrice).performClick();
        assertTrue(prefs.getBoolean("graphSwitch6001", false));
        assertFalse(prefs.getBoolean("AlertNotificationSwitch6001", true));
        assertFalse(prefs.getBoolean("ReducedPriceNotificationSwitch6001", true));
    }

    @Test
    public void productButtonAndHeaderOpenTheStoredLink() {
        page.findViewById(R.id.productPage).performClick();
        // Both the button and the header open the link saved under itemAffiliateAddCartUrl, not
        // the product-page link.
        assertEquals(Uri.parse("https://www.bestbuy.com/cart/6001"), nextStarted().getData());
        page.findViewById(R.id.prodHeader).performClick();
        assertEquals(Uri.parse("https://www.bestbuy.com/cart/6001"), nextStarted().getData());
    }

    @Test
    public void shareSavesTheScreenshotAndOpensAChooser() {
        page.onOptionsItemSelected(new RoboMenuItem(R.id.shareChartIcon));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text puts the app title, the item name and the saved product link on separate
        // lines.
        assertEquals("Price Tracker for Best Buy \nTelevision\nhttps://www.bestbuy.com/site/6001.p?skuId=6001",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // The screenshot is inserted through the content resolver as a JPEG.
        ContentValues saved = shadowOf(page.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void shareBeforeAndroidQSavesWithoutTheNewerColumns() {
        // Pretends to run on Android P; the finally block restores the SDK level so later tests
        // are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            page.onOptionsItemSelected(new RoboMenuItem(R.id.shareChartIcon));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        ShadowContentResolver.InsertStatement insert = shadowOf(page.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // Before Q the insert goes to the external images table without the IS_PENDING column.
        assertFalse(insert.getContentValues().containsKey(MediaStore.MediaColumns.IS_PENDING));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void compareOpensASearchForTheModelNumber() {
        page.findViewById(R.id.comparePage).performClick();
        Intent opened = nextStarted();
        assertEquals(ComparePrices.class.getName(), opened.getComponent().getClassName());
        // Built from the intent the button started, so the real extras decide the query.
        ComparePrices compare = Robolectric.buildActivity(ComparePrices.class, opened).setup().get();
        String url = shadowOf((WebView) compare.findViewById(R.id.webViewCompare)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("q=M-6001"));
    }

    @Test
    public void compareSearchesBySkuWhenTheModelIsUnknown() {
        // With "N/A" as the model, the screen falls back to the SKU.
        ComparePrices compare = Robolectric.buildActivity(ComparePrices.class, new Intent(app, ComparePrices.class)
                .putExtra("item_model", "N/A").putExtra("item_sku", "6001")).setup().get();
        String url = shadowOf((WebView) compare.findViewById(R.id.webViewCompare)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("q=6001"));
    }
}
