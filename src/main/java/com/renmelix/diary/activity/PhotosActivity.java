/*
 * Lists the current diary's images in a CustomPickPhotoView grid, with a button that opens
 * GalleryActivity and item taps that open PhotoViewActivity at that photo. The gallery is
 * configured shortly after onCreate. Each isBack callback rechecks the photos, then refreshes the
 * grid or closes the screen once the diary has no images left. Native content in the grid is
 * refreshed through nativeAvaiableForActionID, and native clicks are forwarded to the view. Back
 * navigation leaves the finish to takeoverADhiddenForActionID whenever showInterstitialForActionID
 * returns true.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;
import com.gallery.views.CustomPickPhotoView;
import com.renmelix.diary.MasterAppCompatActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;

import rose.goldiary.R;

public class PhotosActivity extends MasterAppCompatActivity implements View.OnClickListener, ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    CustomPickPhotoView customGallery;
    ImageView btnBack;
    ImageView btnAdd;
    /**
     * Cached once in init, so later refreshes and size checks use this diary object even if the
     * helper's current diary changes.
     */
    MyDiary myDiary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        init();
    }

    private void init() {
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnAdd = (ImageView) findViewById(R.id.btnAdd);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        myDiary = MyDiaryHelper.getInstance().getCurrentDiary();
        customGallery = (CustomPickPhotoView) findViewById(R.id.customImagePickerView);
        // setupGallery is posted to run 50 ms later rather than immediately, so customGallery
        // receives its data and settings only after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupGallery();
            }
        },50);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd: {
                // UIApplication.isBack is set before every startActivity and finish in this class.
                UIApplication.isBack = true;
                startActivity(new Intent(PhotosActivity.this, GalleryActivity.class));
                break;
            }
            case R.id.btnBack: {
                UIApplication.isBack = true;
                if(!CMSMain.showInterstitialForActionID(PhotosActivity.this, getString(R.string.cms_app_back))) {
                    UIApplication.isBack = true;
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void isBack() {
        super.isBack();
        if (MyDiaryHelper.getInstance().checkPhotos()) {
            Toast.makeText(this, R.string.photo_deleted_error, Toast.LENGTH_SHORT).show();
        }
        // An empty image list closes the screen instead of showing an empty grid, for example
        // after the last photo is deleted in PhotoViewActivity.
        if (myDiary.getImages().size() > 0) {
            customGallery.refreshAll();
        } else {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        if(!CMSMain.showInterstitialForActionID(PhotosActivity.this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String action) {
        super.takeoverADhiddenForActionID(action);
        if(action.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    @Override
    public void nativeAvaiableForActionID(String action) {
        // Two conditions must both hold: the action matches cms_native ignoring case, and the
        // nativeGallery string resource is exactly "YES". Otherwise the call is ignored.
        if(action.equalsIgnoreCase(getString(R.string.cms_native)) && getString(R.string.nativeGallery).equals("YES")){
            customGallery.refreshNativeAds(true, action);
        }
    }

    @Override
    public void nativeDidClick(String action) {
        customGallery.onNativeClick(action);
    }

    /**
     * Loads the diary's images into the view using the gallery_item layout and multi-pick mode. It
     * then applies colours and flags for native items, all read from resources.
     */
    private void setupGallery() {
        customGallery.setProgressSetter(this);
        customGallery.setup(CustomPickPhotoView.TYPE.CUSTOM_IMAGES,myDiary.getImages(), R.layout.gallery_item, 4,
                PickConfig.MODE_MULTIP_PICK, 0, true,
                -1, -1, 0, 7, 2);

        NativeSettings nativeSettings=new NativeSettings(PhotosActivity.this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(PhotosActivity.this, R.color.nativeGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(PhotosActivity.this, R.color.nativeGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(PhotosActivity.this, R.color.nativeGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(PhotosActivity.this, R.color.nativeGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.nativeGalleryCtaStroke));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(PhotosActivity.this, R.color.nativeGalleryCtaStrokeColor));
        nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.nativeGalleryCtaRadius));
        customGallery.setNativeSettings(nativeSettings);
    }


    /**
     * The view's progress and data-ready callbacks have no effect on this screen.
     */
    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }

    @Override
    public void dataReady() {

    }

    /**
     * Selection changes are ignored; only taps and overflow events lead to navigation.
     */
    @Override
    public void itemDeselected(Object deselectedObject) {

    }

    @Override
    public void itemSelected(Object selectedObject) {

    }

    @Override
    public void itemClick(Object selectedObject) {

        // photo.getId() is passed as "photo_num", which PhotoViewActivity uses as an index into
        // the current diary's image list. Ids must therefore match list positions; for example,
        // the third image needs id 2.
        if (selectedObject instanceof Photo) {
            Photo photo = (Photo) selectedObject;
            Intent intent = new Intent(PhotosActivity.this, PhotoViewActivity.class);
            intent.putExtra("photo_num", photo.getId());
            UIApplication.isBack = true;
            startActivity(intent);
        }

    }

    @Override
    public void itemSingleClicked(Object selectedObject) {

    }

    @Override
    public void itemMaxReached(Object selectedObject) {

    }

    @Override
    public void itemNumOverflow(Object selectedObject) {
        // An overflow event on a photo opens the viewer exactly as a tap does.
        if (selectedObject instanceof Photo) {
            Photo photo = (Photo) selectedObject;
            Intent intent = new Intent(PhotosActivity.this, PhotoViewActivity.class);
            intent.putExtra("photo_num", photo.getId());
            UIApplication.isBack = true;
            startActivity(intent);
        }
    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

}
