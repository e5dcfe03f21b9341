package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renmelix.diary.activity.DiaryViewActivity;

import java.util.List;

import rose.goldiary.R;

/**
 * 
 * This popup is used in DiaryViewActivity
 * 
 * This dialog is used for showing the Discard and Save dialog 
 * when the user has not saved any changes during closing the diary
 *
 */
public class SaveAlertPopupDialog extends BlurPopupDialog implements View.OnClickListener{

    /**
     * The activity is kept so Save can call saveDiary on it; the cast in onClick means this dialog
     * must be opened from a DiaryViewActivity.
     */
    Activity mActivity;

    TextView btnDiscard, btnSave;

    public SaveAlertPopupDialog(Activity mActivity, int themeResId) {
        super(mActivity, themeResId);
        this.mActivity = mActivity;
    }

    public SaveAlertPopupDialog(Activity mActivity, int themeResId, float blurRadius) {
        super(mActivity, themeResId, blurRadius);
        this.mActivity = mActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting layout of the dialog
        setContentView(R.layout.popup_dialog_alert_save);

        //Setting Discard and Save buttons
        btnDiscard = (TextView) findViewById(R.id.btnDiscard);
        btnSave = (TextView) findViewById(R.id.btnSave);

        btnDiscard.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Discard only closes the dialog and saves nothing. Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnDiscard:
                dismiss();
                break;
            // saveDiary runs before dismiss, so the save happens while the dialog is still
            // showing.
            case R.id.btnSave:
                ((DiaryViewActivity) mActivity).saveDiary();
                dismiss();
                break;
        }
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
