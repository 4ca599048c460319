// Stand-in for Google Mobile Ads, for tests and the start under Robolectric: never serves an ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
