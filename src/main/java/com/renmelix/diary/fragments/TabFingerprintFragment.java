/*
 * Fingerprint tab of the lock screen. Creating its view shows the fingerprint image and starts
 * FingerPrintHelper listening with a callback. Errors and failed matches send the error state and
 * a message to a LockTabActivity host. They also show the error image and switch back to the
 * normal image after one second. A success shows the success message, and 350 ms later the
 * fragment stops listening. It then opens MainActivity unless UIApplication.shouldLock is set, in
 * which case the flag is cleared. Finally it sets isBack and finishes the host.
 */
package com.renmelix.diary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmelix.diary.UIApplication;
import com.renmelix.diary.activity.LockTabActivity;
import com.renmelix.diary.activity.MainActivity;
import com.renmelix.diary.helpers.FingerPrintHelper;

import rose.goldiary.R;

public class TabFingerprintFragment extends Fragment {
    /**
     * The single image whose drawable changes with the state: normal, success or error.
     */
    ImageView fingerprintI;

    /**
     * Normal, success and error drawable ids, each applied only when positive; onCreateView sets
     * all three to the same drawable.
     */
    int drawableResourceId, drawableSuccessResourceId,drawableErrorResourceId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.tab_fingerptint_fragment, container, false);
        drawableResourceId=R.drawable.fingerprint_area;
        drawableSuccessResourceId=R.drawable.fingerprint_area;
        drawableErrorResourceId=R.drawable.fingerprint_area;
        fingerprintI = (ImageView)view.findViewById(R.id.fingerprintI);
        fingerprintI.setImageResource(drawableResourceId);
        drawableResourceId=R.drawable.fingerprint_area;
        fingerprintI.setImageResource(drawableResourceId);
        // Listening starts each time the view is created, so a recreated view registers the
        // callback again.
        startListening();
        return view;
    }

    public void startListening(){
        // The callback's methods run the success and error paths described for this fragment.
        FingerPrintHelper.getInstance(getActivity()).startListening(getActivity(), new FingerPrintHelper.Callback() {
            @Override
            public void onAuthenticationError(String errorString) {
                setError();
                showError(errorString);
            }
            @Override
            public void onAuthenticationSucceeded() {
                // The success drawable is not reset later, because the host is finished after the
                // delay below.
                if(drawableSuccessResourceId>0){
                    fingerprintI.setImageResource(drawableSuccessResourceId);
                }
                setMessage(getActivity().getString(R.string.on_success_pass));
                // A single 350 ms interval gives the success message time to show before the
                // screen closes.
                new CountDownTimer(350, 350) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        // A fragment detached meanwhile has no screen left to unlock.
                        if (getActivity() == null)
                            return;
                        // Listening is stopped before leaving, as the lock check also does after a
                        // correct PIN.
                        FingerPrintHelper.getInstance(getActivity()).stopListening();
                        if(!UIApplication.shouldLock){
                            startActivity(new Intent(getActivity(), MainActivity.class));
                        }else {
                            UIApplication.shouldLock=false;
                        }
                        UIApplication.isBack=true;
                        getActivity().finish();
                    }
                }.start();
            }
            @Override
            public void onAuthenticationFailed() {
                setError();
                showError(getString(R.string.on_wrong_fingerprint));
            }
        });
    }

    /**
     * Shows the message and the error image, then restores the normal image after one second.
     */
    private void showError(CharSequence error) {
        setMessage(error.toString());
        if(drawableErrorResourceId>0){
            fingerprintI.setImageResource(drawableErrorResourceId);
        }
        // onTick does nothing; only onFinish, after 1000 ms, restores the normal drawable.
        new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                if(drawableResourceId>0){
                    fingerprintI.setImageResource(drawableResourceId);
                }
            }
        }.start();
    }

    /**
     * Passes text to a LockTabActivity host only; with no such host it is dropped.
     */
    void setMessage(String m){
        if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
            ((LockTabActivity)getActivity()).setMessage(m);
        }
    }
    /**
     * Asks a LockTabActivity host to show its error state; any other host is left unchanged.
     */
    void setError(){
        if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
            ((LockTabActivity)getActivity()).setError();
        }
    }
}
