/*
 * Drives the diary's home, entry and search screens under Robolectric and checks both what they
 * show and what the helper has stored. Before each test, setUp clears the helper singleton and the
 * static flags; store then writes entries through the helper, and open builds each screen with
 * isBack set, runs its lifecycle and idles the main looper. Clicks go through click or tap, which
 * also idle the looper, and next reads the intent a screen started so that screen can be built in
 * turn. Persisted results are checked by calling load before reading the entries.
 */
package com.renmelix.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.CMSMain;
import com.renmelix.diary.activity.DiaryViewActivity;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.activity.SearchActivity;
import com.renmelix.diary.activity.SettingsActivity;
import com.renmelix.diary.customComponents.CalendarPopupDialog;
import com.renmelix.diary.customComponents.EmoticonPopupDialog;
import com.renmelix.diary.customComponents.LostAlertPopupDialog;
import com.renmelix.diary.customComponents.SaveAlertPopupDialog;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;

import org.joda.time.LocalDate;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rose.goldiary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calendar home, entry and search, opened the way the app opens them: the lock
 * screens start MainActivity after an unlock with UIApplication.isBack set.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * Robolectric's application, used both for storage calls and for reading expected strings.
     */
    private Context app;
    /**
     * Every other day a test uses is derived from this, so the tests work in any month.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the helper's private static instance, so the next getInstance builds a new helper
        // rather than reusing one filled by an earlier test; a test calls setUp again to mimic a
        // restart.
        Field instance = MyDiaryHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These flags are static, so they are reset here or they would carry over from one test
        // into the next.
        UIApplication.isBack = false;
        UIApplication.shouldLock = false;
        CMSMain.setConsent(app, true);
    }

    /**
     * Adds the entry through the helper exactly as the app does and returns that same object, so a
     * test can change it or make it current.
     */
    private MyDiary store(LocalDate day, String title) {
        MyDiary diary = new MyDiary();
        // toDate gives the start of that day, so entries made here differ in time from ones dated
        // later in the same day.
        diary.setDate(day.toDate());
        diary.setTitle(title);
        MyDiaryHelper.getInstance().add(diary, app);
        return diary;
    }

    /**
     * isBack is set before every build because each new screen is opened as if arriving from
     * inside the app. setup runs the lifecycle through resume, and idling the looper lets posted
     * work finish before any assertion runs.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        UIApplication.isBack = true;
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Takes the next intent the activity started and checks its target. When nothing was started,
     * getNextStartedActivity gives null and the test fails here. The returned intent can be passed
     * to open so the target screen is built with the same extras.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Idling after the click lets dialogs and posted work appear before the caller looks for them.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the photo3 view in the picker's list; the tests expect this choice to store
     * emoticon_3.
     */
    private static void pickThirdEmoticon(Activity entry) {
        click(entry, R.id.btnEmoticon);
        ShadowDialog.getLatestDialog().findViewById(R.id.recycler).findViewById(R.id.photo3).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view of a calendar or list whose text is exactly text. */
    private static TextView find(View view, String text) {
        // Match is exact, so looking for "1" never returns the "15" cell. Views that are not
        // VISIBLE are skipped, so a hidden view with the same text cannot be chosen.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        // Searches depth first in child order and returns the first match, or null when none is
        // found.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * When no shown view has the text, find returns null and this throws, failing the test.
     */
    private static void tap(View root, String text) {
        find(root, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * RecyclerView creates row views only after measure and layout, so both are forced at 480 by
     * 2000 px. The returned titles are in displayed order, and only rows that fit in that height
     * are included.
     */
    private static List<String> rowTitles(Activity search) {
        RecyclerView recycler = search.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    @Test
    public void calendarHomeMarksEntryDaysAndOpensThem() {
        // The 1st, or the 2nd when today is the 1st, so the two stored entries never share a day.
        LocalDate day = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        // The 3rd, or the 4th when today is the 3rd; the entry days are the 1st, the 2nd and
        // today, so this day never has an entry.
        String emptyDay = today.getDayOfMonth() == 3 ? "4" : "3";
        store(day, "First");
        store(today, "Today's entry");

        MainActivity main = open(MainActivity.class, null);
        View calendar = main.findViewById(R.id.calendarView);
        // A day with an entry has a background on its calendar cell, while an empty day has none.
        assertNotNull(find(calendar, String.valueOf(day.getDayOfMonth())).getBackground());
        assertNull(find(calendar, emptyDay).getBackground());

        tap(calendar, String.valueOf(day.getDayOfMonth()));
        // Only the started intent is checked here; tapping has already made the tapped day's entry
        // the helper's current one.
        next(main, DiaryViewActivity.class);
        assertEquals("First", MyDiaryHelper.getInstance().getCurrentDiary().getTitle());

        // Today opens the stored entry of today, found by its day although the time differs.
        click(main, R.id.btnToday);
        next(main, DiaryViewActivity.class);
        assertEquals("Today's entry", MyDiaryHelper.getInstance().getCurrentDiary().getTitle());

        // A day without an entry opens a new blank entry, which keeps MyDiary's defaults of an
        // empty title and no images.
        tap(calendar, emptyDay);
        next(main, DiaryViewActivity.class);
        MyDiary empty = MyDiaryHelper.getInstance().getCurrentDiary();
        assertEquals("", empty.getTitle());
        assertTrue(empty.getImages().isEmpty());

        // The two buttons start search and settings, and back on the home screen finishes it.
        click(main, R.id.btnSearchTitle);
        next(main, SearchActivity.class);
        click(main, R.id.btnSettings);
        next(main, SettingsActivity.class);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void entryIsSavedWithEmoticonAndDeleted() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnToday);
        // The intent that was started is built into a real entry screen.
        DiaryViewActivity entry = open(DiaryViewActivity.class, next(main, DiaryViewActivity.class));
        // Shown as day number, full month name and four-digit year, in the default locale.
        assertEquals(new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(today.toDate()),
                ((TextView) entry.findViewById(R.id.txtDate)).getText().toString());

        click(entry, R.id.btnEmoticon);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is an EmoticonPopupDialog; choosing an emoticon closes it.
        assertTrue(picker instanceof EmoticonPopupDialog && picker.isShowing());
        picker.findViewById(R.id.recycler).findViewById(R.id.photo3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!picker.isShowing());

        ((EditText) entry.findViewById(R.id.txtTitle)).setText("Picnic");
        ((EditText) entry.findViewById(R.id.txtContent)).setText("Sunny");
        click(entry, R.id.btnSave);
        // Saving finishes the entry screen.
        assertTrue(entry.isFinishing());

        // Reopened from the calendar, the day holds what was saved.
        click(main, R.id.btnToday);
        entry = open(DiaryViewActivity.class, next(main, DiaryViewActivity.class));
        assertEquals("Picnic", ((EditText) entry.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Sunny", ((EditText) entry.findViewById(R.id.txtContent)).getText().toString());
        // The emoticon is read from the helper's current entry, because the screen shows it only
        // as an image.
        assertEquals("emoticon_3", MyDiaryHelper.getInstance().getCurrentDiary().getEmoticon());

        click(entry, R.id.btnDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Delete asks first with a LostAlertPopupDialog; Yes both deletes the entry and finishes
        // the screen.
        assertTrue(ask instanceof LostAlertPopupDialog);
        ask.findViewById(R.id.btnYes).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        // Reloading from storage proves the delete was written out and not only made in memory.
        MyDiaryHelper.getInstance().load(app);
        assertTrue(MyDiaryHelper.getInstance().getMyDiaries().isEmpty());
    }

    @Test
    public void unsavedChangesAskSaveOrDiscard() {
        // The stored object is made current, so the screen opens it without an intent.
        MyDiaryHelper.getInstance().setCurrentDiary(store(today, "Old"));
        // A null intent makes the screen read the helper's current entry.
        DiaryViewActivity entry = open(DiaryViewActivity.class, null);

        // No change: back leaves at once.
        entry.onBackPressed();
        // With nothing changed, no dialog is shown.
        assertTrue(entry.isFinishing());

        entry = open(DiaryViewActivity.class, null);
        ((EditText) entry.findViewById(R.id.txtTitle)).setText("New");
        click(entry, R.id.btnBack);
        Dialog ask = ShadowDialog.getLatestDialog();
        // A changed title on the back button asks through a SaveAlertPopupDialog.
        assertTrue(ask instanceof SaveAlertPopupDialog && ask.isShowing());
        ask.findViewById(R.id.btnDiscard).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        MyDiaryHelper.getInstance().load(app);
        // Discard leaves the stored entry as it was, "Old".
        assertEquals("Old", MyDiaryHelper.getInstance().getMyDiaries().get(0).getTitle());

        // The reloaded stored entry is made current for the next attempt.
        MyDiaryHelper.getInstance().setCurrentDiary(MyDiaryHelper.getInstance().getMyDiaries().get(0));
        entry = open(DiaryViewActivity.class, null);
        ((EditText) entry.findViewById(R.id.txtTitle)).setText("New");
        // The back key asks in the same way the back button does.
        entry.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        MyDiaryHelper.getInstance().load(app);
        // Save replaces the day's entry instead of adding one, so there is still one entry, now
        // titled "New".
        assertEquals(1, MyDiaryHelper.getInstance().getMyDiaries().size());
        assertEquals("New", MyDiaryHelper.getInstance().getMyDiaries().get(0).getTitle());
    }

    @Test
    public void pickedEmoticonAsksSaveOnBack() {
        MyDiaryHelper.getInstance().setCurrentDiary(store(today, "Old"));
        DiaryViewActivity entry = open(DiaryViewActivity.class, null);
        // Only the emoticon changes, and that alone counts as an unsaved change.
        pickThirdEmoticon(entry);

        entry.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SaveAlertPopupDialog && ask.isShowing());
        ask.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        MyDiaryHelper.getInstance().load(app);
        assertEquals("emoticon_3", MyDiaryHelper.getInstance().getMyDiaries().get(0).getEmoticon());
    }

    @Test
    public void changeDiscardedFromSearchIsNotKept() {
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        store(today, "Kept");
        store(other, "Other");
        UIApplication.isBack = true;
        // Built with a controller rather than open, so the test can pause and resume search the
        // way real navigation would.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        ShadowLooper.idleMainLooper();
        // The rows are laid out first, so that child 0 exists to be clicked.
        rowTitles(search);
        ((RecyclerView) search.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Search is paused before the entry screen opens, as if the entry screen covered it.
        controller.pause();
        DiaryViewActivity entry = open(DiaryViewActivity.class, next(search, DiaryViewActivity.class));
        pickThirdEmoticon(entry);
        entry.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDiscard).performClick();
        ShadowLooper.idleMainLooper();
        // Resuming search after the discard is what the following checks depend on.
        controller.resume();
        ShadowLooper.idleMainLooper();

        // The list shows the entries as stored, and saving the other row stores nothing discarded.
        assertEquals(2, rowTitles(search).size());
        RecyclerView recycler = search.findViewById(R.id.recycler);
        // Both rows show the emoticon_1 image, so the discarded emoticon_3 appears nowhere.
        for (int i = 0; i < 2; i++)
            assertEquals(R.drawable.emoticon_1, shadowOf(((ImageView) recycler.getChildAt(i).findViewById(R.id.imgEmoticon)).getDrawable()).getCreatedFromResId());
        // The second row is opened and saved unchanged; after reloading, every stored entry still
        // has emoticon_1.
        recycler.getChildAt(1).performClick();
        click(open(DiaryViewActivity.class, next(search, DiaryViewActivity.class)), R.id.btnSave);
        MyDiaryHelper.getInstance().load(app);
        for (MyDiary diary : MyDiaryHelper.getInstance().getMyDiaries())
            assertEquals("emoticon_1", diary.getEmoticon());
    }

    @Test
    public void saveReplacesTheDaysEntryAndEntriesSurviveARestart() throws Exception {
        store(today, "Morning");
        MyDiary evening = new MyDiary();
        // 20:00 on the same day as "Morning", so the two entries count as equal and add replaces
        // the first one.
        evening.setDate(today.toDateTimeAtStartOfDay().plusHours(20).toDate());
        evening.setTitle("Evening");
        evening.putImage("/photos/a.jpg");
        MyDiaryHelper.getInstance().add(evening, app);

        // Running setUp again drops the helper instance, so load must read the entries back from
        // storage as after a restart.
        setUp();
        MyDiaryHelper.getInstance().load(app);
        List<MyDiary> stored = MyDiaryHelper.getInstance().getMyDiaries();
        assertEquals(1, stored.size());
        assertEquals("Evening", stored.get(0).getTitle());
        // One entry is left, the later one, and its image path survives the reload.
        assertEquals(Arrays.asList("/photos/a.jpg"), stored.get(0).getImages());
    }

    @Test
    public void checkPhotosDropsMissingFiles() throws Exception {
        // A real 20 by 20 PNG is written for the kept path; gone.png is never written.
        File photo = new File(app.getFilesDir(), "kept.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MyDiary diary = store(today, "Photos");
        // Both paths are added to the stored object, which is then made current so the screen sees
        // them.
        diary.putImage(photo.getPath());
        diary.putImage(new File(app.getFilesDir(), "gone.png").getPath());
        MyDiaryHelper.getInstance().setCurrentDiary(diary);

        open(DiaryViewActivity.class, null);
        // Opening the screen shows the photo_deleted_error toast and removes the missing path from
        // that same list, keeping only the file that exists.
        assertEquals(app.getString(R.string.photo_deleted_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(photo.getPath()), diary.getImages());
    }

    @Test
    public void searchFiltersByMonthTitleAndDates() {
        // Entries go on the first and last day of this month, and one three days before the first,
        // which falls in the previous month.
        LocalDate first = today.withDayOfMonth(1);
        store(first, "Alpha walk");
        store(today.dayOfMonth().withMaximumValue(), "Beta beach");
        store(first.minusDays(3), "Gamma");

        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btnSearchTitle);
        SearchActivity search = open(SearchActivity.class, next(main, SearchActivity.class));
        // Search opens on this month's entries only, later day first, so the previous month's
        // "Gamma" is left out.
        assertEquals(Arrays.asList("Beta beach", "Alpha walk"), rowTitles(search));

        ((EditText) search.findViewById(R.id.txtTitle)).setText("BEACH");
        click(search, R.id.btnSearchTitle);
        assertEquals(Arrays.asList("Beta beach"), rowTitles(search));
        RecyclerView recycler = search.findViewById(R.id.recycler);
        recycler.getChildAt(0).performClick();
        // A row in the filtered list opens that row's entry.
        next(search, DiaryViewActivity.class);
        assertEquals("Beta beach", MyDiaryHelper.getInstance().getCurrentDiary().getTitle());

        click(search, R.id.btnReset);
        // Reset shows all three entries, including the previous month's; they are sorted because
        // the order is not under test here.
        List<String> all = rowTitles(search);
        Collections.sort(all);
        assertEquals(Arrays.asList("Alpha walk", "Beta beach", "Gamma"), all);

        // From the 15th: only the last day of the month is left.
        click(search, R.id.startDate);
        // The end-date field shows this same dialog again, so the later taps reuse picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof CalendarPopupDialog);
        tap(picker.findViewById(R.id.calendarView), "15");
        assertTrue(!picker.isShowing());
        assertEquals(Arrays.asList("Beta beach"), rowTitles(search));

        // A to-date before the from-date is refused, and a from-date after the to-date too.
        click(search, R.id.endDate);
        tap(picker.findViewById(R.id.calendarView), "10");
        // A to-date of the 10th is before the from-date of the 15th, so it is refused with a
        // toast.
        assertEquals(app.getString(R.string.endDate_before_startDate_error), ShadowToast.getTextOfLatestToast());
        click(search, R.id.endDate);
        tap(picker.findViewById(R.id.calendarView), "20");
        // The 15th to the 20th holds none of the entries, because the last day of a month is at
        // least the 28th.
        assertTrue(rowTitles(search).isEmpty());
        click(search, R.id.startDate);
        tap(picker.findViewById(R.id.calendarView), "25");
        // A from-date of the 25th is after the to-date of the 20th, so it is refused as well.
        assertEquals(app.getString(R.string.startDate_after_endDate_error), ShadowToast.getTextOfLatestToast());
        // The refused from-date leaves the field at the 15th, written in %tF form as year, month
        // and day joined by dashes.
        assertEquals(String.format("%tF", first.withDayOfMonth(15).toDate()),
                ((EditText) search.findViewById(R.id.startDate)).getText().toString());
    }
}
