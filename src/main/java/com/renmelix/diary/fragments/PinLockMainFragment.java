/*
 * Unlock check for a full PIN entry. It compares the four digits with the "pin" value from
 * PreferencesManager. On a match it shows success and stops the fingerprint listener. Unless
 * UIApplication.shouldLock is set, it starts MainActivity; if the flag is set, it clears it
 * instead. Either way it sets isBack and finishes the host. On a mismatch the slots show the
 * error, and after 500 ms the entry is cleared and keys are enabled again.
 */
package com.renmelix.diary.fragments;

import android.content.Intent;
import android.os.CountDownTimer;

import com.renmelix.diary.UIApplication;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.utils.PreferencesManager;

import rose.goldiary.R;

public class PinLockMainFragment extends PinFragment {


    @Override
    void forPinEnter() {
        if(curentNumberCombination.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pin", ""))){
            setMessage(getString(R.string.on_success_pass));
            FingerPrintHelper.getInstance(getActivity()).stopListening();
            numberOfEnterPin = 0;
            curentNumberCombination="";
            enable=true;
            // A set shouldLock flag is cleared here instead of opening MainActivity; both paths go
            // on to set isBack and finish.
            if(!UIApplication.shouldLock){
                startActivity(new Intent(getActivity(), MainActivity.class));
            }else {
                UIApplication.shouldLock=false;
            }
            UIApplication.isBack=true;
            getActivity().finish();
        }else {
            setError();
            setErrorPinImage();
            setMessage(getString(R.string.on_wrong_pin));
            // Keys stay locked for this single 500 ms interval; onTick does nothing and onFinish
            // clears the entry.
            new CountDownTimer(500, 500) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    numberOfEnterPin = 0;
                    curentNumberCombination = "";
                    setPinImage();
                    enable = true;
                    if (getActivity() != null)
                        setMessage(getString(R.string.enter_pin));
                }
            }.start();

        }
    }
}
