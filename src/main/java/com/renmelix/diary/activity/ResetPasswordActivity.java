/*
 * Lets the user get past the password lock by answering a stored recovery question, and can show
 * one native ad in place of a logo. onCreate fills in the question from preferences and wires the
 * reset button. On a correct answer, that button restarts the task with the main screen under the
 * settings screen. Ad content arrives through CMS callbacks: nativeAvaiableForActionID calls
 * showNextNative, while nativeDidClick and onStop call removeNativeAd, and the shared nativeShowed
 * flag stops a shown ad from being rebuilt. Back presses go through a back interstitial and finish
 * either at once or in takeoverADhiddenForActionID once that ad is hidden.
 */
package com.renmelix.diary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.helpers.LoadingManagerNEW;
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

public class ResetPasswordActivity extends MasterActivity {
    TextView createRecoveryLabelT;
    TextView questionT;
    EditText answE;
    ImageView resetI;
    /**
     * True while an ad view sits in nativeContainer; set in showNextNative, cleared in
     * removeNativeAd, and checked so a second availability callback does not replace a shown ad.
     */
    private boolean nativeShowed = false;
    /**
     * Holds at most one ad holder, because showNextNative empties it before adding and
     * removeNativeAd empties it outright.
     */
    private RelativeLayout nativeContainer;
    ImageView imgLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        createRecoveryLabelT = (TextView) findViewById(R.id.txtCreateQuestion);
        createRecoveryLabelT.setTypeface(Constants.getInstance().getFont1Light());
        createRecoveryLabelT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        answE = (EditText) findViewById(R.id.answerText);
        answE.setTypeface(Constants.getInstance().getFont1Light());
        questionT = (TextView) findViewById(R.id.txtQuestion);
        questionT.setTypeface(Constants.getInstance().getFont1Light());
        questionT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        // The question comes from the "recquest" preference; with nothing stored the label gets
        // the empty default.
        questionT.setText(PreferencesManager.getInstance(this).getStringValue("recquest", ""));
        resetI = (ImageView) findViewById(R.id.btnReset);

        resetI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer stops here with a prompt and never reaches the comparison below.
                if (answE.getText().toString().length() == 0) {
                    Toast.makeText(ResetPasswordActivity.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                } else if (answE.getText().toString().equalsIgnoreCase(PreferencesManager.getInstance(ResetPasswordActivity.this).getStringValue("recansw", ""))) {
                    // Both intents go in one startActivities call, so SettingsActivity opens on
                    // top of a fresh MainActivity; CLEAR_TASK with NEW_TASK on the first intent
                    // drops every screen below, this one included, so Back from settings lands on
                    // the main screen.
                    Intent[] intents = new Intent[2];
                    intents[0] = new Intent(ResetPasswordActivity.this, MainActivity.class);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intents[1] = new Intent(ResetPasswordActivity.this, SettingsActivity.class);
                    // Both static flags are changed before startActivities, so they already hold
                    // these values when the new screens are created.
                    UIApplication.shouldLock = false;
                    UIApplication.isBack = true;
                    startActivities(intents);
                    finish();
                } else {
                    Toast.makeText(ResetPasswordActivity.this, getString(R.string.incorrect_answer), Toast.LENGTH_LONG).show();
                }
            }
        });
        nativeContainer = (RelativeLayout) findViewById(R.id.nativeContainer);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        // If the CMS shows a back interstitial, closing waits until takeoverADhiddenForActionID
        // reports it hidden; otherwise the screen closes now.
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ad is dropped and the logo restored only when the activity is stopped without
        // finishing and the CMS asks for it.
        if (!isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAd();
            }
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // The "showLoadingAfterCMSRestart" string becomes a boolean by a case-insensitive match
        // against "YES"; any other text gives false.
        LoadingManagerNEW.getInstance().cmsStarted(this, getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"), getString(R.string.cms_app_start));
    }

    private void showNextNative(String actionID) {
        // Emptied first, so when no ad is returned the container is left empty while nativeShowed
        // and the logo stay as they were.
        nativeContainer.removeAllViews();
        CMSAd nativeAd = CMSMain.getNativeAdForActionID(this, actionID);

        if (nativeAd != null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // The flag and the logo change only once both the ad and the inflater are present.
                nativeShowed = true;
                imgLogo.setVisibility(View.GONE);
                // Inflated without a parent, then added to the holder so the ids below can be
                // found through the holder.
                View adView = inflater.inflate(R.layout.native_ad_item, null);
                ViewGroup adHolder;

                // The holder class follows the ad's class: a Facebook ad gets a NativeAdLayout, an
                // AdMob ad a UnifiedNativeAdView, any other a plain RelativeLayout.
                if (nativeAd instanceof CMSAdFacebook) {
                    adHolder = new NativeAdLayout(this);
                } else if (nativeAd instanceof CMSAdAdmob) {
                    adHolder = new UnifiedNativeAdView(this);
                } else {
                    adHolder = new RelativeLayout(this);
                }

                adHolder.addView(adView);

                RelativeLayout nativeMediaContainer = adHolder.findViewById(R.id.mediaContainer);
                TextView txtTitle = adHolder.findViewById(R.id.nativeTitle);
                TextView txtCTA = adHolder.findViewById(R.id.nativeCTA);

                RelativeLayout adChoicesContainer = adHolder.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout mustInclude = adHolder.findViewById(R.id.nativeMustIncludeContainer);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                if (getResources().getBoolean(R.bool.homeADScrollerCtaRadius)) {
                    float radius = CMSHelperFunctions.convertDpToPixel(5, this);
                    // Eight values because GradientDrawable takes an x and a y radius for each of
                    // the four corners; the 5 dp radius was converted to pixels for the screen
                    // density.
                    gradientDrawable.setCornerRadii(new float[] { radius, radius,  radius, radius, radius, radius, radius, radius});
                }
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.homeADScrollerCtaBgdColor));
                if (getResources().getBoolean(R.bool.homeADScrollerCtaStroke)) {
                    float stroke = CMSHelperFunctions.convertDpToPixel(3, this);
                    // The 3 dp stroke is converted to pixels and truncated to an int width.
                    gradientDrawable.setStroke((int) stroke, ContextCompat.getColor(this, R.color.homeADScrollerCtaStrokeColor));
                }
                txtCTA.setBackground(gradientDrawable);
                txtCTA.setTextColor(ContextCompat.getColor(this, R.color.homeADScrollerCtaTextColor));
                txtTitle.setTextColor(ContextCompat.getColor(this, R.color.homeADScrollerTitleColor));
                adHolder.setBackgroundColor(ContextCompat.getColor(this, R.color.homeADScrollerBgdColor));

                // Title, call-to-action and media area are passed on as the views that respond to
                // clicks on the ad.
                List<View> clickHandlersList = new ArrayList<>();
                clickHandlersList.add(txtTitle);
                clickHandlersList.add(txtCTA);
                clickHandlersList.add(nativeMediaContainer);

                nativeAd.prepareNativeAdView(this, adHolder, null, nativeMediaContainer, txtTitle, txtCTA, adChoicesContainer, mustInclude, clickHandlersList);
                nativeContainer.addView(adHolder);
                // The ad is reported as used only after its holder is in the container.
                CMSMain.nativeAdUsed(this, nativeAd.getAdID());
            }
        }
    }

    private void removeNativeAd() {
        nativeShowed = false;
        nativeContainer.removeAllViews();
        imgLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        // Only the cms_native action ID is handled, and only if the homeADScroller flag allows ads
        // and none is shown yet.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
            if (getResources().getBoolean(R.bool.homeADScroller) && !nativeShowed) {
                showNextNative(getString(R.string.cms_native));
            }
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        // Clearing the shown ad resets nativeShowed, so the next availability callback can show a
        // new one.
        removeNativeAd();
    }

    @Override
    public void takeoverADhiddenForActionID(String cmsActionID) {
        super.takeoverADhiddenForActionID(cmsActionID);
        // Finishes the back navigation that onBackPressed held off while the back interstitial was
        // on screen.
        if (cmsActionID.equals(getString(R.string.cms_app_back))) {
            finish();
        }
    }
}
