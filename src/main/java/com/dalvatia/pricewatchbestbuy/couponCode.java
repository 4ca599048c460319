/*
 * Shows one coupon code chosen on the list screen, read from the "CouponCode" and
 * "CouponCodeTitle" preference keys, and lets the user copy or share it. onCreate starts loading
 * an interstitial through loadAd. The shared mInterstitialAd field is null until a load succeeds,
 * and it is cleared and reloaded after each dismissal or failed show, so both buttons check it
 * before showing. Ads are shown only while the "adFree" preference is false, and Back and Up both
 * return to the coupons list.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class couponCode extends AppCompatActivity {
    /**
     * Holds the ready interstitial, or null while none is loaded; loadAd's callbacks write it and
     * the click handlers read it.
     */
    InterstitialAd mInterstitialAd;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_code);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The interstitial is requested even for ad-free users, because the adFree check happens
        // only when the ad would be shown.
        loadAd();
        AdView mAdView = findViewById(R.id.adView);
        // When no "adFree" value is stored, the default of false means the banner is loaded and
        // shown.
        if (!sharedPref.getBoolean("adFree", false)) {
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView codeView = findViewById(R.id.code);
        final Button copyBtn = findViewById(R.id.couponCopyBtn);
        Button shareBtn = findViewById(R.id.couponShareBtn);
        // If the list screen never stored a code, both values fall back to "Not Available", which
        // is then shown, copied and shared as if it were a code.
        final String getCode = sharedPref.getString("CouponCode", "Not Available");
        final String getCodeTitle = sharedPref.getString("CouponCodeTitle", "Not Available");
        codeView.setText(getCode);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getSystemService may return null, in which case vibration is skipped rather than
                // crashing.
                Vibrator vibrator = (Vibrator) couponCode.this.getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                ClipboardManager clipboard = (ClipboardManager) couponCode.this.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("BestBuy Code", getCode);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(couponCode.this.getApplicationContext(), "Code Successfully Copied!", Toast.LENGTH_LONG).show();
                }
                // The ad is shown only after the copy has happened and only when one is loaded;
                // otherwise the click just copies.
                if (!sharedPref.getBoolean("adFree", false)) {
                    InterstitialAd interstitialAd = couponCode.this.mInterstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.show(couponCode.this);
                    }
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) couponCode.this.getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                // Here the ad is requested before the share chooser starts, and both are launched
                // in the same click.
                if (!sharedPref.getBoolean("adFree", false)) {
                    InterstitialAd interstitialAd = couponCode.this.mInterstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.show(couponCode.this);
                    }
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Price Tracker for Best Buy");
                // For example, with title "Save10" and code "ABC" the text begins "Save10 Code:
                // 'ABC'", followed by a newline and the promotion line with the store link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getCodeTitle + " Code: '" + getCode + "'\n" + "Check out Price Tracker for Best Buy Coupons! \n " + "https://play.google.com/store/apps/details?id=com.dalvatia.pricewatchbestbuy");
                couponCode.this.startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });
    }

    /**
     * Requests an interstitial using the ad unit id from resources. The result arrives later
     * through the callback, so mInterstitialAd stays null until onAdLoaded runs.
     */
    public void loadAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.Interstitial_ID), interstitialAdRequest, new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAd) {
                couponCode.this.mInterstitialAd = interstitialAd;
                Log.i("FirebaseRemoteConfig", "onAdLoaded");
                // After each dismissal or failed show, the field is cleared so a spent ad is never
                // shown twice, and a new load begins so a later click can show another.
                couponCode.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        couponCode.this.mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        couponCode.this.loadAd();
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        couponCode.this.mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        couponCode.this.loadAd();
                    }

                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("FirebaseRemoteConfig", loadAdError.getMessage());
                couponCode.this.mInterstitialAd = null;
                // A failed load starts another load at once, with no delay or retry limit, so a
                // failure that persists keeps issuing requests.
                couponCode.this.loadAd();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing coupons instance forward instead of
     * stacking a new one.
     */
    public void onBackPressed() {
        // The list screen is brought forward and this one is finished, so going back never returns
        // to this code screen.
        Intent launchCoupons = new Intent(getApplicationContext(), coupons.class);
        launchCoupons.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchCoupons);
        finish();
    }

    /**
     * Up behaves like back, and returning true tells the framework the navigation was handled.
     */
    public boolean onSupportNavigateUp() {
        Intent launchCoupons = new Intent(getApplicationContext(), coupons.class);
        launchCoupons.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchCoupons);
        finish();
        return true;
    }
}
