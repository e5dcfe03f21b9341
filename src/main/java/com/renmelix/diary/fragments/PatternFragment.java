/*
 * Builds the pattern-drawing screen: it inflates a layout holding a ConnectPatternView, sets its
 * line colors and three dot drawables, plays its intro animation and relays its callbacks to the
 * host activity and to two hook methods. Subclasses override onPatternEnteredStartAnimationChild
 * and onPatternEnteredFinishAnimationChild to judge the entered combination; the base versions do
 * nothing. Every call into the host, hooks included, first checks that the activity is a
 * LockTabActivity, so in any other host the messages, errors, paging changes and hooks are all
 * skipped.
 */
package com.renmelix.diary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmelix.diary.activity.LockTabActivity;
import com.renmelix.diary.customComponents.ConnectPatternView;

import java.util.ArrayList;

import rose.goldiary.R;

/**
 * 
 * This Fragment contains the UI for the pattern screens
 * 
 *
 */
public class PatternFragment extends Fragment {

    /**
     * Kept as a field so subclasses can call setError on it and the delayed Runnable in
     * animateOutEnd can reach it.
     */
    ConnectPatternView mConnectPatternView;

    /**
     * Reused for each of the three drawables in turn, so after onCreateView it holds only the
     * error drawable's id.
     */
    int drawableResourceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Set layout, this layout contains pattern circles
        View view = inflater.inflate(R.layout.tab_pattern_fragment, container, false);

        //Get instance
        mConnectPatternView = (ConnectPatternView) view.findViewById(R.id.connect);

        //Set default line color
        mConnectPatternView.setLineColor(getContext().getResources().getColor(R.color.lockPatternLineColor));

        //Set error line color
        mConnectPatternView.setLineErrorColor(getContext().getResources().getColor(R.color.lockPatternLineErrorColor));

        //Set default drawable circle
        drawableResourceId = R.drawable.pattern_dot_unselected;
        mConnectPatternView.setDrawable(ResourcesCompat.getDrawable(
                getResources(), drawableResourceId, null));

        //Set selected drawable circle, for correct pattern
        drawableResourceId = R.drawable.pattern_dot_selected_correct;
        mConnectPatternView.setDrawableSelect(ResourcesCompat.getDrawable(
                getResources(), drawableResourceId, null));

        //Set error drawable circle
        drawableResourceId = R.drawable.pattern_dot_selected_uncorrect;
        mConnectPatternView.setDrawableError(ResourcesCompat.getDrawable(
                getResources(), drawableResourceId, null));

        // Plays the intro once here; animateOutEnd plays it again after each outro.
        mConnectPatternView.animateIn();

        //setting up on connect pattern listener
        mConnectPatternView.setOnConnectPatternListener(new ConnectPatternView.OnConnectPatternListener() {

            @Override
            public void onPatternEnteredStartAnimation(ArrayList<Integer> combination) {
                // Paging is switched back on before the subclass hook runs, so a hook that
                // finishes the activity leaves paging enabled.
                if (getActivity() != null && getActivity() instanceof LockTabActivity) {
                    ((LockTabActivity) getActivity()).setPagingEnabled(true);
                    onPatternEnteredStartAnimationChild(combination);
                }
            }

            @Override
            public void onPatternEnteredFinishAnimation() {
                if (getActivity() != null && getActivity() instanceof LockTabActivity) {
                    onPatternEnteredFinishAnimationChild();
                }
            }

            @Override
            public void onPaternItemDown() {
                // Paging is off from the first dot press until onPatternEnteredStartAnimation
                // turns it back on.
                if (getActivity() != null && getActivity() instanceof LockTabActivity) {
                    ((LockTabActivity) getActivity()).setPagingEnabled(false);
                    setMessage(getString(R.string.on_pattern_down));
                }
            }

            @Override
            public void animateInStart() {
            }

            @Override
            public void animateInEnd() {
            }

            @Override
            public void animateOutStart() {
            }

            @Override
            public void animateOutEnd() {
                // Hides the view when its outro ends, then runs animateIn again after 1000 ms.
                mConnectPatternView.setVisibility(View.GONE);
                mConnectPatternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mConnectPatternView.animateIn();
                    }
                }, 1000);
            }

        });
        return view;
    }

    //Method to set message
    void setMessage(String message) {
        // Messages are shown only when the host is a LockTabActivity; otherwise the call does
        // nothing.
        if (getActivity() != null && getActivity() instanceof LockTabActivity) {
            ((LockTabActivity) getActivity()).setMessage(message);
        }
    }

    //Method to set error state
    void setError() {
        if (getActivity() != null && getActivity() instanceof LockTabActivity) {
            ((LockTabActivity) getActivity()).setError();
        }
    }

    /**
     * Empty hook for subclasses, reached only through the LockTabActivity check in the listener.
     */
    void onPatternEnteredStartAnimationChild(ArrayList<Integer> combination) {
    }

    void onPatternEnteredFinishAnimationChild() {
    }
}
