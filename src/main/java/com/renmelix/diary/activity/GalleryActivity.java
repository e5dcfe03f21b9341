/*
 * Lets the user pick photos from the device gallery, or take a new one with the camera, and on
 * Done appends the picked paths to the current diary in MyDiaryHelper. The gallery view is set up
 * only once read-storage permission is granted; denial closes the screen. Selection callbacks from
 * the gallery adapter keep photosList in step with what is checked. A camera shot goes to a
 * temporary file in the cache directory, is decoded, rotated and saved through SaveHelper, and the
 * gallery reloads after the save reports success.
 */
package com.renmelix.diary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cms.CMSMain;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.MasterAppCompatActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.helpers.ExifUtil;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.helpers.SaveHelper;
import com.renmelix.diary.utils.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import rose.goldiary.R;

public class GalleryActivity extends MasterAppCompatActivity implements View.OnClickListener, ThumbPhotoAdapter.IItemsListener, ThumbPhotoAdapter.ICustomComponentListener, SaveHelper.ISaveHelperInterface, CustomPickPhotoView.IProgressSetter {

    ImageView btnBack;
    ImageView btnDone;
    CustomPickPhotoView customGallery;

    /**
     * Paths of the currently selected photos, in selection order; written into the diary only by
     * savePhotosInDiary.
     */
    ArrayList<String> photosList = new ArrayList<String>();
    SaveHelper saveHelper;

    ProgressBar progressBar;
    /**
     * Temporary file the camera writes to; kept across instance state saves, since the screen may
     * be rebuilt while the camera app is in front.
     */
    String mCurrentPhotoPath;

    /**
     * Extra items inserted into the gallery; the take-a-photo item sits at index 0, which
     * onCustomComponentClicked checks.
     */
    final ArrayList<Object> customPhotos = new ArrayList<Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The camera's file path outlives a rebuild of this screen while the camera is in front.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");

        progressBar = findViewById(R.id.progressBar);
        btnBack = findViewById(R.id.btnBack);
        btnDone = findViewById(R.id.btnDone);

        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        saveHelper = new SaveHelper(this);
        customGallery = findViewById(R.id.customImagePickerView);

        // Custom item shown first in the gallery: take a photo
        customPhotos.add(R.drawable.take_a_photo);

        checkPermision(Manifest.permission.READ_EXTERNAL_STORAGE, 10, getString(R.string.permission_storage), getString(R.string.no_storage_permission), new MasterActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                setupGallery();
            }

            @Override
            public void permissionDenied() {
                finish();
            }
        });
    }

    private void setupGallery() {
        customGallery.setProgressSetter(this);
        // Custom elements are inserted only after setup, and the native ad colours come from the
        // app's resources.
        customGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, new ArrayList<String>(), R.layout.gallery_item, 4, PickConfig.MODE_MULTIP_PICK, Integer.MAX_VALUE, true, -1, R.drawable.image_selection_gallery, 0, 7, 2);
        customGallery.insertCustomElements(customPhotos);
        NativeSettings nativeSettings = new NativeSettings(GalleryActivity.this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.nativeGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(GalleryActivity.this, R.color.nativeGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(GalleryActivity.this, R.color.nativeGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(GalleryActivity.this, R.color.nativeGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.nativeGalleryCtaStroke));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(GalleryActivity.this, R.color.nativeGalleryCtaStrokeColor));
        nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.nativeGalleryCtaRadius));
        customGallery.setNativeSettings(nativeSettings);
    }

    private void savePhotosInDiary() {
        // Nothing changes when no photo is selected; otherwise each path is appended and the
        // changed flag set, so DiaryViewActivity offers to save on leaving.
        if (photosList.size() > 0) {
            for (int i = 0; i < photosList.size(); i++) {
                MyDiaryHelper.getInstance().getCurrentDiary().putImage(photosList.get(i));
            }
            MyDiaryHelper.getInstance().setChanged(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back leaves without adding the selection to the diary.
                UIApplication.isBack = true;
                finish();
                break;

            case R.id.btnDone:
                savePhotosInDiary();
                UIApplication.isBack = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        // The system back key, unlike the back button, may show an interstitial first; closing
        // then waits for takeoverADhiddenForActionID.
        if (!CMSMain.showInterstitialForActionID(GalleryActivity.this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (customGallery != null) {
            // While the screen only goes to the background, native ads are refreshed if CMS asks
            // for their removal; when the screen is finishing, the gallery view is stopped
            // instead.
            if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
                customGallery.refreshNativeAds(false, null);
            }
            else if(isFinishing()) {
                customGallery.stop();
            }
        }
    }

    @Override
    public void itemSelected(Object itemSelected) {
        // Only Photo items count; the take-a-photo item is handled by onCustomComponentClicked.
        if (itemSelected instanceof Photo)
            photosList.add(((Photo)itemSelected).getPath());
    }

    @Override
    public void itemDeselected(Object itemUnSelected) {
        if (itemUnSelected instanceof Photo)
            photosList.remove(((Photo)itemUnSelected).getPath());
    }

    @Override
    public void allSelected() {

    }

    @Override
    public void itemClick(Object q) {
    }

    @Override
    public void itemNumOverflow(Object q) {
    }

    @Override
    public void itemMaxReached(Object q) {
    }

    @Override
    public void itemSingleClicked(Object q) {
    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelectedFromResources() {
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void dataReady() {
        // Hides the spinner once the gallery has loaded its data; startProgressBar and
        // stopProgressBar leave it alone.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCustomComponentClicked(int index) {
        // Index 0 is the take-a-photo item. Nothing happens when no app handles image capture or
        // the temp file cannot be created.
        if (index == 0) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                if (photoFile != null) {
                    // The file is shared as a content URI from the app's FileProvider authority,
                    // the package name plus ".provider".
                    Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // On API 21 and below the URI also goes in as clip data with read and write
                    // grants so the camera app can write to the file.
                    if (Build.VERSION.SDK_INT <= 21) {
                        takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    UIApplication.isBack = true;
                    // Request code 22 is matched in onActivityResult.
                    startActivityForResult(takePictureIntent, 22);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                // Decoded at about screen size to limit memory, turned upright from EXIF, then
                // saved; SaveHelper reports back through saveFinish or saveFailed. A cancelled
                // capture does nothing.
                Bitmap photo = ImageHelper.decodeSampledBitmapFromFile(mCurrentPhotoPath, (int) UIApplication.WIDTH, (int) UIApplication.HEIGHT);
                photo = ExifUtil.rotateBitmap(mCurrentPhotoPath, photo);
                saveHelper.save(photo);
            }
        }
    }

    @Override
    public void saveStart() {

    }

    @Override
    public void saveFinish(String filePath) {
        // The handler posts to the calling thread's looper; the gallery reloads one second later
        // so the new photo is listed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                customGallery.refreshAll();
            }
        }, 1000);
    }

    @Override
    public void saveFailed() {
        Toast.makeText(GalleryActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaveHelper asked for the storage permission; a grant resumes its save.
        saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private File createImageFile() throws IOException {
        String imageFileName = "temp";
        // createTempFile adds random characters between prefix and suffix, so each shot gets a new
        // file; its path is kept for onActivityResult.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getCacheDir()      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

        // Completes a back action that waited for its interstitial to close.
        if (actionID.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Native ads go into the gallery only for the cms_native action ID, compared
        // case-insensitively, and only when the nativeGallery resource is "YES".
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
            if (getString(R.string.nativeGallery).equals("YES")) {
                customGallery.refreshNativeAds(true, actionID);
            }
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        // Passes native ad clicks on to the gallery view.
        customGallery.onNativeClick(actionID);
    }
}
