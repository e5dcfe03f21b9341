/*
 * A settings screen that sends each button to its destination: the password and recovery screens,
 * a share chooser, the Play Store rating and publisher pages, feedback through RaterDialog, the
 * privacy policy, and consent withdrawal. All buttons share one onClick that switches on the view
 * id. For back and share, the ad framework may show an interstitial first; when it does, the
 * action waits until takeoverADhiddenForActionID finishes the screen or opens the share chooser
 * after the ad closes. Most external actions pass through a 1.5 second click throttle kept in
 * mLastClickTime.
 */
package com.renmelix.diary.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.customComponents.RaterDialog;
import com.renmelix.diary.helpers.LoadingManagerNEW;
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.PreferencesManager;

import rose.goldiary.R;

public class SettingsActivity extends MasterActivity implements View.OnClickListener {



    /**
     * Time of the last click the throttle accepted, taken from elapsedRealtime; it starts at 0, so
     * the first throttled click is accepted once the device has been up for more than 1.5 seconds.
     */
    private long mLastClickTime;
    private RaterDialog mRaterDialog;

    private ImageView btnWithdrawConsent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ImageView btnBack =  findViewById(R.id.btnBack);
        ImageView setPassword =  findViewById(R.id.setPassword);
        ImageView changeRecovery =  findViewById(R.id.changeRecovery);
        ImageView share =  findViewById(R.id.share);
        ImageView rate =  findViewById(R.id.rate);
        ImageView feedback =  findViewById(R.id.feedback);
        ImageView moreApps =  findViewById(R.id.moreApps);
        ImageView privacy =  findViewById(R.id.privacy);

        btnWithdrawConsent = findViewById(R.id.withdrawConsent);

        btnBack.setOnClickListener(this);
        setPassword.setOnClickListener(this);
        changeRecovery.setOnClickListener(this);
        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        feedback.setOnClickListener(this);
        moreApps.setOnClickListener(this);
        privacy.setOnClickListener(this);
        btnWithdrawConsent.setOnClickListener(this);

        // Built once here from the app's shared preferences and the feedback mail resource; the
        // feedback case checks it for null before use.
        mRaterDialog = new RaterDialog(this,
                PreferencesManager.getInstance(this).getPref(),0,1,4,getString(R.string.feedbackMail),true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                UIApplication.isBack = true;
                // When an interstitial is shown, nothing happens here; finishing waits for
                // takeoverADhiddenForActionID with the back action id.
                if (CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {

                } else {
                    UIApplication.isBack = true;
                    finish();
                }
                break;
            // The two navigation cases skip the click throttle and open their screens directly.
            case  R.id.setPassword:
                UIApplication.isBack = true;
                startActivity(new Intent(this, OrganizePasswordsLockSettings.class));
                break;
            case  R.id.changeRecovery:
                UIApplication.isBack = true;
                startActivity(new Intent(this, ChangeRecoveryQuestionActivity.class));
                break;
            case R.id.share:
                if (!isCrazyTesterClickDetected()) {
                    UIApplication.isBack = true;
                    // The shared text is the app's store page built from the package name; if an
                    // interstitial appears instead, the chooser opens later from
                    // takeoverADhiddenForActionID.
                    if (CMSMain.showInterstitialForActionID(this, getString(R.string.cms_share))) {

                    } else {
                        ShareCompat.IntentBuilder.from(this)
                                .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                                .setType("text/plain")
                                .setSubject(getString(R.string.app_name))
                                .setChooserTitle(R.string.share_title_text)
                                .startChooser();
                    }
                }
                break;
            case R.id.rate:
                if (!isCrazyTesterClickDetected()) {
                    rateApp(this);
                }
                break;
            case R.id.feedback:
                if(!isCrazyTesterClickDetected() && mRaterDialog != null){
                    mRaterDialog.handleFeedback();
                }
                break;
            case R.id.moreApps:
                if (!isCrazyTesterClickDetected()) {
                    moreApps(this);
                }
                break;
            case  R.id.privacy:
                if (!isCrazyTesterClickDetected()) {
                    Constants.onPrivacyPolicyClicked(this);
                }
                break;
            case R.id.withdrawConsent:

                if(!isCrazyTesterClickDetected()){
                    LoadingManagerNEW.getInstance().withdrawConsent(this,this);
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {

        UIApplication.isBack = true;
        if (CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {

        } else {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void optionsReady() {
        super.optionsReady();

        // The withdraw button's visibility is set only once options are ready; until then it keeps
        // the visibility given in the layout.
        if(CMSMain.shouldShowWithdraw()){
            btnWithdrawConsent.setVisibility(View.VISIBLE);
        }else {
            btnWithdrawConsent.setVisibility(View.GONE);
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }


    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);
        // Completes an action that was held back while an interstitial covered it: back finishes
        // the screen, and share opens the same chooser as the share button. Other action ids are
        // ignored here.
        if(actionId.equals(getString(R.string.cms_app_back))){
            UIApplication.isBack = true;
            finish();
        }else if(actionId.equals(getString(R.string.cms_share))){
            ShareCompat.IntentBuilder.from(this)
                                .setText("https://play.google.com/store/apps/details?id=" + getPackageName())
                                .setType("text/plain")
                                .setSubject(getString(R.string.app_name))
                                .setChooserTitle(R.string.share_title_text)
                                .startChooser();
        }
    }

    /**
     * Tries the store app link first and falls back to the web page only on
     * ActivityNotFoundException; a toast shows if the web attempt also throws.
     */
    private void rateApp(Activity ctx) {

        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + ctx.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Works in the same two steps for the publisher search, but any exception from the first start
     * triggers the web fallback, and the same intent is reused with its data replaced.
     */
    private void moreApps(Activity ctx) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q="+"pub:"+ctx.getResources().getString(R.string.moreAppsChannel)));

        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setData(Uri.parse("http://play.google.com/store/search?q="+"pub:"+ctx.getResources().getString(R.string.moreAppsChannel)));
                ctx.startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(this, getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Ignores repeated clicks that come within 1.5 seconds of the last accepted one
    private boolean isCrazyTesterClickDetected(){
        // For example, after a click is accepted at 10000 ms, a click at 11000 is rejected (1000 <
        // 1500) and leaves the mark unchanged, so a click at 11500 is accepted (1500 >= 1500) and
        // moves the mark.
        if(SystemClock.elapsedRealtime() - mLastClickTime >= 1500){
            mLastClickTime = SystemClock.elapsedRealtime();
        }else {
            return true;
        }
        return false;
    }

}
