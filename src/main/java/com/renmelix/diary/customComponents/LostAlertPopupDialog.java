/*
 * Blurred confirmation popup: Cancel closes it, and Yes asks the hosting DiaryViewActivity to run
 * deleteDiary and then closes. Both buttons route through onClick, which switches on the view id.
 */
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

public class LostAlertPopupDialog extends BlurPopupDialog implements View.OnClickListener {

    Activity mActivity;
    TextView btnCancel, btnYes;

    public LostAlertPopupDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mActivity = context;
    }

    public LostAlertPopupDialog(Activity context, int themeResId, float blurRadius) {
        super(context, themeResId, blurRadius);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_alert_lost);

        btnCancel = (TextView) findViewById(R.id.btnCancel);
        btnYes = (TextView) findViewById(R.id.btnYes);

        btnCancel.setOnClickListener(this);
        btnYes.setOnClickListener(this);

    }


    /**
     * Supplies no keyboard shortcuts for this dialog.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            // The host must be a DiaryViewActivity, or the cast throws ClassCastException; dismiss
            // runs only after deleteDiary returns.
            case R.id.btnYes:
                ((DiaryViewActivity) mActivity).deleteDiary();
                dismiss();
                break;
        }
    }
}
