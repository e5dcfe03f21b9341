/*
 * A small stand-in for Google's native ad view (not served here), written from the app's calls:
 * a plain ViewGroup that holds the ad's views.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }
}
