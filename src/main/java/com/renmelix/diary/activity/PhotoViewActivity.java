/*
 * Shows the current diary's images in a horizontal pager, starting at the index passed as
 * "photo_num", and lets the user delete the photo on screen. The page listener keeps position in
 * step with the visible page. Delete removes that index from the diary's image list, marks the
 * diary as changed and closes the screen.
 */
package com.renmelix.diary.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.adapters.PhotosViewRecyclerAdapter;
import com.renmelix.diary.customComponents.CustomScrollListener;
import com.renmelix.diary.helpers.MyDiaryHelper;

import rose.goldiary.R;

public class PhotoViewActivity extends MasterActivity implements View.OnClickListener {

    RecyclerViewPager photoPager;
    ImageView btnClose, btnDelete;
    /**
     * Index of the visible photo in the current diary's image list. It is set first from the
     * intent and then from each page change.
     */
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        btnClose = (ImageView) findViewById(R.id.btnClose);
        btnDelete = (ImageView) findViewById(R.id.btnDelete);
        btnClose.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // The launching intent must carry extras, because getExtras() is dereferenced directly; if
        // "photo_num" is missing, getInt yields 0.
        position = getIntent().getExtras().getInt("photo_num");
        photoPager = (RecyclerViewPager) findViewById(R.id.recyclerViewPager);
        photoPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoPager.setPadding(0, 0, 0, 0);
        PhotosViewRecyclerAdapter adapter = new PhotosViewRecyclerAdapter(PhotoViewActivity.this, MyDiaryHelper.getInstance().getCurrentDiary().getImages());
        photoPager.setAdapter(adapter);
        photoPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                position = newPosition;
            }
        });
        photoPager.addOnScrollListener(new CustomScrollListener());
        // Scrolls to the starting index after the adapter is attached; for example, photo_num 3
        // shows the fourth image.
        photoPager.scrollToPosition(position);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                UIApplication.isBack = true;
                finish();
                break;
            case R.id.btnDelete:
                // List.remove with an int argument removes by index, so position must still be a
                // valid index into this list when delete is pressed.
                MyDiaryHelper.getInstance().getCurrentDiary().getImages().remove(position);
                MyDiaryHelper.getInstance().setChanged(true);
                UIApplication.isBack = true;
                finish();
                break;
        }

    }

    @Override
    public void isBack() {
        super.isBack();
        // When checkPhotos returns true, the photo_deleted_error message is shown and the pager
        // redraws from its adapter data.
        if (MyDiaryHelper.getInstance().checkPhotos()) {
            Toast.makeText(this, R.string.photo_deleted_error, Toast.LENGTH_SHORT).show();
            photoPager.getAdapter().notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        if (!CMSMain.showInterstitialForActionID(PhotoViewActivity.this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String action) {
        super.takeoverADhiddenForActionID(action);
        if (action.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }
}
