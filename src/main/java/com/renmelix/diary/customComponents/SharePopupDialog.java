package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.renmelix.diary.adapters.SocialMediaRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import rose.goldiary.R;

/**
 * 
 * This popup is used in DiaryViewActivity
 * 
 * This dialog is used for showing the share image(user diary content converted to image)
 * option 
 *
 */
public class SharePopupDialog extends BlurPopupDialog {

    /**
     * Used as the context for both the list's layout manager and its adapter.
     */
    Activity mActivity;
    RecyclerView recyclerView;
    //variable for storing share images
    ArrayList<String> socialMedias;

    /**
     * The list reference is stored, not copied, and reaches the adapter only in onCreate, so
     * changes made to it before the dialog is first shown are still picked up.
     */
    public SharePopupDialog(Activity mActivity, int themeResId, ArrayList<String> socialMedias) {
        super(mActivity, themeResId);
        this.mActivity = mActivity;
        this.socialMedias = socialMedias;
    }

    public SharePopupDialog(Activity mActivity, int themeResId, float blurRadius, ArrayList<String> socialMedias) {
        super(mActivity, themeResId, blurRadius);
        this.mActivity = mActivity;
        this.socialMedias = socialMedias;
    }


    /**
     * The layout must be set before the findViewById calls below, since they look up views inside
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting the layout for the share optison
        setContentView(R.layout.popup_dialog_share);

        // The close button only dismisses the dialog; it takes no other action.
        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //set recyclerview to RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        //set layout manager to the recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.hasFixedSize();
        //set adapter, this adapter adds the images and the required functionality
        recyclerView.setAdapter(new SocialMediaRecyclerAdapter(mActivity, socialMedias));
    }

    /**
     * Adds no shortcut groups to the list.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data,
                                           @Nullable
                                           Menu menu, int deviceId) {

    }
}
