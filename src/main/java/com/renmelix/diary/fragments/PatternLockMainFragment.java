/*
 * Checks a drawn pattern against the string stored under the "pattern" preference key and unlocks
 * on a match. The dot numbers are joined into a string kept in a field, so the finish-animation
 * hook can compare the same value later. A match stops fingerprint listening, opens MainActivity
 * unless UIApplication.shouldLock is set (that flag is cleared instead), sets isBack and finishes
 * the host.
 */
package com.renmelix.diary.fragments;

import android.content.Intent;

import com.renmelix.diary.UIApplication;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.ArrayList;

import rose.goldiary.R;

/**
 * 
 * This Fragment is the used for pattern match
 * 
 *
 */
public class PatternLockMainFragment extends PatternFragment {

    String pattern;

    @Override
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> combination) {

        // Reset on every attempt, so a too-short pattern leaves it empty and the finish hook sees
        // a mismatch.
        pattern = "";

        //Check if the pattern length is min 4 digits
        if (combination.size() < 4) {
            setMessage(getString(R.string.on_min_pattern));
            mConnectPatternView.setError(true);
        } else {

            //converting pattern into strings(digits), so that it can be compared with the stored one
            for (int i = 0; i < combination.size(); i++) {
                // Example: dots 1, 5, 9, 6 give "1596".
                pattern = pattern + String.valueOf(combination.get(i));
            }

            //match the pattern stored with this pattern
            if (pattern.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pattern", ""))) {
                FingerPrintHelper.getInstance(getActivity()).stopListening();
                if (!UIApplication.shouldLock) {
                    startActivity(new Intent(getActivity(), MainActivity.class));
                } else {
                    UIApplication.shouldLock = false;
                }

                UIApplication.isBack = true;
                getActivity().finish();
            } else {
                setMessage(getString(R.string.on_wrong_pattern));
                setError();
                mConnectPatternView.setError(true);
            }
        }

    }

    @Override
    void onPatternEnteredFinishAnimationChild() {

        // Runs after the animation; on a mismatch it restores the draw prompt that replaced the
        // error message.
        if (!pattern.equalsIgnoreCase(PreferencesManager.getInstance(getActivity()).getStringValue("pattern", ""))) {
            setMessage(getString(R.string.draw_pattern));
        }
    }
}
