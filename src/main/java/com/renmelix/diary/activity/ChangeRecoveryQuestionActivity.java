/*
 * Screen for setting a new recovery question and answer, saved under the "recquest" and "recansw"
 * preference keys once both fields are non-empty. Back, save and a closed back interstitial each
 * set UIApplication.isBack before finishing. It also shows a single native ad in nativeContainer
 * when the CMS reports one for the cms_native ID and the setPasswordAD flag is on. nativeShowed
 * records whether an ad is displayed; stopping without finishing, or clicking the ad, clears it so
 * a later callback can fill the container again.
 */
package com.renmelix.diary.activity;

import android.content.Context;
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
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

public class ChangeRecoveryQuestionActivity extends MasterActivity implements View.OnClickListener{

    ImageView btnBack, btnSave;
    TextView txtChangeQuestion;
    EditText questionText;
    EditText answerText;
    /**
     * True while an ad occupies nativeContainer; it gates nativeAvaiableForActionID so an ad is
     * not replaced.
     */
    private boolean nativeShowed = false;
    private RelativeLayout nativeContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_question);

        init();







    }

    private void init(){
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        txtChangeQuestion = findViewById(R.id.txtCreateQuestion);
        questionText = findViewById(R.id.changeRecoveryText);
        answerText = findViewById(R.id.answerText);
        // All three text views use the light variant of the first loaded font.
        txtChangeQuestion.setTypeface(Constants.getInstance().getFont1Light());
        questionText.setTypeface(Constants.getInstance().getFont1Light());
        answerText.setTypeface(Constants.getInstance().getFont1Light());
        txtChangeQuestion.setTextColor(getResources().getColor(R.color.lockSetPasswordsTextColor));

        nativeContainer = findViewById(R.id.nativeContainer);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                // isBack is set before trying the interstitial, so the pause the ad causes is also
                // marked. When the ad shows, takeoverADhiddenForActionID does the finishing.
                UIApplication.isBack = true;
                if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
                    UIApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnSave:

                // The question is checked first, so with both fields empty only its toast appears.
                // Text made only of spaces has length above 0 and passes.
                if(questionText.getText().toString().length() == 0){
                    Toast.makeText(this, getString(R.string.please_enter_question), Toast.LENGTH_LONG).show();

                }else{
                    if(answerText.getText().toString().length() == 0){
                        Toast.makeText(this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG).show();
                    }else{
                        // Both values are written as entered, overwriting any earlier question and
                        // answer.
                        PreferencesManager.getInstance(this).setStringValue("recquest", questionText.getText().toString());
                        PreferencesManager.getInstance(this).setStringValue("recansw", answerText.getText().toString());
                        UIApplication.isBack = true;
                        finish();
                    }
                }


                break;
        }
    }

    @Override
    public void onBackPressed(){
        UIApplication.isBack = true;
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the CMS asks for it, the ad is dropped on a stop that is not a finish. nativeShowed
        // is reset so the next availability callback loads a fresh one.
        if(!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            removeNativeAd();
        }

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        // Matches the back ID with case-sensitive equals, after super has done its own
        // case-insensitive check.
        if(actionID.equals(getString(R.string.cms_app_back))){
            UIApplication.isBack = true;
            finish();


        }

    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    /**
     * Clears the container first so only one ad is ever shown. nativeShowed is set only when an ad
     * is shown, so a later availability callback tries again when none was returned.
     */
    private void showNextNative(String actionID) {
        nativeContainer.removeAllViews();

        CMSAd cmsAd = CMSMain.getNativeAdForActionID(this, actionID);
        if (cmsAd != null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                // Set as soon as an inflater is available, before the ad views are built.
                nativeShowed = true;
                View view = inflater.inflate(R.layout.native_ad_item, null);

                ViewGroup outerView = null;

                // The wrapper matches the ad's class, since each network's SDK binds its ad to its
                // own container type; any other ad uses a plain RelativeLayout.
                if (cmsAd instanceof CMSAdFacebook) {
                    outerView = new NativeAdLayout(this);
                } else if (cmsAd instanceof CMSAdAdmob) {
                    outerView = new UnifiedNativeAdView(this);
                } else {
                    outerView = new RelativeLayout(this);
                }

                outerView.addView(view);


                RelativeLayout mediaView = outerView.findViewById(R.id.mediaContainer);
                TextView nativeAdTitle = outerView.findViewById(R.id.nativeTitle);
                TextView nativeAdCallToAction = outerView.findViewById(R.id.nativeCTA);
                RelativeLayout nativeAdLabel = outerView.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout nativeMustInclude = outerView.findViewById(R.id.nativeMustIncludeContainer);


                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // A radius of 5 dp is applied to all four corners; the eight values are x/y radius
                // pairs, one pair per corner.
                if(getResources().getBoolean(R.bool.setPasswordADCtaRadius)) {
                    float rr = CMSHelperFunctions.convertDpToPixel(5f, this);
                    shape.setCornerRadii((new float[]{rr, rr, rr, rr, rr, rr, rr, rr}));
                }
                shape.setColor(ContextCompat.getColor(this, R.color.setPasswordADCtaBgdColor));
                if(getResources().getBoolean(R.bool.setPasswordADCtaStroke)) {
                    shape.setStroke((int) CMSHelperFunctions.convertDpToPixel(3f, this), ContextCompat.getColor(this, R.color.setPasswordADCtaStrokeColor));
                }
                nativeAdCallToAction.setBackground(shape);



                nativeAdCallToAction.setTextColor(ContextCompat.getColor(this, R.color.setPasswordADCtaTextColor));
                nativeAdTitle.setTextColor(ContextCompat.getColor(this, R.color.setPasswordADTitleColor));
                outerView.setBackgroundColor(ContextCompat.getColor(this, R.color.setPasswordADBgdColor));

                // The title, call-to-action and media area are clickable, while the label and
                // must-include containers are not.
                List<View> clickTargets = new ArrayList<>();
                clickTargets.add(nativeAdTitle);
                clickTargets.add(nativeAdCallToAction);

                clickTargets.add(mediaView);

                cmsAd.prepareNativeAdView(this, outerView, null, mediaView, nativeAdTitle, nativeAdCallToAction, nativeAdLabel,nativeMustInclude,  clickTargets);


                nativeContainer.addView(outerView);


                // Reports the displayed ad's ID back to the CMS after it is attached.
                CMSMain.nativeAdUsed(this, cmsAd.getAdID());





            }
        }
    }

    private void removeNativeAd(){
        nativeShowed = false;
        nativeContainer.removeAllViews();
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);
        // Reacts only to the cms_native ID, ignoring case, and only while the setPasswordAD flag
        // is on and no ad is showing.
        if(actionID.equalsIgnoreCase(getString(R.string.cms_native))){
            if(getResources().getBoolean(R.bool.setPasswordAD)){
                if(!nativeShowed) {
                    showNextNative(getString(R.string.cms_native));
                }
            }

        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        // A click clears the ad and the flag, so the next availability callback can show another
        // one.
        removeNativeAd();
    }
}
