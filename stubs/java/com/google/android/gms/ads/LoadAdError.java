// Stand-in for Google Mobile Ads, for tests and the start under Robolectric: never serves an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
