/*
 * Robolectric tests of the diary's share screen, driven by clicks the way a user moves through the
 * app. They cover opening the card from an entry, Home with and without unsaved edits, sending the
 * card to a social app or the system chooser, saving it to the gallery behind the storage
 * permission, and swapping a card photo through the photo chooser. setUp clears static state
 * before each test, and the helpers open the screen, click list rows, run posted work and read
 * shared images back. Activities built by separate controllers do not pass results to each other,
 * so the tests hand each result back with receiveResult.
 */
package com.renmelix.diary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelix.diary.activity.ChoosePhotoActivity;
import com.renmelix.diary.activity.DiaryViewActivity;
import com.renmelix.diary.activity.GalleryActivity;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.activity.ShareActivity;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.helpers.SaveHelper;
import com.renmelix.diary.helpers.share.ShareManager;
import com.renmelix.diary.models.MyDiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import rose.goldiary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    // positions in the share list, as ShareActivity fills it
    private static final int FACEBOOK = 0, INSTAGRAM = 1, GALLERY = 7, SYSTEM_SHARE = 8;
    /**
     * The entry that every screen in a test works on; a test may change it before the share screen
     * opens, as the photo test does by adding images.
     */
    private MyDiary diary;

    /**
     * Static flags and singletons outlive a single test, so each is reset here; without this, a
     * diary saved by one test would make the empty-list check in the first test fail.
     */
    @Before
    public void setUp() {
        UIApplication.isBack = false;
        UIApplication.shouldLock = false;
        // Nulling the singleton fields makes the next getInstance build fresh managers.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MyDiaryHelper.class, "instance", null);
        // FileProvider keeps the folders of the first test's app; each test has new ones
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        diary = new MyDiary();
        diary.setTitle("Beach day");
        diary.setText("Sun, sand and a long walk.");
        // The screens built below are given no entry of their own, so this current diary is what
        // they load and show.
        MyDiaryHelper.getInstance().setCurrentDiary(diary);
    }

    /**
     * Advances the main looper's clock by 100 ms and runs every task due by then, so posted
     * layout, clicks and short delays have finished before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the share screen as the entry does (in-app navigation, so no lock screen). */
    private static ActivityController<ShareActivity> share(Intent intent) {
        // This must be set before setup(), because setup already runs onResume, where the screen
        // decides whether to lock.
        UIApplication.isBack = true;
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Lets the first layout pass finish, so the card has a real size before a test renders or
        // measures it.
        idle();
        return controller;
    }

    /**
     * Clicks the share-list row at an adapter position. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so the list is scrolled to the row first and the looper
     * is idled to bind it; rows such as GALLERY (7) and SYSTEM_SHARE (8) may start below the
     * visible part of the list.
     */
    private static void tap(ShareActivity share, int position) {
        RecyclerView list = share.findViewById(R.id.recycler);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The image file behind the app's content uri (cache-path "cache" of provider_paths). */
    private static Bitmap readImage(Uri uri) {
        // Checks that the uri comes from the app's own provider and its cache root, then maps its
        // last segment to a file directly inside the cache directory.
        assertEquals("rose.goldiary.provider", uri.getAuthority());
        assertEquals("cache", uri.getPathSegments().get(0));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void entryOpensTheCardAndHomeReturnsToTheCalendar() {
        UIApplication.isBack = true;
        DiaryViewActivity entry = Robolectric.buildActivity(DiaryViewActivity.class).setup().get();
        entry.findViewById(R.id.btnShare).performClick();
        // Pops the intent the entry started; the test then builds the share screen from that same
        // intent.
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());

        ShareActivity share = share(intent).get();
        ConstraintLayout card = share.findViewById(R.id.shareCL);
        // A positive size shows the card was laid out, which it must be before it can be drawn
        // into an image.
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
        assertEquals("Beach day", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Sun, sand and a long walk.", ((TextView) card.findViewById(R.id.txtContent)).getText().toString());

        // no unsaved changes: Home closes with result 10, and the entry goes home without saving
        share.findViewById(R.id.btnHome).performClick();
        assertTrue(share.isFinishing());
        assertEquals(10, shadowOf(share).getResultCode());
        // Hands result 10 to the entry's onActivityResult, which should send it to MainActivity
        // and finish without storing anything.
        shadowOf(entry).receiveResult(intent, 10, null);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The diaries list starts empty because setUp reset the singleton, so an empty list here
        // means this flow saved nothing.
        assertTrue(entry.isFinishing() && MyDiaryHelper.getInstance().getMyDiaries().isEmpty());
    }

    @Test
    public void homeWithUnsavedChangesAsksThenSavesAndGoesHome() {
        UIApplication.isBack = true;
        DiaryViewActivity entry = Robolectric.buildActivity(DiaryViewActivity.class).setup().get();
        ((EditText) entry.findViewById(R.id.txtTitle)).setText("Beach day, edited");
        // Editing the title first gives the entry unsaved changes, which makes Home ask before
        // leaving.
        entry.findViewById(R.id.btnShare).performClick();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        ShareActivity share = share(intent).get();

        share.findViewById(R.id.btnHome).performClick();
        // Answering No must only close the dialog: the share screen stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertFalse(share.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        share.findViewById(R.id.btnHome).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(share.isFinishing());
        // After Yes the result is RESULT_OK instead of 10, and on that result the entry saves the
        // edited diary before going home.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        shadowOf(entry).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Beach day, edited", MyDiaryHelper.getInstance().getMyDiaries().get(0).getTitle());
    }

    @Test
    public void socialAppGetsTheCardOnlyWhenInstalled() {
        ActivityController<ShareActivity> controller = share(null);
        ShareActivity share = controller.get();

        tap(share, FACEBOOK);
        // Facebook's package was never registered with the shadow package manager, so the tap only
        // shows this toast and starts nothing.
        assertEquals("The app com.facebook.katana is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package makes the installed check pass for Instagram.
        shadowOf(share.getPackageManager()).installPackage(instagram);
        // Clears earlier toasts, so the later null check sees only toasts made after this point.
        ShadowToast.reset();
        tap(share, INSTAGRAM);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        ConstraintLayout card = share.findViewById(R.id.shareCL);
        // Equal widths show the card was drawn into the shared image at its on-screen size.
        assertEquals(card.getWidth(), readImage(image).getWidth());

        // back from the other app: the share counts as done, without an error or a lock screen
        controller.pause().stop().restart().start().resume();
        // Once back, the card's drawing cache must be off, no toast may have shown and nothing new
        // may have started.
        assertFalse(card.isDrawingCacheEnabled());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void systemShareOffersTheCardThroughTheChooser() {
        ShareActivity share = share(null).get();
        tap(share, SYSTEM_SHARE);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // No package is set on the inner send intent, so any app the chooser lists can take it.
        assertNull(sent.getPackage());
        assertNotNull(readImage(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void galleryAsksForStorageThenWritesTheCardWhereThePhotoPickerListsIt() throws Exception {
        // AsyncTasks now run at once on the calling thread, so the save has finished by the time
        // the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShareActivity share = share(null).get();
        tap(share, GALLERY);
        // The first tap only asks for storage access, with SaveHelper's request code.
        assertEquals(SaveHelper.REQUEST_EXTERNAL_STORAGE_CODE, shadowOf(share).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission dialog, so the permissions are granted on the shadow
        // application and the callback is called by hand, as the system would call it after the
        // user agreed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.onRequestPermissionsResult(SaveHelper.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Saved in gallery!", ShadowToast.getTextOfLatestToast());

        // The card is stored in a folder named after the app under external storage; exactly one
        // file must be there.
        File[] saved = new File(Environment.getExternalStorageDirectory(), share.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        View card = share.findViewById(R.id.shareCL);
        assertEquals(card.getWidth(), image.getWidth());
        assertEquals(card.getHeight(), image.getHeight());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.customImagePickerView);
        // The gallery loads its images in the background, so the looper is idled up to 100 times
        // (10 seconds of looper time) until both tiles appear.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 2; i++)
            idle();
        assertEquals(2, grid.getAdapter().getItemCount()); // camera tile and the saved card

        // one name for several bitmaps: each is kept in a file of its own
        SaveHelper named = new SaveHelper(share, share);
        named.setName("card.jpg");
        named.save(new ArrayList<>(Arrays.asList(image, image)));
        idle();
        File folder = saved[0].getParentFile();
        assertEquals(3, folder.listFiles().length);

        // storage that can't be written (a file stands where the folder goes): the failure shows
        for (File file : folder.listFiles())
            file.delete();
        assertTrue(folder.delete() && folder.createNewFile());
        // Permission was granted earlier, so this tap goes straight to saving.
        tap(share, GALLERY);
        idle();
        assertEquals("Failed to save! Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsSwappedThroughTheChooser() throws Exception {
        // Three 40 by 40 JPEGs are written to the app's files folder and added to the entry before
        // the share screen opens, so the card has photos to swap.
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            diary.putImage(file.getPath());
        }
        ShareActivity share = share(null).get();
        share.findViewById(R.id.imgPhoto1).performClick();
        Intent choose = shadowOf(share).getNextStartedActivity();
        assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
        // The first photo slot opens the chooser with the index of the photo it shows, 0 at the
        // start.
        assertEquals(0, choose.getIntExtra("selected", -1));

        ChoosePhotoActivity chooser = Robolectric.buildActivity(ChoosePhotoActivity.class, choose).setup().get();
        idle();
        RecyclerView grid = chooser.findViewById(R.id.customImagePickerView);
        // Position 2 in the chooser grid is photo index 2, as the next check confirms, so this
        // grid puts no extra tile in front of the photos.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(share).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // the first slot now shows photo 2, the second still photo 1
        share.findViewById(R.id.imgPhoto1).performClick();
        assertEquals(2, shadowOf(share).getNextStartedActivity().getIntExtra("selected", -1));
        share.findViewById(R.id.imgPhoto2).performClick();
        assertEquals(1, shadowOf(share).getNextStartedActivity().getIntExtra("selected", -1));
    }
}
