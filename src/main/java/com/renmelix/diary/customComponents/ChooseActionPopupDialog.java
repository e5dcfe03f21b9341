/*
 * Offers "change" and "disable" actions for one unlock method, chosen by the type passed in: 0 for
 * PIN, 1 for pattern, 2 for fingerprint. onCreate sets the two labels from type, and onClick sends
 * each tap by view id. Change opens LockChangePasswordActivity for PIN or pattern, or the system
 * security settings for fingerprint. Disable clears that method's preference only when
 * numberOfEnabledUnlockOption shows another option would remain. Both actions close the dialog
 * afterwards.
 */
package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelix.diary.UIApplication;
import com.renmelix.diary.activity.LockChangePasswordActivity;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.List;

import rose.goldiary.R;

public class ChooseActionPopupDialog extends BlurPopupDialog implements View.OnClickListener {
    Activity mActivity;
    /**
     * Selects the unlock method. Any value other than 0–2 keeps the layout's default labels. In
     * onClick, a value of 3 or more takes the fingerprint paths, because those branches only test
     * type < 2, == 0 and == 1.
     */
    int type;

    public ChooseActionPopupDialog(Activity activity, int layoutId, int type) {
        super(activity, layoutId);
        mActivity = activity;
        this.type = type;
    }

    public ChooseActionPopupDialog(Activity activity, int layoutId, float scaleFactor, int type) {
        super(activity, layoutId, scaleFactor);
        mActivity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_choose_action);

        ConstraintLayout changeLayout = findViewById(R.id.changeCL);
        ConstraintLayout disableLayout = findViewById(R.id.disableCL);

        TextView changeText = findViewById(R.id.txtChange);
        TextView disableText = findViewById(R.id.txtDisable);

        changeLayout.setOnClickListener(this);
        disableLayout.setOnClickListener(this);

        switch (type) {
            case 0:
                changeText.setText(mActivity.getString(R.string.action_pin));
                disableText.setText(mActivity.getString(R.string.disable_pin));
                break;
            case 1:
                changeText.setText(mActivity.getString(R.string.action_pattern));
                disableText.setText(mActivity.getString(R.string.disable_pattern));
                break;
            case 2:
                changeText.setText(mActivity.getString(R.string.action_fingerprint));
                disableText.setText(mActivity.getString(R.string.disable_fingerprint));
                break;
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeCL:
                // PIN and pattern share one change screen. The "isPinMode" extra tells it which
                // one: true only for type 0.
                if (type < 2) {
                    Intent intent = new Intent(mActivity, LockChangePasswordActivity.class);
                    if (type == 0)
                        intent.putExtra("isPinMode", true);
                    else
                        intent.putExtra("isPinMode", false);

                    // The static flag is set just before startActivity, so it is already in place
                    // when the change screen opens.
                    UIApplication.isBack = true;
                    mActivity.startActivity(intent);
                } else {
                    // Fingerprint enrolment lives in system settings. If no activity handles that
                    // intent, the exception is swallowed and the dialog still closes.
                    try {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {

                    }
                }
                dismiss();
                break;
            case R.id.disableCL:
                // At least one unlock option must stay enabled
                if (numberOfEnabledUnlockOption() - 1 > 0) {
                    // With a PIN and a pattern set and no fingerprint hardware, the count is 2 and
                    // 2 - 1 = 1 > 0, so disabling goes ahead. With only a PIN set, the count is 1
                    // and 1 - 1 = 0, so the all_disable toast is shown and nothing changes.
                    if (this.type == 0) {
                        // Writing null under "pin" matches the null check that
                        // numberOfEnabledUnlockOption uses to count the PIN.
                        PreferencesManager.getInstance(mActivity).setStringValue("pin", null);
                        Toast.makeText(mActivity, mActivity.getString(R.string.pin) + " " + mActivity.getString(R.string.disabled), Toast.LENGTH_SHORT).show();
                    } else if (this.type == 1) {
                        PreferencesManager.getInstance(mActivity).setStringValue("pattern", null);
                        Toast.makeText(mActivity, mActivity.getString(R.string.pattern) + " " + mActivity.getString(R.string.disabled), Toast.LENGTH_SHORT).show();
                    } else {
                        // Fingerprint is stored as a boolean flag, not a string, so disabling sets
                        // "cfinger" to false instead of clearing a value.
                        PreferencesManager.getInstance(mActivity).setBooleanValue("cfinger", false);
                        Toast.makeText(mActivity, mActivity.getString(R.string.finger) + " " + mActivity.getString(R.string.disabled), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.all_disable), Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;
        }
    }

    /**
     * Returns 0 to 3. PIN and pattern each count when their stored string is non-null. Fingerprint
     * counts only when the hardware is detected and "cfinger" is true. Its default is true, so an
     * unset flag on capable hardware counts as enabled.
     */
    private int numberOfEnabledUnlockOption() {
        int iCount = 0;
        if (PreferencesManager.getInstance(mActivity).getStringValue("pin", null) != null) {
            iCount++;
        }
        if (PreferencesManager.getInstance(mActivity).getStringValue("pattern", null) != null) {
            iCount++;
        }
        if (FingerPrintHelper.getInstance(mActivity).isHardwareDetected(mActivity) &&
                PreferencesManager.getInstance(mActivity).getBooleanValue("cfinger", true)) {

            iCount++;
        }

        return iCount;
    }
}
