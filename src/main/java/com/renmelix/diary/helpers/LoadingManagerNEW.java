/*
 * Manages a full-screen white cover with a spinner that blocks the screen under it while the ad
 * service starts, and shows the ad-consent dialog. A screen calls onCreate or cmsStarted to put
 * the cover up. The cover comes down when no start interstitial can be shown, when the
 * interstitial callbacks arrive, or on onPause. The cover is found again through its view tag, so
 * the shared instance keeps no reference to it.
 */
package com.renmelix.diary.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.CMSMain;

import rose.goldiary.R;

/**
 * Puts a loading cover over a screen while the ad service starts and its start interstitial is
 * decided, and asks the user for ad consent.
 */
public class LoadingManagerNEW {

    private static final String COVER_TAG = "loadingCover";

    /**
     * Created lazily and shared by all screens. The only per-screen state it keeps is the last
     * consent dialog.
     */
    private static LoadingManagerNEW instance;

    private AlertDialog consentDialog;

    public static LoadingManagerNEW getInstance() {
        if (instance == null)
            instance = new LoadingManagerNEW();
        return instance;
    }

    /**
     * Covers the screen as soon as it is created, before the ad service has started.
     */
    public void onCreate(Activity activity) {
        showCover(activity);
    }

    /**
     * The cover stays only while a start interstitial is shown; its callbacks remove it.
     */
    public void cmsStarted(Activity activity, boolean showLoading, String actionId) {
        if (showLoading)
            showCover(activity);
        // Removes the cover at once when the service shows no interstitial for this action.
        // Otherwise the cover waits for the interstitial callbacks or onPause.
        if (!CMSMain.showInterstitialForActionID(activity, actionId))
            removeCover(activity);
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
        removeCover(activity);
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        removeCover(activity);
    }

    public void onPause(Activity activity) {
        removeCover(activity);
    }

    /**
     * One dialog per screen: a second request while it is showing is ignored. The answer goes to
     * the ad service, and the screen hears optionsReady so it can offer the withdraw button.
     */
    public void showConsent(final Activity activity, String privacyUrl) {
        // A dialog that is already showing for this same activity blocks a second one. A dialog
        // owned by another activity does not.
        if (activity.isFinishing() || (consentDialog != null && consentDialog.isShowing() && consentDialog.getOwnerActivity() == activity))
            return;
        String message = activity.getString(R.string.adsConsentMessage) + " <a href=\"" + privacyUrl + "\">" + activity.getString(R.string.adsConsentPrivacy) + "</a>";
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener. Yes stores consent as true and No as false.
                CMSMain.setConsent(activity, which == DialogInterface.BUTTON_POSITIVE);
                if (activity instanceof CMSMain.CMSMainInterface)
                    ((CMSMain.CMSMainInterface) activity).optionsReady();
            }
        };
        consentDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.adsConsentTitle)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.adsConsentYes, answer)
                .setNegativeButton(R.string.adsConsentNo, answer)
                .setCancelable(false)
                .create();
        // The owner is recorded so the duplicate check can tell which screen the dialog belongs
        // to.
        consentDialog.setOwnerActivity(activity);
        consentDialog.show();
        ((TextView) consentDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void withdrawConsent(Activity activity, CMSMain.CMSMainInterface listener) {
        CMSMain.withdrawConsent(activity);
        // The screen first hears optionsReady, so it can refresh its options, and then
        // onNeedConsent, so it can ask again.
        listener.optionsReady();
        listener.onNeedConsent();
    }

    private void showCover(Activity activity) {
        // Showing the cover is idempotent: when a view with the cover tag is already in the
        // window, nothing is added.
        if (activity.getWindow().getDecorView().findViewWithTag(COVER_TAG) != null)
            return;
        FrameLayout cover = new FrameLayout(activity);
        cover.setTag(COVER_TAG);
        cover.setBackgroundColor(Color.WHITE);
        // Clickable, so the screen under it takes no touches.
        cover.setClickable(true);
        cover.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added over the existing content and filling the screen.
        activity.addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeCover(Activity activity) {
        // Does nothing when no cover is present, so every remove path can run any number of times.
        View cover = activity.getWindow().getDecorView().findViewWithTag(COVER_TAG);
        if (cover != null)
            ((ViewGroup) cover.getParent()).removeView(cover);
    }
}
