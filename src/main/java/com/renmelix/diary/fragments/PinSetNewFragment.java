/*
 * Two-pass setup of a new PIN. The first four digits are kept in numberCombination, and the
 * fragment switches to confirmation mode. The second entry is compared with them. On a match, a
 * LockSetNewPasswordActivity host sends the PIN to SetRecoveryQuestion as the "pin" extra. Any
 * other host saves it under "pin" in preferences, shows a toast and sets RESULT_OK, and both paths
 * finish the host. On a mismatch, the mistake images and a message appear, and the flow returns to
 * the first pass after a delay.
 */
package com.renmelix.diary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.renmelix.diary.activity.LockSetNewPasswordActivity;
import com.renmelix.diary.activity.SetRecoveryQuestion;
import com.renmelix.diary.utils.PreferencesManager;

import rose.goldiary.R;

public class PinSetNewFragment extends PinFragment {
    /**
     * False while the first entry is taken, true while the confirmation is taken.
     */
    boolean comfirmationMode = false;
    /**
     * Delay in ms after a mismatch, so the mistake images stay visible before the slots clear.
     */
    private int animationTime = 800;
    private int currentAnimationTime;
    String numberCombination = "";

    @Override
    void forPinEnter() {
        if (comfirmationMode) {
            if(curentNumberCombination.equalsIgnoreCase(numberCombination)){
                setMessage(getString(R.string.on_success_pass));
                if(getActivity() instanceof LockSetNewPasswordActivity){
                    Intent intent=new Intent(getActivity(), SetRecoveryQuestion.class);
                    intent.putExtra("pin",curentNumberCombination);
                    startActivity(intent);
                }else {
                    PreferencesManager.getInstance(getActivity()).setStringValue("pin",curentNumberCombination);
                    Toast.makeText(getActivity(),getString(R.string.pin)+" "+getString(R.string.enabled),Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
                // Returning here skips the reset timer, because the host is already finishing.
                return;
            }else {
                setErrorPinImage();
                setMessage(getString(R.string.on_pins_not_match));
                // A mismatch discards the first entry too, so the user starts again from the first
                // pass.
                currentAnimationTime = animationTime;
                comfirmationMode = false;
            }
        } else {
            comfirmationMode = true;
            numberCombination=curentNumberCombination;
            // A first entry is followed by only a 100 ms pause before the confirmation prompt.
            currentAnimationTime = 100;
        }
        // One delay, 800 ms after a mismatch or 100 ms after a first entry, then the entry clears
        // and keys unlock.
        new CountDownTimer(currentAnimationTime, 500) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                numberOfEnterPin = 0;
                curentNumberCombination = "";
                setPinImage();
                enable = true;
                // The mode was already switched above, so the prompt names the pass that comes
                // next.
                if(comfirmationMode) {
                    setMessage(getString(R.string.confirm_pin));
                }else {
                    setMessage(getString(R.string.lock_new_password));
                }
            }

        }.start();
    }
}
