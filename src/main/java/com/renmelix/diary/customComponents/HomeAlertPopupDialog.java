/*
 * Blurred confirmation popup: No closes it, and Yes hands off to the hosting ShareActivity through
 * saveAndCloseAlert. The dialog listens to both buttons itself and switches on the clicked view's
 * id.
 */
package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renmelix.diary.activity.ShareActivity;

import java.util.List;

import rose.goldiary.R;

public class HomeAlertPopupDialog extends BlurPopupDialog implements View.OnClickListener {

    Activity mActivity;
    TextView btnNo, btnYes;

    public HomeAlertPopupDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mActivity = context;
    }

    public HomeAlertPopupDialog(Activity context, int themeResId, float blurRadius) {
        super(context, themeResId, blurRadius);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_alert_home);

        btnNo = (TextView) findViewById(R.id.btnNo);
        btnYes = (TextView) findViewById(R.id.btnYes);

        btnNo.setOnClickListener(this);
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
            case R.id.btnNo:
                dismiss();
                break;
            // Yes does not call dismiss here. The cast throws ClassCastException unless the dialog
            // was created with a ShareActivity.
            case R.id.btnYes:
                ((ShareActivity) mActivity).saveAndCloseAlert();
                break;
        }
    }
}
