// Stand-in for Google Mobile Ads, for tests and the start under Robolectric: never serves an ad.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
