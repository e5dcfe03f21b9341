/*
 * Base PIN-pad fragment for an entry of up to four digits. Each key has a label that takes touches
 * and a matching image. A press shrinks both. A release restores them, then appends a digit, or
 * for delete removes the last one. The digit count drives the four indicator slots through
 * setPinImage. After the fourth digit, input is locked and forPinEnter is called, and a subclass
 * checks the entry. Subclasses read and reset the shared fields curentNumberCombination,
 * numberOfEnterPin and enable. Messages and error state go to the host only when it is a
 * LockTabActivity.
 */
package com.renmelix.diary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelix.diary.activity.LockTabActivity;
import com.renmelix.diary.utils.Constants;

import rose.goldiary.R;

/**
 * The fragment itself listens to all eleven key labels, and onTouch tells them apart by view id.
 */
public class PinFragment extends Fragment implements View.OnTouchListener {

    /**
     * Key labels that receive the touches; deleteT is the delete key and the other ten are digits.
     */
    private TextView oneT, twoT, threeT, fourT, sevenT, zeroT, deleteT, fiveT, sixT, eightT, nineT;
    /**
     * Key images paired with the labels above; deleteI is looked up by the id deletePopupI.
     */
    private ImageView oneI, twoI, threeI, fourI, fiveI, sixI, sevenI, eightI, nineI, zeroI, deleteI;
    /**
     * Four indicator slots, one per digit position, repainted by resetPinImage, setPinImage and
     * setErrorPinImage.
     */
    ImageView enterValueOneI, enterValueTwoI, enterValueThreeI, enterValueFourI;
    /**
     * Scale given to a pressed key's label and image on ACTION_DOWN; ACTION_UP sets both back to
     * 1.
     */
    float scaleFactor = 0.7f;
    /**
     * Drawable ids for the key background and the three slot states (empty, typed, mistake); each
     * is applied only when positive.
     */
    int pinResId, pinUntypedDefault, pinTypedDefault, pinMistakeDefault;
    /**
     * Digits entered so far, 0 to 4; reaching 4 locks input, and subclasses set it back to 0.
     */
    int numberOfEnterPin = 0;
    /**
     * Entered digits as text, one character per digit, so its length equals numberOfEnterPin while
     * onTouch changes both together.
     */
    String curentNumberCombination = "";
    /**
     * Cleared when the fourth digit arrives and set again by a subclass; while false, key presses
     * neither scale nor change the entry.
     */
    boolean enable=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // adds it to the container.
        View view=inflater.inflate(R.layout.tab_pin_fragment, container, false);
        pinResId=R.drawable.number_bg;
        pinUntypedDefault = R.drawable.pin_field;
        pinTypedDefault=R.drawable.pin_typed_correct;
        pinMistakeDefault = R.drawable.pin_typed_incorrect;
        enterValueOneI = (ImageView)view.findViewById(R.id.enterValueOneI);
        enterValueTwoI = (ImageView)view.findViewById(R.id.enterValueTwoI);
        enterValueThreeI = (ImageView)view.findViewById(R.id.enterValueThreeI);
        enterValueFourI = (ImageView)view.findViewById(R.id.enterValueFourI);


        oneT = (TextView)view.findViewById(R.id.oneT);
        twoT = (TextView)view.findViewById(R.id.twoT);
        threeT = (TextView)view.findViewById(R.id.threeT);
        fourT = (TextView)view.findViewById(R.id.fourT);
        sevenT = (TextView)view.findViewById(R.id.sevenT);
        zeroT = (TextView)view.findViewById(R.id.zeroT);
        deleteT = (TextView)view.findViewById(R.id.deleteT);
        fiveT = (TextView)view.findViewById(R.id.fiveT);
        sixT = (TextView)view.findViewById(R.id.sixT);
        eightT = (TextView)view.findViewById(R.id.eightT);
        nineT = (TextView)view.findViewById(R.id.nineT);


        oneI = (ImageView)view.findViewById(R.id.oneI);
        twoI = (ImageView)view.findViewById(R.id.twoI);
        threeI = (ImageView)view.findViewById(R.id.threeI);
        fourI = (ImageView)view.findViewById(R.id.fourI);
        fiveI = (ImageView)view.findViewById(R.id.fiveI);
        sixI = (ImageView)view.findViewById(R.id.sixI);
        sevenI = (ImageView)view.findViewById(R.id.sevenI);
        eightI = (ImageView)view.findViewById(R.id.eightI);
        nineI = (ImageView)view.findViewById(R.id.nineI);
        zeroI = (ImageView)view.findViewById(R.id.zeroI);
        deleteI = (ImageView)view.findViewById(R.id.deletePopupI);


        // All ten digit keys share one background; the delete key gets its own drawable below.
        if(pinResId>0){
            oneI.setImageResource(pinResId);
            twoI.setImageResource(pinResId);
            threeI.setImageResource(pinResId);
            fourI.setImageResource(pinResId);
            fiveI.setImageResource(pinResId);
            sixI.setImageResource(pinResId);
            sevenI.setImageResource(pinResId);
            eightI.setImageResource(pinResId);
            nineI.setImageResource(pinResId);
            zeroI.setImageResource(pinResId);
        }

        // pinResId is reused for the backspace drawable, so from here on it no longer holds the
        // digit background.
        pinResId=R.drawable.backspace_bg;
        if(pinResId>0){
            deleteI.setImageResource(pinResId);
        }

        // All eleven labels, delete included, get the same light typeface from the Constants
        // singleton.
        oneT.setTypeface(Constants.getInstance().getFont1Light());
        twoT.setTypeface(Constants.getInstance().getFont1Light());
        threeT.setTypeface(Constants.getInstance().getFont1Light());
        fourT.setTypeface(Constants.getInstance().getFont1Light());
        sevenT.setTypeface(Constants.getInstance().getFont1Light());
        zeroT.setTypeface(Constants.getInstance().getFont1Light());
        deleteT.setTypeface(Constants.getInstance().getFont1Light());
        fiveT.setTypeface(Constants.getInstance().getFont1Light());
        sixT.setTypeface(Constants.getInstance().getFont1Light());
        eightT.setTypeface(Constants.getInstance().getFont1Light());
        nineT.setTypeface(Constants.getInstance().getFont1Light());

        // One colour resource for every label, looked up again for each one.
        oneT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        twoT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        threeT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        fourT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        sevenT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        zeroT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        deleteT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        fiveT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        sixT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        eightT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));
        nineT.setTextColor(getContext().getResources().getColor(R.color.lockPinNumberColor));

        // Delete goes through the same listener as the digits and is told apart by its id in
        // onTouch.
        oneT.setOnTouchListener(this);
        twoT.setOnTouchListener(this);
        threeT.setOnTouchListener(this);
        fourT.setOnTouchListener(this);
        fiveT.setOnTouchListener(this);
        sixT.setOnTouchListener(this);
        sevenT.setOnTouchListener(this);
        eightT.setOnTouchListener(this);
        nineT.setOnTouchListener(this);
        zeroT.setOnTouchListener(this);
        deleteT.setOnTouchListener(this);

        // Starts with all four slots empty, which matches numberOfEnterPin being 0 on a new
        // instance.
        resetPinImage();
        return view;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only press and release are handled; any other action falls through to return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Paging in a LockTabActivity host is switched off while a key is held and
                // switched back on at release.
                if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
                    ((LockTabActivity)getActivity()).setPagingEnabled(false);
                }
                // With input locked, the press is still consumed (returns true) but no key
                // shrinks.
                if(enable) {
                    switch (view.getId()) {
                        case R.id.oneT:
                            oneI.setScaleX(scaleFactor);
                            oneI.setScaleY(scaleFactor);
                            break;
                        case R.id.twoT:
                            twoI.setScaleX(scaleFactor);
                            twoI.setScaleY(scaleFactor);
                            break;
                        case R.id.threeT:
                            threeI.setScaleX(scaleFactor);
                            threeI.setScaleY(scaleFactor);
                            break;
                        case R.id.fourT:
                            fourI.setScaleX(scaleFactor);
                            fourI.setScaleY(scaleFactor);
                            break;
                        case R.id.fiveT:
                            fiveI.setScaleX(scaleFactor);
                            fiveI.setScaleY(scaleFactor);
                            break;
                        case R.id.sixT:
                            sixI.setScaleX(scaleFactor);
                            sixI.setScaleY(scaleFactor);
                            break;
                        case R.id.sevenT:
                            sevenI.setScaleX(scaleFactor);
                            sevenI.setScaleY(scaleFactor);
                            break;
                        case R.id.eightT:
                            eightI.setScaleX(scaleFactor);
                            eightI.setScaleY(scaleFactor);
                            break;
                        case R.id.nineT:
                            nineI.setScaleX(scaleFactor);
                            nineI.setScaleY(scaleFactor);
                            break;
                        case R.id.zeroT:
                            zeroI.setScaleX(scaleFactor);
                            zeroI.setScaleY(scaleFactor);
                            break;
                        case R.id.deleteT:
                            deleteI.setScaleX(scaleFactor);
                            deleteI.setScaleY(scaleFactor);
                            break;
                    }
                    // The label shrinks along with its image, so the whole key shows at 0.7 of its
                    // size while held.
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
                    ((LockTabActivity)getActivity()).setPagingEnabled(true);
                }
                // With input locked, a release still re-enables paging but adds or removes no
                // digit.
                if(enable) {
                    switch (view.getId()) {
                        case R.id.oneT:
                            oneI.setScaleX(1.0f);
                            oneI.setScaleY(1.0f);
                            // Each digit key appends exactly one character, which keeps the string
                            // length in step with the count.
                            curentNumberCombination += "1";

                            break;
                        case R.id.twoT:
                            twoI.setScaleX(1);
                            twoI.setScaleY(1);
                            curentNumberCombination += "2";
                            break;
                        case R.id.threeT:
                            threeI.setScaleX(1);
                            threeI.setScaleY(1);
                            curentNumberCombination += "3";

                            break;
                        case R.id.fourT:
                            fourI.setScaleX(1);
                            fourI.setScaleY(1);
                            curentNumberCombination += "4";

                            break;
                        case R.id.fiveT:
                            fiveI.setScaleX(1);
                            fiveI.setScaleY(1);
                            curentNumberCombination += "5";

                            break;
                        case R.id.sixT:
                            sixI.setScaleX(1);
                            sixI.setScaleY(1);
                            curentNumberCombination += "6";

                            break;
                        case R.id.sevenT:
                            sevenI.setScaleX(1);
                            sevenI.setScaleY(1);
                            curentNumberCombination += "7";

                            break;
                        case R.id.eightT:
                            eightI.setScaleX(1);
                            eightI.setScaleY(1);
                            curentNumberCombination += "8";

                            break;
                        case R.id.nineT:
                            nineI.setScaleX(1);
                            nineI.setScaleY(1);
                            curentNumberCombination += "9";

                            break;
                        case R.id.zeroT:
                            zeroI.setScaleX(1);
                            zeroI.setScaleY(1);
                            curentNumberCombination += "0";

                            break;
                        case R.id.deleteT:
                            deleteI.setScaleX(1);
                            deleteI.setScaleY(1);
                            break;
                    }
                    // Restores the touched label to full size, matching its image restored above.
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    // Any key but delete counts as a digit; e.g. with 3 digits typed, pressing 7
                    // raises the count to 4, marks all four slots, locks input and calls
                    // forPinEnter.
                    if (view.getId() != R.id.deleteT) {
                        numberOfEnterPin++;
                        setPinImage();
                        // enable is cleared before forPinEnter, so later releases are ignored
                        // until a subclass sets it back, and the entry cannot pass four digits.
                        if (numberOfEnterPin == 4) {
                            enable = false;
                            forPinEnter();
                        }
                    } else {
                        // Delete with nothing typed only repaints; with "125" typed it drops the 5
                        // and the count falls from 3 to 2.
                        if (numberOfEnterPin > 0) {
                            numberOfEnterPin--;
                            // The count guard ensures the string has at least one character, so
                            // the substring never gets a negative end.
                            curentNumberCombination = curentNumberCombination.substring(0, curentNumberCombination.length() - 1);
                        }
                        setPinImage();
                    }
                }
                // Returning true consumes the release, as the press was consumed above.
                return true;

            }
        }
        // Moves and other actions are not consumed here.
        return false;
    }

    // Called once four digits have been entered; subclasses handle the entered combination.
    void forPinEnter(){
    }
    /**
     * Paints every slot with the empty drawable; used alone when the view is built and as the
     * first step of setPinImage.
     */
    void resetPinImage() {
        if(pinUntypedDefault>0){
            enterValueOneI.setImageResource(pinUntypedDefault);
            enterValueTwoI.setImageResource(pinUntypedDefault);
            enterValueThreeI.setImageResource(pinUntypedDefault);
            enterValueFourI.setImageResource(pinUntypedDefault);
        }
    }
    /**
     * Paints all four slots with the mistake drawable, however many digits were typed.
     */
    void setErrorPinImage(){
        if(pinMistakeDefault>0){
            enterValueOneI.setImageResource(pinMistakeDefault);
            enterValueTwoI.setImageResource(pinMistakeDefault);
            enterValueThreeI.setImageResource(pinMistakeDefault);
            enterValueFourI.setImageResource(pinMistakeDefault);
        }
    }

    /**
     * Clears every slot first, then marks the first numberOfEnterPin as typed; e.g. count 2 leaves
     * slots one and two typed and three and four empty.
     */
    void setPinImage() {
        resetPinImage();
        if(pinTypedDefault>0){
            // A count of 0 skips the loop and leaves all slots empty.
            for (int i = 1; i <= numberOfEnterPin; i++) {
                switch (i) {
                    case 1:
                        enterValueOneI.setImageResource(pinTypedDefault);
                        break;
                    case 2:
                        enterValueTwoI.setImageResource(pinTypedDefault);
                        break;
                    case 3:
                        enterValueThreeI.setImageResource(pinTypedDefault);
                        break;
                    case 4:
                        enterValueFourI.setImageResource(pinTypedDefault);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows text through the host only when it is a LockTabActivity; with any other host, or none,
     * the text is dropped.
     */
    void setMessage(String m){
        if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
            ((LockTabActivity)getActivity()).setMessage(m);
        }
    }
    /**
     * Puts a LockTabActivity host into its error state; other hosts are left as they are.
     */
    void setError(){
        if((getActivity()!=null)&&(getActivity() instanceof LockTabActivity)){
            ((LockTabActivity)getActivity()).setError();
        }
    }
}
