/*
 * Drives the app's lock screens under Robolectric along whole user paths: first setup of a pattern
 * and recovery question, unlocking by pattern, PIN or fingerprint, reset through the recovery
 * question, relocking on return, and changing locks in Settings. A list of ActivityControllers
 * serves as the back stack. open builds and resumes a screen from a started Intent, follow pauses
 * the current screen, opens what it started and then stops it, and back resumes the screen below a
 * finishing one. The input helpers press number keys or draw on a 3x3 dot grid, after idling the
 * main looper long enough for the pad to accept input again.
 */
package com.renmelix.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.CMSMain;
import com.renmelix.diary.activity.ChangeRecoveryQuestionActivity;
import com.renmelix.diary.activity.LockChangePasswordActivity;
import com.renmelix.diary.activity.LockMainActivity;
import com.renmelix.diary.activity.LockSetNewPasswordActivity;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.activity.OrganizePasswordsLockSettings;
import com.renmelix.diary.activity.ResetPasswordActivity;
import com.renmelix.diary.activity.SetPasswordActivity;
import com.renmelix.diary.activity.SetRecoveryQuestion;
import com.renmelix.diary.activity.SettingsActivity;
import com.renmelix.diary.customComponents.ConnectPatternView;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

/**
 * The lock screens run from the launcher, each screen paused before the next one
 * resumes, as Android orders them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {

    /**
     * Indexed by digit value, so the order must run from zero to nine: pin maps '7' through
     * KEYS['7' - '0'] to R.id.sevenT.
     */
    private static final int[] KEYS = {R.id.zeroT, R.id.oneT, R.id.twoT, R.id.threeT, R.id.fourT,
            R.id.fiveT, R.id.sixT, R.id.sevenT, R.id.eightT, R.id.nineT};

    /**
     * Controllers in the order their screens opened, the bottom screen first; back resumes the
     * entry just below a finishing one, and leave removes destroyed ones.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Context app;

    @Before
    public void reset() {
        // These static flags outlive a single test, so they are cleared before each one.
        UIApplication.isBack = false;
        UIApplication.shouldLock = false;
        // Dropping the static singletons makes the next getInstance call build a new object for
        // this test's application instead of returning one kept from an earlier test.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FingerPrintHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        CMSMain.setConsent(app, true);
    }

    // ---- navigation as Android does it ----

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span, so delayed posts such as a pad re-enabling or a message resetting actually fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent next() {
        // Returns and removes the most recently recorded started Intent, or null when none remain;
        // the reset test relies on this, reading the top screen of startActivities first.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches by identity; a screen already destroyed and removed by leave fails the test here.
     */
    private ActivityController<? extends Activity> ctl(Activity a) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
        throw new AssertionError("not on the stack: " + a);
    }

    /**
     * Passing the Intent to buildActivity lets the new screen read its extras. The short idle
     * after visible runs work that onResume posts, such as starting another screen, so a following
     * next() can see it.
     */
    private Activity open(Intent intent) throws Exception {
        // Resolves the screen class from the Intent's component; asSubclass throws if the named
        // class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.create().start().postCreate(null).resume().visible();
        idle(10);
        return c.get();
    }

    /** The launcher entry; it finishes in onCreate, so Android destroys it without resuming it. */
    private Activity launch() throws Exception {
        // Only create runs: the entry finishes there, so it is destroyed straight away and never
        // started, matching the case in which Android skips the rest of the lifecycle.
        ActivityController<SetPasswordActivity> c = Robolectric.buildActivity(SetPasswordActivity.class).create();
        assertTrue(c.get().isFinishing());
        Intent first = next();
        c.destroy();
        return open(first);
    }

    /** Shows the screen that a started last: a pauses, the new screen resumes, a stops. */
    private <T extends Activity> T follow(Activity a, Class<T> expected) throws Exception {
        // The first next() gives the latest start; the loop drains any older ones so later null
        // checks in the tests only see starts that happen afterwards.
        Intent intent = next();
        assertNotNull("nothing started from " + a, intent);
        while (next() != null) ;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Pausing before open and stopping after it, through leave, keeps Android's order of old
        // pause, new resume, old stop.
        ctl(a).pause();
        Activity n = open(intent);
        leave(a);
        return expected.cast(n);
    }

    /** a has finished without starting anything: the screen under it resumes. */
    private Activity back(Activity a) {
        // Only valid for a finishing screen that has a screen below it; for the bottom entry,
        // indexOf(c) - 1 is -1 and get throws.
        assertTrue(a.isFinishing());
        ActivityController<? extends Activity> c = ctl(a);
        c.pause();
        ActivityController<? extends Activity> under = stack.get(stack.indexOf(c) - 1);
        // The screen below was stopped by an earlier follow, so it goes through restart before
        // resume.
        under.restart().resume();
        idle(10);
        leave(a);
        return under.get();
    }

    /**
     * Every screen is stopped, but only a finishing one is destroyed and dropped from the stack,
     * so screens left underneath stay there for back.
     */
    private void leave(Activity a) {
        ActivityController<? extends Activity> c = ctl(a).stop();
        if (a.isFinishing()) {
            c.destroy();
            stack.remove(c);
        }
    }

    // ---- input ----

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are both zero; dispatchTouchEvent runs the view's own touch
        // listeners the way a real finger would.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Types once the pad is ready again after the last entry. */
    private static void pin(Activity a, String digits) {
        // Waits one second first, because the pad stays locked for a while after the previous
        // entry; each character must be a digit, since anything else indexes outside KEYS.
        idle(1000);
        for (char d : digits.toCharArray()) {
            View key = a.findViewById(KEYS[d - '0']);
            touch(key, MotionEvent.ACTION_DOWN, 1, 1);
            touch(key, MotionEvent.ACTION_UP, 1, 1);
        }
    }

    /** Draws once the pad has shown again after the last pattern. */
    private static void pattern(Activity a, int... dots) {
        // Dots are numbered 0 to 8 row by row, and each touch lands in the centre of its cell. For
        // dot 5 on a 300 by 300 view, w is 100, x is (5 % 3 + .5) * 100 = 250 and y is (5 / 3 +
        // .5) * 100 = 150. The first dot sends ACTION_DOWN, the others ACTION_MOVE, then ACTION_UP
        // repeats the last dot; a zero width means the view was never laid out.
        idle(2500);
        ConnectPatternView v = a.findViewById(R.id.connect);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        assertTrue(w > 0);
        for (int i = 0; i < dots.length; i++) {
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, (dots[i] % 3 + .5f) * w, (dots[i] / 3 + .5f) * h);
        }
        touch(v, MotionEvent.ACTION_UP, (dots[dots.length - 1] % 3 + .5f) * w, (dots[dots.length - 1] / 3 + .5f) * h);
    }

    private static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.messageT)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private PreferencesManager prefs() {
        return PreferencesManager.getInstance(app);
    }

    /**
     * Stores a PIN of 1234 as both curpass and pin, plus the recovery pair, but no pattern, so the
     * lock screen offers only the PIN unless a test adds a pattern.
     */
    private void saveLock() {
        prefs().setStringValue("curpass", "1234");
        prefs().setStringValue("pin", "1234");
        prefs().setStringValue("recquest", "First pet?");
        prefs().setStringValue("recansw", "Rex");
    }

    /** Launcher, then the right PIN: the calendar. */
    private Activity home() throws Exception {
        saveLock();
        Activity lock = launch();
        pin(lock, "1234");
        return follow(lock, MainActivity.class);
    }

    private Activity settings() throws Exception {
        Activity main = home();
        main.findViewById(R.id.btnSettings).performClick();
        return follow(main, SettingsActivity.class);
    }

    /**
     * Clicks a lock row, then the disable option in the dialog it shows; the short idle lets the
     * result reach preferences and the checkbox.
     */
    private static void disable(Activity org, int row) {
        org.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.disableCL).performClick();
        idle(10);
    }

    /**
     * Gives the drawable resource the image was built from, so a check can be told apart from an
     * uncheck.
     */
    private static int checkRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ---- tests ----

    @Test
    public void firstStartSetsPatternAndQuestionThenOpensCalendar() throws Exception {
        // With nothing stored, the entry goes to the screen that sets a new lock.
        Activity set = launch();
        assertTrue(set instanceof LockSetNewPasswordActivity);
        // The first drawing is taken as the new pattern and the screen asks for it again; the
        // second, matching drawing confirms it.
        pattern(set, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.confirm_pattern), message(set));
        pattern(set, 0, 1, 2, 5);
        Activity question = follow(set, SetRecoveryQuestion.class);

        // Empty fields are checked in turn, the question first and then the answer, each with its
        // own toast.
        question.findViewById(R.id.btnCreate).performClick();
        assertEquals(app.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        type(question, R.id.changeRecoveryText, "First pet?");
        question.findViewById(R.id.btnCreate).performClick();
        assertEquals(app.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        type(question, R.id.answerText, "Rex");
        question.findViewById(R.id.btnCreate).performClick();

        follow(question, MainActivity.class);
        assertNull("no lock screen over the calendar", next());
        // Dots 0, 1, 2, 5 are stored as the digit string "0125", which also becomes curpass;
        // setting a pattern stores no PIN.
        assertEquals("0125", prefs().getStringValue("pattern", null));
        assertEquals("0125", prefs().getStringValue("curpass", null));
        assertNull(prefs().getStringValue("pin", null));
        assertEquals("Rex", prefs().getStringValue("recansw", null));
    }

    @Test
    public void unlockWithPatternOrPin() throws Exception {
        saveLock();
        // Pattern "0367" is added to the saved PIN; drawing 0, 3, 6, 8 gives "0368" and fails.
        prefs().setStringValue("pattern", "0367");
        Activity lock = launch();
        assertTrue(lock instanceof LockMainActivity);
        assertEquals(app.getString(R.string.draw_pattern), message(lock));
        pattern(lock, 0, 3, 6, 8);
        assertEquals(app.getString(R.string.on_wrong_pattern), message(lock));
        pin(lock, "9999");
        assertEquals(app.getString(R.string.on_wrong_pin), message(lock));
        // a key pressed and released while the pad is locked leaves the tabs swipeable
        View key = lock.findViewById(R.id.oneT);
        touch(key, MotionEvent.ACTION_DOWN, 1, 1);
        touch(key, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(lock.findViewById(R.id.viewpager).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // Two failed attempts start no screen; in the other tests it is the third failure that
        // opens the recovery question.
        assertNull(next());
        // Dots 0, 3, 6, 7 give "0367", the stored pattern, so the lock finishes and the calendar
        // opens.
        pattern(lock, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
        follow(lock, MainActivity.class);
        assertNull(next());
    }

    @Test
    public void resetThroughQuestionOpensSettingsUnlocked() throws Exception {
        saveLock();
        Activity lock = launch();
        // The third wrong PIN in a row opens the recovery question instead of letting the user try
        // again.
        pin(lock, "1111");
        pin(lock, "2222");
        pin(lock, "3333");
        Activity reset = follow(lock, ResetPasswordActivity.class);
        assertNull("no lock screen over the question", next());
        assertEquals("First pet?", ((TextView) reset.findViewById(R.id.txtQuestion)).getText().toString());

        reset.findViewById(R.id.btnReset).performClick();
        assertEquals(app.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.answerText, "Max");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals(app.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
        // "rEX" is accepted against the stored "Rex", so the answer is compared without regard to
        // case.
        type(reset, R.id.answerText, "rEX");
        reset.findViewById(R.id.btnReset).performClick();
        // startActivities: a new task of the calendar with Settings, the screen shown, on top
        Intent settings = next(), main = next();
        // next() returned the top screen first, so the second Intent is the calendar at the bottom
        // of the new task.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Only the top screen, Settings, is opened; the calendar beneath it is not built in this
        // test.
        ctl(reset).pause();
        assertTrue(open(settings) instanceof SettingsActivity);
        leave(reset);
        assertNull("no lock screen over Settings", next());
    }

    @Test
    public void relockOnReturnAndBackToSameScreen() throws Exception {
        Activity main = home();
        // Stopping and then restarting the calendar stands for leaving the app and coming back,
        // which makes it start the lock screen.
        ctl(main).pause().stop();
        ctl(main).restart().resume();
        Activity lock = follow(main, LockMainActivity.class);
        pin(lock, "1234");
        // Unlocking just finishes the lock screen, and back then resumes the very same calendar
        // instance.
        assertNull("unlocking does not open a new calendar", next());
        assertEquals(main, back(lock));
        assertNull("no second lock screen", next());
        assertFalse(main.isFinishing());
    }

    @Test
    public void lockSettingsSetAndDisable() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.setPassword).performClick();
        Activity org = follow(settings, OrganizePasswordsLockSettings.class);
        // With only the PIN saved, its row is checked and the pattern row is not.
        assertEquals(R.drawable.check, checkRes(org, R.id.checkboxPin));
        assertEquals(R.drawable.uncheck, checkRes(org, R.id.checkboxPattern));

        org.findViewById(R.id.patternCL).performClick();
        Activity change = follow(org, LockChangePasswordActivity.class);
        // Drawn twice, new pattern and then confirmation, then the change screen finishes and back
        // returns to the lock settings.
        pattern(change, 2, 4, 6, 7);
        pattern(change, 2, 4, 6, 7);
        assertEquals(org, back(change));
        assertNull(next());
        assertEquals("2467", prefs().getStringValue("pattern", null));
        assertEquals(R.drawable.check, checkRes(org, R.id.checkboxPattern));

        disable(org, R.id.pinCL);
        assertNull(prefs().getStringValue("pin", null));
        assertEquals(R.drawable.uncheck, checkRes(org, R.id.checkboxPin));

        // the last lock left stays on
        disable(org, R.id.patternCL);
        assertEquals(app.getString(R.string.all_disable), ShadowToast.getTextOfLatestToast());
        // Disabling the only remaining lock is refused with a toast and leaves the stored pattern
        // in place.
        assertEquals("2467", prefs().getStringValue("pattern", null));
    }

    @Test
    public void recoveryQuestionChange() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.changeRecovery).performClick();
        Activity change = follow(settings, ChangeRecoveryQuestionActivity.class);
        type(change, R.id.changeRecoveryText, "Town?");
        // A question without an answer is refused and the stored question stays as it was.
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        assertEquals("First pet?", prefs().getStringValue("recquest", null));
        // Now the answer is filled but the question is empty, which gets the other toast.
        type(change, R.id.changeRecoveryText, "");
        type(change, R.id.answerText, "Oslo");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        type(change, R.id.changeRecoveryText, "Town?");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(settings, back(change));
        assertNull(next());
        assertEquals("Town?", prefs().getStringValue("recquest", null));
        assertEquals("Oslo", prefs().getStringValue("recansw", null));
    }

    // ---- rules ----

    @Test
    public void newLockRefusesShortPatternAndDifferentPinConfirmation() throws Exception {
        Activity set = launch();
        // Three dots are fewer than the screen accepts; after two more seconds its message goes
        // back to the prompt for a new lock.
        pattern(set, 0, 1, 2);
        assertEquals(app.getString(R.string.on_min_pattern), message(set));
        idle(2000);
        assertEquals(app.getString(R.string.lock_new_password), message(set));

        pin(set, "1234");
        // The second entry confirms the first; 4321 does not match 1234, so nothing starts and the
        // next two entries begin again with a fresh PIN and its confirmation.
        pin(set, "4321");
        assertEquals(app.getString(R.string.on_pins_not_match), message(set));
        assertNull(next());
        pin(set, "4321");
        pin(set, "4321");
        follow(set, SetRecoveryQuestion.class);
    }

    @Test
    public void thirdFailureAfterRelockShowsTheQuestion() throws Exception {
        Activity main = home();
        // After the relock on return, failures are counted again: the third wrong PIN opens the
        // question.
        ctl(main).pause().stop();
        ctl(main).restart().resume();
        Activity lock = follow(main, LockMainActivity.class);
        pin(lock, "0000");
        pin(lock, "0000");
        assertNull(next());
        pin(lock, "0000");
        Activity reset = follow(lock, ResetPasswordActivity.class);
        assertNull("the question is not covered by a lock screen", next());
        type(reset, R.id.answerText, "rex");
        reset.findViewById(R.id.btnReset).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        // A correct answer, in any case, leads to Settings with shouldLock cleared, so no lock
        // screen comes up over it.
        assertFalse(UIApplication.shouldLock);
    }

    @Test
    public void fingerprintFailsThenSucceeds() throws Exception {
        // Fingerprint hardware with one enrolled print makes the lock screen ask for a fingerprint
        // first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        saveLock();
        Activity lock = launch();
        assertEquals(app.getString(R.string.fingerprint_message), message(lock));

        // A failed read only shows a message; the lock screen stays open.
        fm.authenticationFails();
        assertEquals(app.getString(R.string.on_wrong_fingerprint), message(lock));
        assertFalse(lock.isFinishing());

        fm.authenticationSucceeds();
        // Success finishes the lock screen only after a short delay, hence the idle before the
        // check.
        idle(400);
        assertTrue(lock.isFinishing());
        follow(lock, MainActivity.class);
    }
}
