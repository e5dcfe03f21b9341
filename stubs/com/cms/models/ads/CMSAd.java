/*
 * A small stand-in for the ad service's native ad (com.cms), written from the app's calls. The
 * stand-in service never hands one out.
 */
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public abstract class CMSAd {

    protected String adID;

    public String getAdID() {
        return adID;
    }

    /**
     * Binds the ad's content to the given views; a stand-in ad has no content to bind.
     */
    public void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView, RelativeLayout mediaContainer,
                                    TextView title, TextView callToAction, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
    }
}
