package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** QR scan: the decoded text is handed to handleResult, as the scanner does. */
public class QrCameraTest extends AppTestBase {

    @Before
    public void allowCamera() {
        // Granted before any scanner activity is built, so the camera can open without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    static Result scanned(String text) {
        // Only the text and format are set; raw bytes and result points are null.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    @Test
    public void storeLinkOpensTheBrowserOnIt() {
        String link = "https://www.bestbuy.com/site/tv/6505727.p?skuId=6505727";
        // A store product link is saved as the current URL, and the browser opened for it loads
        // that same link.
        QR_Camera camera = Robolectric.buildActivity(QR_Camera.class).setup().get();
        camera.handleResult(scanned(link));

        assertEquals(link, prefs.getString("currentBestBuyURL", null));
        Intent opened = nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(link, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void otherTextShowsInvalidAndScanningResumes() throws Exception {
        QR_Camera camera = Robolectric.buildActivity(QR_Camera.class).setup().get();
        // The scanner drops its handler before it hands on a result.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        scanner.setResultHandler(null);
        // Contains skuId but is not a store link, so it is rejected.
        camera.handleResult(scanned("https://example.com/skuId=1"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is started for rejected text.
        assertEquals(null, nextStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The handler field is private, so reflection reads it to show that OK set the activity as
        // the scanner's handler again.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        assertEquals(camera, handler.get(scanner));
    }
}
