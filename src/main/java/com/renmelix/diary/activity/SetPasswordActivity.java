/*
 * Sends the user to the lock screen if a password is stored under "curpass", or to the
 * new-password screen if not, then finishes so it leaves no entry on the back stack.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.utils.PreferencesManager;

public class SetPasswordActivity extends MasterActivity {
    boolean isPassSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passSet();

        if(isPassSet){
            startActivity(new Intent(this,LockMainActivity.class));
        }else{
            startActivity(new Intent(this,LockSetNewPasswordActivity.class));
        }

        finish();
    }

    /**
     * Only whether the key exists matters: a missing key returns the null default, which means no
     * password is set.
     */
    private void passSet() {
        String pass = PreferencesManager.getInstance(this).getStringValue("curpass", null);

        if (pass == null) {
            this.isPassSet = false;
        } else {
            this.isPassSet = true;
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }
}
