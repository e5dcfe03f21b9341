/*
 * Screen that shows the current diary's images in a CustomPickPhotoView grid and returns the
 * tapped photo's id to the caller as the "selected" extra with RESULT_OK. Backing out without an
 * interstitial returns RESULT_CANCELED. The incoming "selected" extra is an index into the same
 * image list, and that entry is preselected when the gallery is set up 50 ms after onCreate.
 * Native ad callbacks are passed to the gallery, which shows ads only when the nativeGallery
 * string is "YES".
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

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

public class ChoosePhotoActivity extends MasterAppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter{

    /**
     * Index into the current diary's image list; it defaults to 0 when the extra is absent.
     */
    int selectedImage;
    CustomPickPhotoView customGallery;

    MyDiary myDiary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);

        myDiary = MyDiaryHelper.getInstance().getCurrentDiary();

        ImageView btnBack = findViewById(R.id.btnBack);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectedImage = getIntent().getIntExtra("selected", 0);

        customGallery = findViewById(R.id.customImagePickerView);

        // Posted on the main thread with a 50 ms delay, so the gallery is set up after onCreate
        // returns rather than inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupGallery();
            }
        }, 50);


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the gallery contents each time the screen becomes visible.
        customGallery.refreshAll();
    }



    @Override
    public void onBackPressed(){
        // isBack is set before the interstitial so the pause it causes is marked. When the ad
        // shows, takeoverADhiddenForActionID finishes without setting a result, and the caller
        // then receives the default RESULT_CANCELED.
        UIApplication.isBack = true;
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    public void itemClick(Object o) {
        // Only Photo items produce a result; any other object is ignored.
        if(o instanceof Photo){
            UIApplication.isBack = true;
            // Returns the photo's id, not its index, even though the incoming extra of the same
            // name is an index.
            setResult(RESULT_OK, new Intent().putExtra("selected",((Photo) o).getId()));
            finish();

        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        if(actionID.equals(getString(R.string.cms_app_back))){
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
        if(actionID.equalsIgnoreCase(getString(R.string.cms_native))){
            // Compares the string exactly with "YES", so case matters here, unlike the switches in
            // UIApplication.
            if (getString(R.string.nativeGallery).equals("YES")) {

                customGallery.refreshNativeAds(true, actionID);
            }

        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        // Clicks are forwarded to the gallery, which owns the native ad cells.
        customGallery.onNativeClick(actionID);
    }

    private void setupGallery(){




        // The progress setter is attached before setup; this activity's progress hooks do nothing.
        customGallery.setProgressSetter(this);
        customGallery.setup(CustomPickPhotoView.TYPE.CUSTOM_IMAGES,myDiary.getImages(), R.layout.gallery_item, 4, PickConfig.MODE_MULTIP_PICK, 0, true, -1, -1, 0, 7,2);







        // Colours and the CTA stroke and radius switches for gallery native ads all come from
        // resources.
        NativeSettings nativeSettings = new NativeSettings(this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.nativeGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.nativeGalleryCtaStroke));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaStrokeColor));
        nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.nativeGalleryCtaRadius));

        customGallery.setNativeSettings(nativeSettings);

        // Preselects the entry at the incoming index.
        customGallery.select(MyDiaryHelper.getInstance().getCurrentDiary().getImages().get(selectedImage));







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

    @Override
    public void itemSelected(Object o) {

    }

    @Override
    public void itemDeselected(Object o) {



    }

    @Override
    public void itemMaxReached(Object o) {


    }

    @Override
    public void itemNumOverflow(Object o) {

    }

    @Override
    public void itemSingleClicked(Object o) {

    }

    @Override
    public void dataReady() {
    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }
}
