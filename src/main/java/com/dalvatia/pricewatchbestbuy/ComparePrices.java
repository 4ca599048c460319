/*
 * Opens a shopping search in a WebView for one item. The query comes from the "item_model" extra,
 * or from "item_sku" when the model is null, empty or "N/A". The WebView client shows the progress
 * view while a page loads and hides it when loading ends, and Up finishes the activity.
 */
package com.dalvatia.pricewatchbestbuy;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Searches other stores for the item opened on ItemPage: by its model number, or by its SKU when
 * the model is unknown. Up returns to the item page.
 */
public class ComparePrices extends AppCompatActivity {

    WebView webview;

    /**
     * The suppression covers the lint warning raised by enabling JavaScript on the WebView below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compare_prices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String itemModel = getIntent().getStringExtra("item_model");
        String searchFor = itemModel;
        // "N/A" counts as a missing model. For example, model "N/A" with sku "6001" gives a URL
        // ending "q=6001", and model "M-6001" gives one ending "q=M-6001".
        if (itemModel == null || itemModel.isEmpty() || itemModel.equals("N/A")) {
            searchFor = getIntent().getStringExtra("item_sku");
        }

        webview = findViewById(R.id.webViewCompare);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Both callbacks look up the progress view each time, so the compare_prices layout
                // must contain progress2.
                findViewById(R.id.progress2).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress2).setVisibility(View.GONE);
            }
        });
        // Uri.encode escapes spaces and reserved characters, so a model number with them stays
        // inside the q parameter.
        webview.loadUrl("https://www.google.com/search?tbm=shop&q=" + Uri.encode(searchFor));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true after finishing tells the framework that Up was handled here.
        finish();
        return true;
    }
}
