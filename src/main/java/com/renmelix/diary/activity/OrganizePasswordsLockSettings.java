/*
 * Shows the lock settings screen with rows for PIN, pattern and fingerprint, each with a check
 * icon reflecting whether that lock is active. Tapping a row with no stored PIN or pattern opens
 * LockChangePasswordActivity to create one. Tapping a row whose lock is already set opens one of
 * three ChooseActionPopupDialog instances, and never more than one at a time. The check icons are
 * repainted by setStateForPasswords, which runs from isBack and whenever a dialog is dismissed.
 * Leaving goes through CMSMain first, and the activity finishes directly only when
 * showInterstitialForActionID returns false.
 */
package com.renmelix.diary.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.customComponents.BlurPopupDialog;
import com.renmelix.diary.customComponents.ChooseActionPopupDialog;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.PreferencesManager;

import rose.goldiary.R;

public class OrganizePasswordsLockSettings extends MasterActivity implements View.OnClickListener, BlurPopupDialog.IBlurDialogAction {

    ConstraintLayout fingerCL;
    ConstraintLayout pinCL;
    ConstraintLayout patternCL;
    ImageView btnBack;
    ImageView checkPin;
    ImageView checkPattern;
    ImageView checkFinger;
    /**
     * One dialog per lock type, built once in onCreate and reused on every tap; each one reports
     * its dismissal back to this activity.
     */
    ChooseActionPopupDialog pinDialog;
    ChooseActionPopupDialog patternDialog;
    ChooseActionPopupDialog fingerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organize_passwords_lock);

        pinCL = findViewById(R.id.pinCL);
        patternCL = findViewById(R.id.patternCL);
        fingerCL = findViewById(R.id.fingerCL);
        btnBack = findViewById(R.id.btnBack);
        checkPin = findViewById(R.id.checkboxPin);
        checkPattern = findViewById(R.id.checkboxPattern);
        checkFinger = findViewById(R.id.checkboxFinger);
        TextView txtChangePin = findViewById(R.id.txtPin);
        TextView txtChangePattern = findViewById(R.id.txtPattern);
        TextView txtUseFinger = findViewById(R.id.txtFinger);
        txtChangePin.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        txtChangePattern.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        txtUseFinger.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        txtChangePin.setTypeface(Constants.getInstance().getFont1Light());
        txtChangePattern.setTypeface(Constants.getInstance().getFont1Light());
        txtUseFinger.setTypeface(Constants.getInstance().getFont1Light());


        btnBack.setOnClickListener(this);
        pinCL.setOnClickListener(this);
        patternCL.setOnClickListener(this);
        fingerCL.setOnClickListener(this);


        // last argument: 0 = pin, 1 = pattern, 2 = fingerprint
        pinDialog = new ChooseActionPopupDialog(OrganizePasswordsLockSettings.this, R.layout.popup_dialog_choose_action, 0.4f, 0);
        patternDialog = new ChooseActionPopupDialog(OrganizePasswordsLockSettings.this, R.layout.popup_dialog_choose_action, 0.4f, 1);
        fingerDialog = new ChooseActionPopupDialog(OrganizePasswordsLockSettings.this, R.layout.popup_dialog_choose_action, 0.4f, 2);

        // These registrations make onBlurDialogDismissed fire, which is what repaints the check
        // icons after a dialog closes.
        pinDialog.setOnBlurDialogDismissedEvent(this);
        patternDialog.setOnBlurDialogDismissedEvent(this);
        fingerDialog.setOnBlurDialogDismissedEvent(this);

    }

    /**
     * Reads the stored lock state and paints each check icon. PIN and pattern count as set
     * whenever their preference string is non-null, whatever it contains.
     */
    private void setStateForPasswords() {
        if (PreferencesManager.getInstance(this).getStringValue("pin", null) != null) {
            checkPin.setImageDrawable(getResources().getDrawable(R.drawable.check));
        } else {
            checkPin.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
        }
        if (PreferencesManager.getInstance(this).getStringValue("pattern", null) != null) {
            checkPattern.setImageDrawable(getResources().getDrawable(R.drawable.check));
        } else {
            checkPattern.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
        }
        // The fingerprint row only stays visible on devices with a sensor. There the "cfinger"
        // flag (default true) is rewritten on every refresh, so with no enrolled fingerprints it
        // is forced to false even if it was true before.
        if (FingerPrintHelper.getInstance(this).isHardwareDetected(this)) {
            if (FingerPrintHelper.getInstance(this).hasEnrolledFingerprints() && PreferencesManager.getInstance(this).getBooleanValue("cfinger", true)) {
                checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.check));
                PreferencesManager.getInstance(this).setBooleanValue("cfinger", true);
            } else {
                checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.uncheck));
                PreferencesManager.getInstance(this).setBooleanValue("cfinger", false);
            }
        } else {
            // With no sensor the row is hidden and "cfinger" is left as it was.
            fingerCL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // UIApplication.isBack is set before every finish and startActivity in this class.
                // If showInterstitialForActionID returns true, the activity stays open and
                // finishes later in takeoverADhiddenForActionID when the same back action id
                // arrives.
                UIApplication.isBack = true;
                if (!CMSMain.showInterstitialForActionID(OrganizePasswordsLockSettings.this, getString(R.string.cms_app_back))) {
                    UIApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.pinCL:
                // A null "pin" means none is stored, so the creation screen opens in PIN mode;
                // otherwise the PIN dialog is offered instead.
                if (PreferencesManager.getInstance(this).getStringValue("pin", null) == null) {
                    Intent pinIntent = new Intent(OrganizePasswordsLockSettings.this, LockChangePasswordActivity.class);
                    pinIntent.putExtra("isPinMode", true);
                    UIApplication.isBack = true;
                    startActivity(pinIntent);
                } else {
                    // Checking all three dialogs keeps a second dialog from opening over one that
                    // is already showing.
                    if (!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        pinDialog.show();
                    }
                }
                break;
            case R.id.patternCL:
                if (PreferencesManager.getInstance(this).getStringValue("pattern", null) == null) {
                    Intent patternIntent = new Intent(OrganizePasswordsLockSettings.this, LockChangePasswordActivity.class);
                    patternIntent.putExtra("isPinMode", false);
                    UIApplication.isBack = true;
                    startActivity(patternIntent);
                } else {
                    if (!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        patternDialog.show();
                    }
                }
                break;
            case R.id.fingerCL:
                // Because the default is true, a flag that was never written leads to the dialog
                // branch, not to the enabling branch.
                if (!PreferencesManager.getInstance(this).getBooleanValue("cfinger", true)) {
                    // Re-enabling succeeds only when fingerprint auth is usable right now. The
                    // flag and icon are then updated here directly, without waiting for a refresh.
                    if (FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this)) {
                        PreferencesManager.getInstance(this).setBooleanValue("cfinger", true);
                        checkFinger.setImageDrawable(getResources().getDrawable(R.drawable.check));
                        Toast.makeText(this, getString(R.string.finger) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            UIApplication.isBack = true;
                            // Otherwise the system security settings screen opens; if no activity
                            // handles that intent, the tap does nothing.
                            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                } else {
                    if (!pinDialog.isShowing() && !patternDialog.isShowing() && !fingerDialog.isShowing()) {
                        fingerDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void isBack() {
        super.isBack();
        setStateForPasswords();
    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        if (!CMSMain.showInterstitialForActionID(OrganizePasswordsLockSettings.this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    @Override
    public void takeoverADhiddenForActionID(String action) {
        // Finishes only for the back action id, which completes the deferred exit started in
        // onClick or onBackPressed. Any other action id leaves the screen open.
        super.takeoverADhiddenForActionID(action);
        if (action.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void onBlurDialogDismissed(BlurPopupDialog currentDialog) {
        setStateForPasswords();
    }

}
