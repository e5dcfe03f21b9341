/*
 * A small stand-in for the app maker's ad and consent service (com.cms), written from the app's
 * calls. It shows no ads and uses no network: every ad request answers "none", and it only keeps
 * the user's consent answer.
 */
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;

public class CMSMain {

    /**
     * The callbacks the service reports to a screen.
     */
    public interface CMSMainInterface {
        void optionsReady();
        void cmsStarted();
        void startInterstitialAvaiableForActionID(String actionID);
        void startInterstitialUnavaiableForActionID(String actionID);
        void videoRewardedAvaiableForActionID(String actionID);
        void videoRewardedUnavaiableForActionID(String actionID);
        void videoRewardedForActionID(String actionID);
        void takeoverADdisplayedForActionID(String actionID);
        void takeoverADhiddenForActionID(String actionID);
        void bannerAvaiableForActionID(String actionID);
        void bannerUnavaibleForActionID(String actionID);
        void onNeedConsent();
        void nativeAvaiableForActionID(String actionID);
        void nativeUnavaiableForActionID(String actionID);
        void nativeDidClick(String actionID);
    }

    private static final String PREFS = "cms_stand_in";
    private static final String CONSENT = "consent";

    private static Context appContext;

    public static void startCMS(boolean fromServer, boolean crossPromotion) {
    }

    /**
     * Reports that the service has started and its options are ready, then asks for consent while
     * no answer is stored.
     */
    public static void resume(Activity activity, CMSMainInterface listener) {
        appContext = activity.getApplicationContext();
        listener.cmsStarted();
        listener.optionsReady();
        if (!prefs().contains(CONSENT)) {
            listener.onNeedConsent();
        }
    }

    public static void pause(Activity activity) {
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void nativeAdUsed(Activity activity, String adID) {
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    public static boolean shouldShowWithdraw() {
        return appContext != null && prefs().contains(CONSENT);
    }

    public static void setConsent(Context context, boolean given) {
        appContext = context.getApplicationContext();
        prefs().edit().putBoolean(CONSENT, given).apply();
    }

    public static void withdrawConsent(Context context) {
        appContext = context.getApplicationContext();
        prefs().edit().remove(CONSENT).apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
