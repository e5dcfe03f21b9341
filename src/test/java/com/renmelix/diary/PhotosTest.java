/*
 * Tests, under Robolectric, how photos reach a diary entry: the gallery picker scanning external
 * storage, the camera tile and its EXIF rotation, the grid of an entry's photos, the full-screen
 * viewer's delete, and dropping entries whose files are gone. setUp makes a new MyDiary the
 * current one through the MyDiaryHelper singleton and grants the storage permissions, so each test
 * starts with an empty entry and a DCIM folder to scan. Images are small JPEGs with backdated
 * modification times, which control their order in the gallery. Screens are built one at a time
 * from the Intent the previous screen started, as checked by next(). await polls the looper with
 * real sleeps while the gallery scans on a background thread.
 */
package com.renmelix.diary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renmelix.diary.activity.DiaryViewActivity;
import com.renmelix.diary.activity.GalleryActivity;
import com.renmelix.diary.activity.PhotoViewActivity;
import com.renmelix.diary.activity.PhotosActivity;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import rose.goldiary.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    private MyDiary diary;
    private File dir;

    @Before
    public void setUp() {
        // Static flags and the current diary outlive a test, so both are set again here.
        UIApplication.isBack = false;
        UIApplication.shouldLock = false;
        diary = new MyDiary();
        MyDiaryHelper.getInstance().setCurrentDiary(diary);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pictures written into this folder are the ones the gallery's scan finds.
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
    }

    /** A JPEG file on the device's storage, ageSeconds old (the gallery shows the newest first). */
    private String image(File folder, String name, int width, int height, int ageSeconds) throws Exception {
        // The bitmap is blank; only its size and the file's age matter to the tests. Backdating by
        // ageSeconds * 1000L, for instance 20 seconds, sets the modification time 20000 ms in the
        // past; the long literal keeps the product from overflowing int.
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return file.getAbsolutePath();
    }

    /** Runs the main looper until done holds: the gallery scans the storage on a thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each running 50 ms of looper time and then sleeping 5 ms of real time
        // so the scanning thread can post its result; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View tile(RecyclerView grid, int position) {
        // The idle lets the RecyclerView bind and lay out; a position that is not laid out gives a
        // null holder and the test fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView loadedGrid(GalleryActivity gallery) throws InterruptedException {
        // The progress bar is hidden once the scan has finished and the grid has been filled.
        await(() -> gallery.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return gallery.findViewById(R.id.customImagePickerView);
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Reads only the starts made by this activity, and fails if the screen started differs
        // from the one expected.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void entryAttachesPickedPhotosShowsThemAndItsThumbnail() throws Exception {
        String older = image(dir, "older.jpg", 60, 40, 20);
        String newer = image(dir, "newer.jpg", 60, 40, 10);
        UIApplication.isBack = true; // as MainActivity opens the entry
        ActivityController<DiaryViewActivity> entry = Robolectric.buildActivity(DiaryViewActivity.class).setup();
        ImageView thumbnail = entry.get().findViewById(R.id.btnPhotos);
        thumbnail.performClick();
        // The entry is paused because the gallery now covers it.
        Intent intent = next(entry.get(), GalleryActivity.class);
        entry.pause();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = loadedGrid(gallery);
        assertEquals(3, grid.getAdapter().getItemCount()); // camera tile, newer, older
        // Position 2 is the older picture and position 1 the newer one; picking older first puts
        // it first in the entry, since images are kept in pick order.
        tile(grid, 2).performClick();
        tile(grid, 1).performClick();
        gallery.findViewById(R.id.btnDone).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Arrays.asList(older, newer), diary.getImages());

        entry.resume(); // back on the entry: the first photo, masked, is the thumbnail
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The thumbnail is now built from the photo rather than from the attachment placeholder
        // drawable.
        assertNotEquals(R.drawable.attachment, shadowOf(shown).getCreatedFromResId());
        thumbnail.performClick();
        intent = next(entry.get(), PhotosActivity.class);
        entry.pause();

        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        RecyclerView photoGrid = photos.findViewById(R.id.customImagePickerView);
        // This grid's adapter is set asynchronously, so the test waits until it is present and
        // holds both photos.
        await(() -> photoGrid.getAdapter() != null && photoGrid.getAdapter().getItemCount() == 2);
        tile(photoGrid, 1).performClick();
        intent = next(photos, PhotoViewActivity.class);
        // The viewer is told which photo was tapped through the photo_num extra.
        assertEquals(1, intent.getIntExtra("photo_num", -1));
    }

    @Test
    public void pickingAndUnpickingThenDoneAttachesWhatStaysPicked() throws Exception {
        String first = image(dir, "a.jpg", 30, 30, 30);
        image(dir, "b.jpg", 30, 30, 20);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = loadedGrid(gallery);
        // b is newer than a, so it comes first after the camera tile at position 0.
        tile(grid, 1).performClick(); // b
        tile(grid, 2).performClick(); // a
        tile(grid, 1).performClick(); // b again: un-picked
        // Tapping a picked tile a second time unpicks it and hides its selection mark.
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.gallerySelection).getVisibility());
        assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.gallerySelection).getVisibility());
        gallery.findViewById(R.id.btnDone).performClick();
        assertEquals(Collections.singletonList(first), diary.getImages());
        // A non-empty pick marks the diary as changed; Done with no picks, below, leaves the flag
        // false.
        assertTrue(MyDiaryHelper.getInstance().isChanged());

        // Done with nothing picked leaves the entry as it was
        MyDiaryHelper.getInstance().setChanged(false);
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        loadedGrid(gallery);
        gallery.findViewById(R.id.btnDone).performClick();
        assertEquals(Collections.singletonList(first), diary.getImages());
        assertFalse(MyDiaryHelper.getInstance().isChanged());
    }

    @Test
    public void cameraTileSavesTheUprightPhotoAndShowsItInTheGrid() throws Exception {
        // A registered handler for the image capture action lets the camera tile find an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        RecyclerView grid = loadedGrid(gallery);
        // The folder is empty, so only the camera tile is shown.
        assertEquals(1, grid.getAdapter().getItemCount());
        tile(grid, 0).performClick();
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a content Uri under the app's own provider authority.
        assertEquals("rose.goldiary.provider", output.getAuthority());

        // the camera writes a landscape picture that its EXIF data says to turn a quarter
        String taken = image(gallery.getCacheDir(), output.getLastPathSegment(), 40, 20, 0);
        ExifInterface exif = new ExifInterface(taken);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Delivering RESULT_OK for that Intent makes the gallery save the picture and add it to
        // the grid.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);

        await(() -> grid.getAdapter().getItemCount() == 2);
        // The saved copy goes into a folder named after the app on external storage. A 40 by 20
        // picture tagged to turn a quarter comes out 20 wide and 40 high, so the rotation was
        // applied to the pixels.
        File[] saved = new File(Environment.getExternalStorageDirectory(), gallery.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals(20, bounds.outWidth);
        assertEquals(40, bounds.outHeight);

        // the screen is rebuilt while the camera is in front: its photo is still saved
        tile(grid, 0).performClick();
        // The second picture is written before the screen is recreated, and its result goes to the
        // new instance with the original request code; a third tile shows the pending output path
        // survived recreation.
        ShadowActivity.IntentForResult second = shadowOf(gallery).getNextStartedActivityForResult();
        image(gallery.getCacheDir(), second.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment(), 40, 20, 0);
        GalleryActivity rebuilt = controller.recreate().get();
        RecyclerView rebuiltGrid = loadedGrid(rebuilt);
        shadowOf(rebuilt).callOnActivityResult(second.requestCode, Activity.RESULT_OK, null);
        await(() -> rebuiltGrid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void viewerDeletesThePhotoShownAndPhotosClosesWhenNoneAreLeft() throws Exception {
        for (int i = 0; i < 3; i++)
            diary.putImage(image(dir, i + ".jpg", 30, 30, 0));
        // Deleting the first photo should leave the second and third, in their order.
        List<String> shownAfter = new ArrayList<>(diary.getImages().subList(1, 3));
        ActivityController<PhotosActivity> photos = Robolectric.buildActivity(PhotosActivity.class).setup();
        RecyclerView grid = photos.get().findViewById(R.id.customImagePickerView);
        await(() -> grid.getAdapter() != null);
        // The viewer opens on the tapped photo, position 1.
        tile(grid, 1).performClick();
        Intent intent = next(photos.get(), PhotoViewActivity.class);
        photos.pause();

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        RecyclerView pager = viewer.findViewById(R.id.recyclerViewPager);
        pager.smoothScrollToPosition(0); // swipe back one page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Delete removes the photo now on screen, position 0 after the scroll, not the one that
        // was tapped.
        viewer.findViewById(R.id.btnDelete).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(shownAfter, diary.getImages());
        assertTrue(MyDiaryHelper.getInstance().isChanged());

        // Resuming the photos screen reloads its grid from the diary, now two items.
        photos.resume();
        assertEquals(2, grid.getAdapter().getItemCount());
        // With the entry emptied and isBack set, resuming makes the photos screen finish, since
        // nothing is left to show.
        diary.getImages().clear();
        photos.pause();
        UIApplication.isBack = true;
        photos.resume();
        assertTrue(photos.get().isFinishing());
    }

    @Test
    public void missingPhotoFilesAreDroppedWithAToast() throws Exception {
        String kept = image(dir, "kept.jpg", 30, 30, 0);
        // gone.jpg is never written, so this entry points to a missing file.
        diary.putImage(new File(dir, "gone.jpg").getPath());
        diary.putImage(kept);
        UIApplication.isBack = true;
        DiaryViewActivity entry = Robolectric.buildActivity(DiaryViewActivity.class).setup().get();
        // Opening the entry drops the missing file with a toast and keeps the one that exists.
        assertEquals(entry.getString(R.string.photo_deleted_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(kept), diary.getImages());

        // Deleting the last file and clearing old toasts means the next toast can only come from
        // the photos screen.
        new File(kept).delete();
        ShadowToast.reset();
        entry.findViewById(R.id.btnPhotos).performClick();
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, next(entry, PhotosActivity.class)).setup().get();
        assertEquals(entry.getString(R.string.photo_deleted_error), ShadowToast.getTextOfLatestToast());
        assertTrue(diary.getImages().isEmpty() && photos.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheGallery() {
        // Read access is denied, so the gallery asks for it with request code 10.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(10, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Delivering the denied result makes the gallery show a dialog; its negative button, once
        // the looper runs, closes the gallery.
        gallery.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
