// Stand-in for Google Mobile Ads, for tests and the start under Robolectric: an empty banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never loads anything. */
    public void loadAd(AdRequest request) {
    }
}
