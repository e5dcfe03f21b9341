/*
 * A small stand-in for the ad service's base screen (com.cms), written from the app's calls: an
 * AppCompatActivity that answers every CMSMain callback with nothing and reports its resume and
 * pause to CMSMain.
 */
package com.cms;

import android.support.v7.app.AppCompatActivity;

public class CMSAppCompatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.resume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CMSMain.pause(this);
    }

    @Override
    public void optionsReady() {
    }

    @Override
    public void cmsStarted() {
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {
    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {
    }

    @Override
    public void videoRewardedForActionID(String actionID) {
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
    }

    @Override
    public void onNeedConsent() {
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
    }

    @Override
    public void nativeDidClick(String actionID) {
    }
}
