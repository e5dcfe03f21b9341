/*
 * Covers the Settings screen's outgoing links and their fallbacks, the RaterDialog's counting,
 * interval and routing by stars, and when the consent dialog is asked. openSettings builds
 * SettingsActivity directly with isBack set, and click first runs two seconds of looper time so
 * the screen's 1.5 s double-click guard never swallows a click. Started Intents are read from the
 * application's shadow, so starts made by dialogs and by activities are seen alike.
 */
package com.renmelix.diary;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.cms.CMSMain;
import com.renmelix.diary.activity.LockMainActivity;
import com.renmelix.diary.activity.SettingsActivity;
import com.renmelix.diary.customComponents.RaterDialog;
import com.renmelix.diary.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import rose.goldiary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings links, the rating prompt, and the ad service stand-in with its consent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {

    private Application app;
    private String pkg;

    @Before
    public void reset() throws Exception {
        // Clears the PreferencesManager singleton through reflection, so each test gets a new
        // instance.
        Field prefs = PreferencesManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        UIApplication.isBack = false;
        UIApplication.shouldLock = false;
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
    }

    private SettingsActivity openSettings() {
        // isBack is set before the screen is built, the same way the other tests open a screen
        // directly.
        UIApplication.isBack = true;
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Waits out the screen's double-click guard (1.5 s), then clicks. */
    private void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        // Runs whatever the click posted, such as starting a screen or showing a toast.
        ShadowLooper.idleMainLooper();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void answerConsent(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ResolveInfo someApp() {
        // Registering this ResolveInfo for an Intent makes the package manager report an app that
        // can handle it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "com.example.viewer.Main";
        return info;
    }

    @Test
    public void settingsLinksReachTheirIntentsOrErrorToasts() {
        SettingsActivity a = openSettings();
        View withdraw = a.findViewById(R.id.withdrawConsent);
        // The withdraw row stays hidden until consent is given in the dialog shown when the screen
        // opens.
        assertEquals(View.GONE, withdraw.getVisibility());
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        click(a.findViewById(R.id.share));
        Intent share = next();
        // Share is wrapped in a chooser; the store link with this package's id travels inside
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, sent.getStringExtra(Intent.EXTRA_TEXT));

        click(a.findViewById(R.id.rate));
        assertEquals("market://details?id=" + pkg, next().getDataString());

        click(a.findViewById(R.id.feedback));
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.feedbackMail), mail.getDataString());

        click(a.findViewById(R.id.moreApps));
        assertEquals("market://search?q=pub:" + a.getString(R.string.moreAppsChannel), next().getDataString());

        click(a.findViewById(R.id.privacy));
        assertEquals(a.getString(R.string.privacyPolicyUrl), next().getDataString());

        // With no app for an intent: rate falls back to the web store, then to the error toast.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg));
        // Only the web store link has a handler, so rate falls back to it after the market link
        // fails.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, someApp());
        click(a.findViewById(R.id.rate));
        assertEquals(web.getDataString(), next().getDataString());
        // With that handler removed nothing resolves, so no screen starts and the rating error
        // toast is shown.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "com.example.viewer");
        click(a.findViewById(R.id.rate));
        assertNull(next());
        assertEquals(a.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.moreApps));
        assertEquals(a.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.feedback));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        click(withdraw);
        assertFalse(CMSMain.shouldShowWithdraw());
        assertEquals(View.GONE, withdraw.getVisibility());
    }

    private RaterDialog rater(SettingsActivity a, String prefsName) {
        // Each test gets its own preferences file, so counters and timestamps do not carry over
        // from one dialog to the next.
        SharedPreferences prefs = a.getSharedPreferences(prefsName, 0);
        // 1 hour between prompts, every 3rd action, 4 stars or more rate.
        return new RaterDialog(a, prefs, 1, 3, 4, "feedback@example.com", false);
    }

    private void touchStars(RaterDialog dialog, float fraction) {
        ShadowLooper.idleMainLooper();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        // Touches at a fraction of the bar's width: 0.9 lands near the right end, a high rating,
        // and 0.1 near the left, a low one.
        float x = bar.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void raterCountsActionsWaitsItsIntervalAndRoutesByStars() {
        SettingsActivity a = openSettings();
        RaterDialog dialog = rater(a, "raterHigh");
        // With every 3rd action set, the first two shows only count and the third opens the
        // dialog.
        dialog.show();
        dialog.show();
        assertFalse(dialog.isShowing());
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Three more actions reach the count again, but less than an hour has passed since the
        // last prompt.
        for (int i = 0; i < 3; i++)
            dialog.show();
        assertFalse("the interval has not passed", dialog.isShowing());
        // The rater reads the wall clock: move its last prompt two hours back.
        a.getSharedPreferences("raterHigh", 0).edit().putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis() - Duration.ofHours(2).toMillis()).commit();
        dialog.show();
        assertTrue(dialog.isShowing());

        // A high rating opens the store, closes the dialog and records that it was shown.
        touchStars(dialog, 0.9f);
        assertEquals("market://details?id=" + pkg, next().getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(dialog.isAlreadyShown());

        RaterDialog low = rater(a, "raterLow");
        low.show();
        low.show();
        low.show();
        // A low rating keeps the dialog open and shows the button row; yes opens mail to the
        // configured address.
        touchStars(low, 0.1f);
        assertTrue(low.isAlreadyShown());
        assertEquals(View.VISIBLE, low.findViewById(R.id.llButtons).getVisibility());
        low.findViewById(R.id.btnYes).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertFalse(low.isShowing());
    }

    @Test
    public void screensTakeTheirDirectPathAndConsentIsAskedOnceThenAgainAfterWithdrawal() {
        ActivityController<LockMainActivity> lock = Robolectric.buildActivity(LockMainActivity.class).setup();
        LockMainActivity l = lock.get();
        // The lock screen opens with no loading cover and asks for consent once.
        assertNull("no loading cover once the service started", l.getWindow().getDecorView().findViewWithTag("loadingCover"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        // Declining and then pausing and resuming does not ask again: the dialog count stays at
        // one.
        lock.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        l.onBackPressed();
        assertTrue(l.isFinishing());

        SettingsActivity a = openSettings();
        // Settings does not ask again either, and back sets isBack.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(UIApplication.isBack);

        SettingsActivity b = openSettings();
        // Withdrawing asks for consent anew; accepting shows the withdraw row once more.
        click(b.findViewById(R.id.withdrawConsent));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertTrue(CMSMain.shouldShowWithdraw());
        assertEquals(View.VISIBLE, b.findViewById(R.id.withdrawConsent).getVisibility());
    }
}
