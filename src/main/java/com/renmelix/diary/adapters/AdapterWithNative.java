/*
 * Adapts one list, mData, to a RecyclerView in which each element's class sets its row.
 * NativeAdItem elements show a native ad fetched from CMSMain and styled from the NativeAdSettings
 * given at construction. EmptyItem elements give a blank row. Every other element is inflated and
 * bound by the subclass through createViewHolder and bind. Native and empty rows use the same bare
 * container holder, so a recycled holder can serve either kind.
 */
package com.renmelix.diary.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;

import rose.goldiary.R;

/**
 * Adapter of a mixed list: NativeAdItem rows show a native ad from CMSMain, EmptyItem rows are
 * empty, and every other row is made and bound by the subclass.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The three view types. getItemViewType picks one from the class of each mData element, and
     * onCreateViewHolder and onBindViewHolder both branch on it.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NATIVE = 1;
    private static final int TYPE_EMPTY = 2;

    /**
     * Subclasses share this list, and positions index it directly. Ad and empty rows therefore
     * count as positions, so the position a subclass's bind receives counts them too.
     */
    protected ArrayList<Object> mData;
    private Activity activity;
    private NativeAdSettings adSettings;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings adSettings, boolean isTagsAvailable)
    {
        this.activity = activity;
        this.mData = data;
        this.adSettings = adSettings;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * Does nothing unless a subclass overrides it, so ordinary rows stay as createViewHolder left
     * them.
     */
    public void bind(RecyclerView.ViewHolder holder, int position)
    {
    }

    @Override
    public int getItemViewType(int position)
    {
        Object item = mData.get(position);
        if (item instanceof NativeAdItem)
            return TYPE_NATIVE;
        if (item instanceof EmptyItem)
            return TYPE_EMPTY;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Native and empty rows get the same holder, a bare full-width RelativeLayout. A recycled
        // holder can therefore switch between the two kinds, and binding fills or empties it.
        if (viewType == TYPE_ITEM)
            return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        RelativeLayout container = new RelativeLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(container) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int type = getItemViewType(position);
        if (type == TYPE_ITEM)
            bind(holder, position);
        else if (type == TYPE_NATIVE)
            showNative((RelativeLayout) holder.itemView);
        else
            ((RelativeLayout) holder.itemView).removeAllViews();
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    /**
     * Puts the ad service's native ad into the row, styled from adSettings; the row stays empty
     * when the service has no ad.
     */
    private void showNative(RelativeLayout row)
    {
        // Each bind empties the row, asks the ad service for a fresh ad and then reports that ad
        // used. A native row scrolled back into view can therefore show a different ad, or stay
        // blank when none is returned.
        row.removeAllViews();
        CMSAd ad = CMSMain.getNativeAdForActionID(activity, activity.getString(R.string.cms_native));
        if (ad == null)
            return;

        ViewGroup container;
        // A Facebook ad gets a NativeAdLayout and an AdMob ad a UnifiedNativeAdView, the root view
        // types those SDKs use around a native ad. Any other ad gets a plain RelativeLayout.
        if (ad instanceof CMSAdFacebook)
            container = new NativeAdLayout(activity);
        else if (ad instanceof CMSAdAdmob)
            container = new UnifiedNativeAdView(activity);
        else
            container = new RelativeLayout(activity);
        // Inflated with attachToRoot false and then added, so the layout's root keeps layout
        // parameters built for the container.
        container.addView(LayoutInflater.from(activity).inflate(R.layout.native_ad_item, container, false));

        RelativeLayout media = container.findViewById(R.id.mediaContainer);
        TextView title = container.findViewById(R.id.nativeTitle);
        TextView cta = container.findViewById(R.id.nativeCTA);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The 5 dp corner radius and the 3 dp stroke are converted to pixels for the screen's
        // density, so the button looks the same on any screen.
        if (adSettings.ctaRadius)
            drawable.setCornerRadius(CMSHelperFunctions.convertDpToPixel(5, activity));
        drawable.setColor(adSettings.ctaBgdColor);
        if (adSettings.ctaStroke)
            drawable.setStroke((int) CMSHelperFunctions.convertDpToPixel(3, activity), adSettings.ctaStrokeColor);
        cta.setBackground(drawable);
        cta.setTextColor(adSettings.ctaTextColor);
        title.setTextColor(adSettings.titleColor);
        container.setBackgroundColor(adSettings.bgdColor);

        // Title, call-to-action and media are passed as the list of views the ad may register for
        // clicks.
        ad.prepareNativeAdView(activity, container, null, media, title, cta,
                (RelativeLayout) container.findViewById(R.id.nativeAdLabelContainer),
                (RelativeLayout) container.findViewById(R.id.nativeMustIncludeContainer),
                Arrays.<View>asList(title, cta, media));
        row.addView(container);
        CMSMain.nativeAdUsed(activity, ad.getAdID());
    }

    /**
     * How the native rows look, the way each screen styles its own native ads.
     */
    public static class NativeAdSettings
    {
        private boolean enabled, ctaRadius, ctaStroke;
        private int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;

        public NativeAdSettings(boolean enabled, boolean ctaRadius, boolean ctaStroke, int bgdColor, int titleColor,
                                int ctaTextColor, int ctaBgdColor, int ctaStrokeColor)
        {
            this.enabled = enabled;
            this.ctaRadius = ctaRadius;
            this.ctaStroke = ctaStroke;
            this.bgdColor = bgdColor;
            this.titleColor = titleColor;
            this.ctaTextColor = ctaTextColor;
            this.ctaBgdColor = ctaBgdColor;
            this.ctaStrokeColor = ctaStrokeColor;
        }

        public boolean isEnabled()
        {
            return enabled;
        }
    }

    /**
     * A row that shows a native ad.
     */
    public static class NativeAdItem
    {
    }

    /**
     * A row kept empty, e.g. a native ad slot with no ad.
     */
    public static class EmptyItem
    {
    }
}
