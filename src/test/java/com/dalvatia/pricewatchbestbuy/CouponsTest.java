/*
 * Points the Realtime Database at a local JSON file through the firebase.database.file property.
 * The first test builds the coupon list, opens the code screen from a row, and checks copy, share
 * and back navigation. The second uses a path that cannot be read and expects the not-available
 * message with the progress bar hidden.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/** Coupons: the list read from the Realtime Database, the code screen, copy and share. */
public class CouponsTest extends AppTestBase {

    @Test
    public void listsCouponsAndCopiesAndSharesTheChosenCode() throws Exception {
        Path database = Files.createTempFile("database", ".json");
        // Two coupons sit under "BestBuy Coupons"; each key is a title and each value is its code.
        Files.writeString(database, "{\"BestBuy Coupons\":{\"TV Deal\":\"TV20\",\"Audio Deal\":\"SOUND10\"}}");
        System.setProperty("firebase.database.file", database.toString());

        coupons list = Robolectric.buildActivity(coupons.class).setup().get();
        // The database result is posted to the main looper, so the looper is idled before the
        // adapter is checked.
        ShadowLooper.idleMainLooper();
        ListView couponList = list.findViewById(R.id.couponList);
        assertEquals(2, couponList.getAdapter().getCount());
        View row = couponList.getAdapter().getView(0, null, couponList);
        // Row 0 is "Audio Deal" although it comes second in the file, because the children come
        // back ordered by key.
        assertEquals("Audio Deal", ((TextView) row.findViewById(R.id.couponTitle)).getText().toString());
        row.findViewById(R.id.couponBtn).performClick();

        Intent opened = nextStarted();
        assertEquals(couponCode.class.getName(), opened.getComponent().getClassName());
        // The code screen is built from the intent the row started, so its extras carry the chosen
        // code.
        couponCode code = Robolectric.buildActivity(couponCode.class, opened).setup().get();
        assertEquals("SOUND10", ((TextView) code.findViewById(R.id.code)).getText().toString());

        code.findViewById(R.id.couponCopyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SOUND10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code Successfully Copied!", ShadowToast.getTextOfLatestToast());

        code.findViewById(R.id.couponShareBtn).performClick();
        // Share starts a chooser, and the wrapped send intent sits in EXTRA_INTENT.
        Intent shared = shadowOf(code).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Audio Deal Code: 'SOUND10'"));

        code.onBackPressed();
        // Back from the code screen starts the coupons list explicitly.
        assertEquals(coupons.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableDatabaseShowsCouponsNotAvailable() {
        // A path under a nonexistent directory makes the read fail.
        System.setProperty("firebase.database.file", "/nonexistent/database.json");
        coupons list = Robolectric.buildActivity(coupons.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.couponNotAvailable).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ProgressBar).getVisibility());
    }
}
