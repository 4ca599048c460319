// Stand-in for Google Mobile Ads, for tests and the start under Robolectric: never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Does nothing; the listener is never called. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
