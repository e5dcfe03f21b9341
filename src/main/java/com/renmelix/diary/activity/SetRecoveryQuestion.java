/*
 * Collects a recovery question and answer, and saves them together with any credential values that
 * arrived in the launching intent. It then opens MainActivity with the fromRecovery flag. The
 * credential extras are read once in onCreate into fields, and they are written to preferences
 * only after the save button passes its empty-field checks. When the ad framework reports a native
 * ad for the native action id, that ad replaces the logo in nativeContainer; removeNativeAd brings
 * the logo back, and nativeShowed stops a second ad from being inserted while one is on screen.
 * Back presses and stop events go through the ad framework before the screen finishes or the ad is
 * cleared.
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

public class SetRecoveryQuestion extends MasterActivity {

    TextView createRecoveryLabelT;

    EditText questionE,answE;
    ImageView saveI,imgLogo;
    /**
     * Credential values passed in by the launching screen under the keys curpass, pin and pattern;
     * each one stays null if its key is absent.
     */
    String mCurrPass,mCurrPin,mCurrPattern;

    private RelativeLayout nativeContainer;
    /**
     * True while an ad view sits in nativeContainer; nativeAvaiableForActionID checks it so that
     * only one ad is inserted until removeNativeAd resets it.
     */
    private boolean nativeShowed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_recovery_question);

        // The intent may carry no extras; then all three credential fields stay null and saving
        // writes only the question and the answer.
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            if (extras.containsKey("curpass")) {
                mCurrPass = extras.getString("curpass");
            }
            if (extras.containsKey("pin")) {
                mCurrPin = extras.getString("pin");
            }

            if (extras.containsKey("pattern")) {
                mCurrPattern = extras.getString("pattern");
            }
        }

        createRecoveryLabelT = findViewById(R.id.txtCreateQuestion);
        createRecoveryLabelT.setTextColor(getResources().getColor(R.color.lockMessageTextColor));
        createRecoveryLabelT.setTypeface(Constants.getInstance().getFont1Light());

        nativeContainer = findViewById(R.id.nativeContainer);
        imgLogo = findViewById(R.id.imgLogo);


        questionE =  findViewById(R.id.changeRecoveryText);
        answE = findViewById(R.id.answerText);

        questionE.setTypeface(Constants.getInstance().getFont1Light());
        answE.setTypeface(Constants.getInstance().getFont1Light());

        saveI =  findViewById(R.id.btnCreate);
        saveI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first empty field, so the question is checked before the
                // answer and only one toast shows per tap; text made only of spaces has a nonzero
                // length and passes.
                if (questionE.getText().toString().length()==0) {
                    Toast.makeText(SetRecoveryQuestion.this,getString(R.string.please_enter_question),Toast.LENGTH_LONG).show();
                } else if (answE.getText().toString().length()==0) {
                    Toast.makeText(SetRecoveryQuestion.this,getString(R.string.please_enter_answer),Toast.LENGTH_LONG).show();
                } else {
                    // All three blocks write the same curpass key, in the order password, pin,
                    // pattern, so the last non-empty one wins; for example, if both a pin and a
                    // pattern are given, curpass ends up equal to the pattern. The pin and the
                    // pattern are also stored under their own keys.
                    if (mCurrPass != null && mCurrPass.length() > 0) {
                        PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("curpass", mCurrPass);
                    }
                    if (mCurrPin != null && mCurrPin.length() > 0) {
                        PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("curpass", mCurrPin);
                        PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("pin", mCurrPin);
                    }

                    if (mCurrPattern != null && mCurrPattern.length() > 0) {
                        PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("curpass", mCurrPattern);
                        PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("pattern", mCurrPattern);
                    }

                    PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("recquest", questionE.getText().toString());
                    PreferencesManager.getInstance(SetRecoveryQuestion.this).setStringValue("recansw", answE.getText().toString());

                    // Calling finish after starting MainActivity removes this screen from the back
                    // stack, so going back from MainActivity does not return here.
                    Intent intent = new Intent(SetRecoveryQuestion.this, MainActivity.class);
                    intent.putExtra("fromRecovery", true);
                    UIApplication.isBack = true;
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {

        UIApplication.isBack = true;
        // If the framework shows an interstitial for the back action, the activity stays open
        // here; otherwise it finishes at once.
        if (CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {

        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A stop caused by finishing is skipped; the ad is removed, and the logo restored, only
        // when the activity is merely leaving the foreground and the framework asks for it.
        if (!isFinishing()) {
            if(CMSMain.shouldRemoveNativeAd()){
                removeNativeAd();
            }
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Loading is shown after a framework restart only when the showLoadingAfterCMSRestart
        // resource equals YES, with case ignored.
        LoadingManagerNEW.getInstance().cmsStarted(this,getString(R.string.showLoadingAfterCMSRestart).equalsIgnoreCase("YES"),getString(R.string.cms_app_start));
    }

    /**
     * Builds a native ad view for actionId and places it in nativeContainer in place of the logo.
     * The container is emptied first so that old ad views never stack up; if no ad is available or
     * no inflater is returned, the container is left empty and the logo's visibility is not
     * touched.
     */
    private void showNextNative(String actionId) {

        nativeContainer.removeAllViews();   

        CMSAd adNative = CMSMain.getNativeAdForActionID(this, actionId);
        if (adNative!=null) {  
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {   

                nativeShowed = true;
                imgLogo.setVisibility(View.GONE);

                View content = inflater.inflate(R.layout.native_ad_item, null);

                ViewGroup adViewGroup;

                // The wrapper view is chosen by the ad's class: Facebook ads get NativeAdLayout,
                // AdMob ads get UnifiedNativeAdView, and any other CMSAd gets a plain
                // RelativeLayout.
                if (adNative instanceof CMSAdFacebook) {
                    adViewGroup = new NativeAdLayout(this);
                }else if (adNative instanceof CMSAdAdmob) {
                    adViewGroup = new UnifiedNativeAdView(this);
                } else {
                    adViewGroup = new RelativeLayout(this);
                }

                adViewGroup.addView(content);

                // These lookups search the inflated native_ad_item inside the wrapper; nativeTitle
                // and btnNativeCTA are used below without null checks, so the layout has to
                // contain those ids.
                RelativeLayout adMedia = adViewGroup.findViewById(R.id.mediaContainer);
                TextView nativeTitle = adViewGroup.findViewById(R.id.nativeTitle);
                TextView btnNativeCTA = adViewGroup.findViewById(R.id.nativeCTA);
                RelativeLayout adLabel = adViewGroup.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout cmsAdLabel = adViewGroup.findViewById(R.id.nativeMustIncludeContainer);

                GradientDrawable shape =  new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // Rounded corners and the stroke are each switched on by a boolean resource; the
                // radius is 5 dp, given as eight values (an x and a y for each corner), and the
                // stroke is 3 dp, both converted to pixels for the current screen.
                if(getResources().getBoolean(R.bool.setPasswordADCtaRadius)){
                    float rad = CMSHelperFunctions.convertDpToPixel(5,this);
                    shape.setCornerRadii(new float[] { rad, rad, rad, rad, rad, rad, rad, rad});
                }
                shape.setColor(ContextCompat.getColor(this,R.color.setPasswordADCtaBgdColor));

                if(getResources().getBoolean(R.bool.setPasswordADCtaStroke)){
                    float stroke =  CMSHelperFunctions.convertDpToPixel(3,this);
                    shape.setStroke((int)stroke, ContextCompat.getColor(this,R.color.setPasswordADCtaStrokeColor));
                }

                btnNativeCTA.setBackground(shape);
                btnNativeCTA.setTextColor(ContextCompat.getColor(this,R.color.setPasswordADCtaTextColor));
                nativeTitle.setTextColor(ContextCompat.getColor(this,R.color.setPasswordADTitleColor));
                adViewGroup.setBackgroundColor(ContextCompat.getColor(this,R.color.setPasswordADBgdColor));

                // Only the title, the call-to-action and the media area are registered as
                // clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeTitle);
                clickableViews.add(btnNativeCTA);
                clickableViews.add(adMedia);

                adNative.prepareNativeAdView(this,adViewGroup,null,adMedia,nativeTitle,btnNativeCTA,adLabel,cmsAdLabel,clickableViews);

                nativeContainer.addView(adViewGroup);
                // The framework is told the ad was used only after its view is attached, and it is
                // identified by the ad's id.
                CMSMain.nativeAdUsed(this, adNative.getAdID());
            }
        }
    }

    private void removeNativeAd() {

        // Clearing the flag lets the next availability callback insert a fresh ad.
        nativeShowed = false;
        nativeContainer.removeAllViews();
        imgLogo.setVisibility(View.VISIBLE);
    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        super.nativeAvaiableForActionID(actionId);

        // An ad is inserted only for the cms_native action id and only when the homeADScroller
        // flag is on; other ids are handled by the parent alone.
        if(actionId.equalsIgnoreCase(getString(R.string.cms_native)) &&
                getResources().getBoolean(R.bool.homeADScroller)) {
            if(!nativeShowed){

                showNextNative(getString(R.string.cms_native));
            }
        }
    }

    @Override
    public void nativeDidClick(String actionId) {
        super.nativeDidClick(actionId);
        // A clicked ad is taken off the screen right after the parent handles the click.
        removeNativeAd();
    }


}
