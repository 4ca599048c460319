/*
 * Lists the coupons stored under the "BestBuy Coupons" node of Firebase Realtime Database; each
 * child's key is the title and its value is the code. A one-time read fills the parallel name and
 * code lists, then either attaches a couponAdapter or shows the not-available text. An
 * interstitial is loaded up front, and the Up button shows it when the user is not ad-free.
 * Dismissing the ad, or failing to show it, is what takes the user to MainNavigation, while Back
 * goes there directly.
 */
package com.dalvatia.pricewatchbestbuy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class coupons extends AppCompatActivity {
    ListView listView;
    InterstitialAd mInterstitialAd;
    /**
     * Index-aligned with listCode: entry i of each list comes from the same database child, and
     * the adapter relies on that pairing.
     */
    List listName = new ArrayList();
    List listCode = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The load starts before the list arrives so that an ad may be ready by the time the user
        // leaves via Up.
        loadAd();
        AdView mAdView = findViewById(R.id.adView);
        if (!sharedPref.getBoolean("adFree", false)) {
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView noNetwork = findViewById(R.id.couponNotAvailable);
        final ProgressBar progressBar = findViewById(R.id.ProgressBar);
        // A single-value listener reads once and is then removed, so later database changes do not
        // refresh this list.
        FirebaseDatabase.getInstance().getReference().child("BestBuy Coupons").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterator it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    DataSnapshot children = (DataSnapshot) it.next();
                    String couponTitle = children.getKey();
                    // Each child is either added to both lists together or skipped, so the two
                    // lists always stay the same length.
                    if (couponTitle != null) {
                        String couponCode = children.getValue(String.class);
                        coupons.this.listName.add(couponTitle);
                        coupons.this.listCode.add(couponCode);
                    }
                }
                // An empty result shows the same text as a cancelled read.
                if (coupons.this.listName.size() > 0) {
                    noNetwork.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    // The adapter keeps these list references rather than copies, so both lists
                    // must stay unchanged while the list is shown.
                    coupons.this.listView = coupons.this.findViewById(R.id.couponList);
                    coupons.this.listView.setAdapter(new couponAdapter(coupons.this.getApplicationContext(), coupons.this.listName, coupons.this.listCode));
                } else {
                    // Both branches hide the progress bar, so the spinner stops whether or not any
                    // coupons arrived.
                    progressBar.setVisibility(View.INVISIBLE);
                    noNetwork.setVisibility(View.VISIBLE);
                }
            }

            // A cancelled read, such as one denied by database rules, leaves the lists empty and
            // shows the same message.
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.INVISIBLE);
                noNetwork.setVisibility(View.VISIBLE);
            }
        });
    }

    public void loadAd() {
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.Interstitial_ID), interstitialAdRequest, new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAd) {
                coupons.this.mInterstitialAd = interstitialAd;
                Log.i("FirebaseRemoteConfig", "onAdLoaded");
                coupons.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // This ad is shown only from onSupportNavigateUp, so dismissing it completes
                    // the navigation that Up started: MainNavigation is brought forward and this
                    // screen closes.
                    public void onAdDismissedFullScreenContent() {
                        coupons.this.mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        Intent launchMain = new Intent(coupons.this.getApplicationContext(), MainNavigation.class);
                        launchMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        coupons.this.startActivity(launchMain);
                        coupons.this.finish();
                    }

                    // A failed show still completes the navigation, so Up never leaves the user
                    // stuck on this screen.
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        coupons.this.mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        Intent launchMain = new Intent(coupons.this.getApplicationContext(), MainNavigation.class);
                        launchMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        coupons.this.startActivity(launchMain);
                        coupons.this.finish();
                    }

                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            // Only failed loads retry, immediately and without limit; a loaded ad is kept until it
            // is shown.
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("FirebaseRemoteConfig", loadAdError.getMessage());
                coupons.this.mInterstitialAd = null;
                coupons.this.loadAd();
            }
        });
    }

    public void onBackPressed() {
        // Both outcomes of this test launch MainNavigation with the same flag, so back goes
        // straight to the main screen without showing the interstitial.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) & (this.mInterstitialAd != null)) {
            Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
            launchMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launchMain);
            finish();
            return;
        }
        Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
        launchMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchMain);
        finish();
    }

    public boolean onSupportNavigateUp() {
        // For example, with adFree false and an ad loaded, this block is skipped and the ad is
        // shown; with adFree true, or with no ad yet, navigation happens at once.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("adFree", false) || this.mInterstitialAd == null) {
            Intent launchMain = new Intent(getApplicationContext(), MainNavigation.class);
            launchMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launchMain);
            finish();
            return true;
        }
        // Returning to the main screen happens once the ad is dismissed
        this.mInterstitialAd.show(this);
        return true;
    }
}
