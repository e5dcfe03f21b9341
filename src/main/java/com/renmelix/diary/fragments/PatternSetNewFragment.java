package com.renmelix.diary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.renmelix.diary.activity.LockSetNewPasswordActivity;
import com.renmelix.diary.activity.SetRecoveryQuestion;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.ArrayList;

import rose.goldiary.R;

/**
 * 
 * This Fragment is the used for new pattern set/change option
 * 
 *
 */
public class PatternSetNewFragment extends PatternFragment {

    //true while waiting for the new pattern to be confirmed
    boolean comfirmationMode = false;
    //datastructure for storing the first pattern entered
    ArrayList<Integer> combination = new ArrayList<>();

    @Override
    void onPatternEnteredFinishAnimationChild() {
        //Show the confirm prompt in comfirmationMode, else ask for a new pattern

        if (comfirmationMode) {
            setMessage(getString(R.string.confirm_pattern));
        } else {
            setMessage(getString(R.string.lock_new_password));
        }
    }

    @Override
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> combinationEntered) {

        // Two steps: the first entry of at least 4 dots is kept and switches to confirmation; the
        // second must equal it or the flow returns to the first step.
        if (comfirmationMode) {
            //match the pattern in combination and pattern patter, i.e., compare the new pattern to confim pattern
            if (checkCombination(combination, combinationEntered)) {
                String pattern = "";
                //converting pattern into strings(digits), so that we can save the same in preference
                for (int i = 0; i < combination.size(); i++) {
                    // Same joining as the lock screen, e.g. [1, 2, 5, 8] becomes "1258", so the
                    // saved value compares equal there.
                    pattern = pattern + String.valueOf(combination.get(i));
                }

                //check if the user wants to set question, or change pattern lock
                if (getActivity() instanceof LockSetNewPasswordActivity) {
                    // From LockSetNewPasswordActivity nothing is saved here; the pattern goes on
                    // as the "pattern" extra to SetRecoveryQuestion. Any other host stores it
                    // directly and gets RESULT_OK.
                    Intent intent = new Intent(getActivity(), SetRecoveryQuestion.class);
                    intent.putExtra("pattern", pattern);
                    startActivity(intent);
                } else {
                    PreferencesManager.getInstance(getActivity()).setStringValue("pattern", pattern);
                    Toast.makeText(getActivity(), getString(R.string.pattern) + " " + getString(R.string.enabled), Toast.LENGTH_SHORT).show();
                    getActivity().setResult(Activity.RESULT_OK);
                }

                // This screen finishes on both paths.
                getActivity().finish();

            } else {
                setMessage(getString(R.string.on_pattern_not_match));
                mConnectPatternView.setError(true);
                // A mismatch returns to the first step; the kept combination stays until the next
                // valid entry replaces it.
                comfirmationMode = false;
            }
        } else {
            //Check if the pattern length is min 4 digits
            if (combinationEntered.size() < 4) {
                setMessage(getString(R.string.on_min_pattern));
                mConnectPatternView.setError(true);
            } else {
                // The entered values are copied after clearing, so the list passed in is not kept.
                comfirmationMode = true;
                //remove all elements from the combination list
                combination.clear();
                //add pattern entered to the combination
                for (int i = 0; i < combinationEntered.size(); i++) {
                    combination.add(combinationEntered.get(i));
                }

                setMessage(getString(R.string.confirm_pattern));
            }

        }

    }

    //method to match patterns in both comfirmation mode
    boolean checkCombination(ArrayList<Integer> combination, ArrayList<Integer> combinationEntered) {
        // Lists of different length never match; otherwise they are compared position by position,
        // so order matters.
        if (combination.size() != combinationEntered.size()) {
            return false;
        } else {
            boolean match = true;
            for (int i = 0; i < combinationEntered.size(); i++) {
                if (combination.get(i) != combinationEntered.get(i)) {
                    match = false;
                    break;
                }
            }
            return match;
        }
    }
}
