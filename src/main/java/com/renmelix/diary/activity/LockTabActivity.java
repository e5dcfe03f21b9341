/*
 * Base activity for the lock screens. It inflates the shared layout, links the tab strip to the
 * custom pager, and provides setMessage and setPagingEnabled plus empty setupViewPager and
 * setError hooks for subclasses to fill in. It receives CMSMain callbacks: start-up, interstitial
 * and consent events go to LoadingManagerNEW, and banner and native ads are placed into their
 * containers. A native ad goes through a cycle: nativeShowed is set when an ad is placed and
 * cleared when it is clicked or removed on stop, which lets the next availability callback show
 * another one.
 */
package com.renmelix.diary.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.CMSAppCompatActivity;
import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.renmelix.diary.customComponents.CustomViewPager;
import com.renmelix.diary.helpers.LoadingManagerNEW;
import com.renmelix.diary.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

public class LockTabActivity extends CMSAppCompatActivity {

    /**
     * Package-access fields that subclasses use once super.onCreate has set them.
     */
    CustomViewPager viewPager;
    TextView messageT;
    TabLayout tabLayout;
    /**
     * Banner host; both banner callbacks check it for null before using it.
     */
    RelativeLayout adView;

    private RelativeLayout nativeContainer;

    /**
     * True while a native ad is in nativeContainer, so a repeated availability callback does not
     * replace it.
     */
    private boolean nativeShowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_lock);


        messageT = (TextView) findViewById(R.id.messageT);
        messageT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        messageT.setTypeface(Constants.getInstance().getFont1Light());


        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The second argument makes the tabs follow changes to the pager's adapter, which matters
        // when LockMainActivity detaches and reattaches its adapter on each resume.
        tabLayout.setupWithViewPager(viewPager, true);

        nativeContainer = (RelativeLayout)findViewById(R.id.nativeContainer);


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the ad only when the activity stops without finishing and CMSMain asks for it.
        // This clears nativeShowed, so a new ad can be shown on return.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
        {
            removeNativeAd();
        }
    }

    public void setPagingEnabled(boolean enabled) {
        // The null check lets fragments call this before onCreate has found the pager.
        if (viewPager != null)
            viewPager.setPagingEnabled(enabled);
    }

    public void setMessage(String message) {
        messageT.setText(message);
    }

    @Override
    public void cmsStarted()
    {
        super.cmsStarted();

        // Passes true when the showLoadingAfterCMSRestart string equals "YES" in any letter case,
        // together with the cms_app_start action ID.
        LoadingManagerNEW.getInstance().cmsStarted(this,getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"),getString(R.string.cms_app_start));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String idForAction)
    {
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String idForAction) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onNeedConsent()
    {
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyUrl));
    }

    @Override
    public void bannerAvaiableForActionID(String idForAction)
    {
        // The banner is fetched for the cms_banner ID whatever idForAction is passed in. It is
        // placed only when both the view and adView exist, and it replaces any banner already
        // there.
        ViewGroup viewGroup =  CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
        if (viewGroup != null)
        {
            if (adView != null)
            {
                adView.removeAllViews();
                adView.setVisibility(View.VISIBLE);
                adView.addView(viewGroup);

                adView.requestFocus();
            }
        }

        super.bannerAvaiableForActionID(idForAction);
    }
    @Override
    public void bannerUnavaibleForActionID(String idForAction)
    {
        if (adView != null)
        {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * The container is cleared first, so at most one native ad is shown. nativeShowed is set only
     * when an ad is shown, so after a null ad a later availability callback tries again.
     */
    private void showNextNative(String idForAction)
    {
        nativeContainer.removeAllViews();

        CMSAd ad = CMSMain.getNativeAdForActionID(this, idForAction);
        if (ad != null)
        {

            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);

            if (inflater != null)
            {
                nativeShowed = true;

                View adView = inflater.inflate(R.layout.native_ad_item, null);

                // The wrapper type follows the ad's class: NativeAdLayout for CMSAdFacebook,
                // UnifiedNativeAdView for CMSAdAdmob, and a plain RelativeLayout otherwise. The
                // inflated item goes inside it, so the lookups below search within the wrapper.
                ViewGroup nativeAdContainer = null;

               if (ad instanceof CMSAdFacebook)
                {
                    nativeAdContainer = new NativeAdLayout(this);
                }
                else  if (ad instanceof CMSAdAdmob)
                {
                    nativeAdContainer = new UnifiedNativeAdView(this);
                }
                else
                {
                    nativeAdContainer = new RelativeLayout(this);
                }

                nativeAdContainer.addView(adView);

                RelativeLayout adMediaContainerLay = (RelativeLayout)nativeAdContainer.findViewById(R.id.mediaContainer);
                TextView nativeTitle = (TextView) nativeAdContainer.findViewById(R.id.nativeTitle);
                TextView nativeCTA = (TextView)nativeAdContainer.findViewById(R.id.nativeCTA);
                RelativeLayout adLabelContainer = (RelativeLayout)nativeAdContainer.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout adMustIncludeContainer = (RelativeLayout)nativeAdContainer.findViewById(R.id.nativeMustIncludeContainer);


                // The CTA background is a rectangle. When the boolean flags allow, it gets a 5dp
                // radius on all four corners (eight values, an x and a y for each corner) and a
                // 3dp stroke. The colours come from the setPasswordAD resources.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);

                if (getResources().getBoolean(R.bool.setPasswordADCtaRadius))
                {
                    float rad = CMSHelperFunctions.convertDpToPixel(5,this);
                    drawable.setCornerRadii(new float[] { rad,rad,rad,rad, rad,rad,rad,rad });
                }

                drawable.setColor(ContextCompat.getColor(this,R.color.setPasswordADCtaBgdColor));
                if (getResources().getBoolean(R.bool.setPasswordADCtaStroke))
                {
                    drawable.setStroke((int)CMSHelperFunctions.convertDpToPixel(3,this),ContextCompat.getColor(this,R.color.setPasswordADCtaStrokeColor));
                }

                nativeCTA.setBackground(drawable);
                nativeCTA.setTextColor(ContextCompat.getColor(this,R.color.setPasswordADCtaTextColor));
                nativeTitle.setTextColor(ContextCompat.getColor(this,R.color.setPasswordADTitleColor));
                nativeAdContainer.setBackgroundColor(ContextCompat.getColor(this,R.color.setPasswordADBgdColor));

                // The title, the CTA and the media container go into the views list passed to
                // prepareNativeAdView, along with their separate arguments.
                List<View> views = new ArrayList<>();
                views.add(nativeTitle);
                views.add(nativeCTA);
                views.add(adMediaContainerLay);

                ad.prepareNativeAdView(this, nativeAdContainer,null, adMediaContainerLay, nativeTitle,nativeCTA,adLabelContainer,adMustIncludeContainer,views);

                nativeContainer.addView(nativeAdContainer);

                // Reports the ad's ID to CMSMain once the view is in nativeContainer.
                CMSMain.nativeAdUsed(this, ad.getAdID());
            }
        }

    }

    private void removeNativeAd()
    {
        // Clearing the flag lets the next nativeAvaiableForActionID place an ad again.
        nativeShowed = false;
        nativeContainer.removeAllViews();
    }

    @Override
    public void nativeAvaiableForActionID(String idForAction)
    {
        super.nativeAvaiableForActionID(idForAction);

        // Acts only for the cms_native ID, only when the setPasswordAD flag is on, and only while
        // no ad is showing.
        if (idForAction.equalsIgnoreCase(getString(R.string.cms_native)))
        {
            if (this.getResources().getBoolean(R.bool.setPasswordAD))
            {

                if (!nativeShowed) {
                    showNextNative(getString(R.string.cms_native));
                }
            }
        }

    }

    @Override
    public void nativeDidClick(String idForAction)
    {
        super.nativeDidClick(idForAction);

        // A clicked ad is taken down at once and the flag reset, so the next availability callback
        // can show a new one.
        removeNativeAd();
    }

    @Override
    public void videoRewardedAvaiableForActionID(String idForAction) {

    }

    @Override
    public void videoRewardedForActionID(String idForAction) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String idForAction) {

    }

    @Override
    public void optionsReady() {

    }

    /**
     * Empty hook; LockMainActivity overrides it to build its pages on resume.
     */
    void setupViewPager(){

    }

    /**
     * Empty hook; LockMainActivity overrides it to count failed attempts.
     */
    public void setError() {

    }
}
