/*
 * Starts the app as a launch does: splash first, then MainNavigation built from the intent splash
 * started. It checks the empty list, a filled list and two menu routes. Native graphics mode makes
 * Robolectric draw real pixels, which the first test saves as target/watch-list.png before
 * printing every visible text.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: splash opens the watch list. Also the README's start command, which saves a PNG of the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    MainNavigation start() {
        Robolectric.buildActivity(splash.class).setup();
        // visible() attaches the window so the decor view is laid out and has a size for the
        // screenshot below.
        return Robolectric.buildActivity(MainNavigation.class, nextStarted()).setup().visible().get();
    }

    @Test
    public void splashOpensTheEmptyWatchList() throws Exception {
        MainNavigation screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NoItemsAdded).getVisibility());

        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so a target folder must already exist
        // there or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/watch-list.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    @Test
    public void savedItemsAreListedWithTheirNewestPrice() {
        saveItem("5001", "Laptop", "01/12/2026,120.00", "02/12/2026,99.99");
        saveItem("5002", "Phone", "02/12/2026,500");
        // The watch list puts 5002 first, so position 1 is the laptop, and its label must come
        // from the last history entry, 99.99, not the first.
        saveWatchList("5002", "5001");
        MainNavigation screen = start();

        ListView list = screen.findViewById(R.id.itemList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Laptop", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("$99.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.NoItemsAdded).getVisibility());
    }

    @Test
    public void menusOpenCouponsAndTheWeeklyDeals() {
        MainNavigation screen = start();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.coupons_item));
        assertEquals(coupons.class.getName(), nextStarted().getComponent().getClassName());

        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_WeeklyDeals, 0);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://deals.bestbuy.com", prefs.getString("currentBestBuyURL", null));
    }

    /**
     * Prints depth first; a view that is not VISIBLE is skipped together with all its children,
     * and empty texts are left out.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
