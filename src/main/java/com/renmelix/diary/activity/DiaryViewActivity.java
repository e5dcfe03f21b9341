/*
 * Shows one diary entry for viewing and editing, taking it from MyDiaryHelper's current diary and
 * filling the date, title, text and emoticon from it. Button clicks open dialogs or other screens.
 * The title and text first shown serve as a baseline: leaving with different text, or with the
 * helper's changed flag already set, brings the save dialog instead of closing. Dialog dismissals,
 * returns from other screens and hidden interstitials all come back through callbacks that close
 * the screen, open the next one or refresh what it shows. The working flag keeps clicks from
 * overlapping until one of those callbacks clears it.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.customComponents.BlurPopupDialog;
import com.renmelix.diary.customComponents.EmoticonPopupDialog;
import com.renmelix.diary.customComponents.LostAlertPopupDialog;
import com.renmelix.diary.customComponents.SaveAlertPopupDialog;
import com.renmelix.diary.helpers.ExifUtil;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.helpers.SoftKeyboardStateWatcher;
import com.renmelix.diary.models.MyDiary;
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rose.goldiary.R;

public class DiaryViewActivity extends MasterActivity implements View.OnClickListener, BlurPopupDialog.IBlurDialogAction {

    ImageView btnEmoticon;
    ImageView btnPhotos;
    TextView txtDate;
    EditText txtTitle;
    EditText txtContent;
    MyDiary myDiary;
    /**
     * Set by deleteDiary; once true, the next dismissal of any blur dialog closes the screen
     * instead of refreshing the emoticon.
     */
    boolean deleted = false;

    Guideline guideTextTop;
    ConstraintLayout.LayoutParams params;
    ConstraintLayout dateCL;
    ConstraintLayout titleCL;
    ConstraintLayout contentCL;
    /**
     * Guide position picked by the layout variant in onCreate, put back when the keyboard closes.
     */
    float guidePercent;

    LostAlertPopupDialog lostAlertPopupDialog;
    SaveAlertPopupDialog saveAlertPopupDialog;
    public EmoticonPopupDialog emoticonPopupDialog;
    /**
     * Title and text as first shown by displayTexts; checkIfDiaryIsChanged compares the fields
     * against these.
     */
    String oldText;
    String oldTitle;
    /**
     * True from the start of a click until isBack or onBlurDialogDismissed clears it; clicks in
     * between are ignored.
     */
    boolean working = false;

    /**
     * Day without a leading zero, full month name in the default locale, four-digit year.
     */
    static final String DATE_FORMAT = "d MMMM yyyy";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen type resource picks both the layout and the top guide fraction; the fraction
        // is kept in guidePercent so the keyboard listener can restore it.
        switch (getString(R.string.singleDiaryScreenType)) {
            case "1":
                guidePercent = 0.2F;
                setContentView(R.layout.activity_diary_view1);
                break;
            case "2":
                guidePercent = 0.15F;
                setContentView(R.layout.activity_diary_view2);
                break;

        }

        dateCL = findViewById(R.id.dateCL);
        titleCL = findViewById(R.id.titleCL);
        contentCL = findViewById(R.id.contentCL);
        guideTextTop = findViewById(R.id.guideTextTop);
        // The same LayoutParams object is changed and set again on the guideline by the keyboard
        // listener below.
        params = (ConstraintLayout.LayoutParams) guideTextTop.getLayoutParams();

        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnDelete = findViewById(R.id.btnDelete);
        ImageView btnSave = findViewById(R.id.btnSave);
        ImageView btnShare = findViewById(R.id.btnShare);
        btnEmoticon = findViewById(R.id.btnEmoticon);
        btnPhotos = findViewById(R.id.btnPhotos);
        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        txtDate = findViewById(R.id.txtDate);

        txtTitle.setTypeface(Constants.getInstance().getFont1Light());
        txtContent.setTypeface(Constants.getInstance().getFont2Regular());
        txtDate.setTypeface(Constants.getInstance().getFont1Light());

        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtContent.setTextColor(getResources().getColor(R.color.calendarColorPurple));
        txtDate.setTextColor(getResources().getColor(R.color.calendarColorWhite));

        btnBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnEmoticon.setOnClickListener(this);
        btnPhotos.setOnClickListener(this);

        lostAlertPopupDialog = new LostAlertPopupDialog(this, R.layout.popup_dialog_alert_lost, 0.3F);
        saveAlertPopupDialog = new SaveAlertPopupDialog(this, R.layout.popup_dialog_alert_save, 0.3F);
        emoticonPopupDialog = new EmoticonPopupDialog(this, R.layout.popup_dialog_emoticon, 0.3F);
        lostAlertPopupDialog.setOnBlurDialogDismissedEvent(this);
        saveAlertPopupDialog.setOnBlurDialogDismissedEvent(this);
        emoticonPopupDialog.setOnBlurDialogDismissedEvent(this);

        // Must run after the views are found, since the display methods write into them.
        myDiary = MyDiaryHelper.getInstance().getCurrentDiary();
        displayTexts();
        displayDate();
        displayEmoticon();

        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(contentCL);

        // Hide date and title while the content is being edited with the keyboard open
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // Only focus on the content field collapses the header; opening the keyboard for
                // the title leaves the layout as it is, while closing it restores the layout
                // whichever field had focus.
                if (txtContent.hasFocus()) {
                    dateCL.setVisibility(View.GONE);
                    titleCL.setVisibility(View.GONE);
                    // 0.13 moves the text area up into the space freed by the hidden date and
                    // title.
                    params.guidePercent = 0.13f;
                    guideTextTop.setLayoutParams(params);
                }
            }

            @Override
            public void onSoftKeyboardClosed() {
                dateCL.setVisibility(View.VISIBLE);
                titleCL.setVisibility(View.VISIBLE);
                params.guidePercent = guidePercent;
                guideTextTop.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (working) return;
        working = true;
        Intent intent;
        switch (v.getId()) {
            case R.id.btnDelete:
                if (!lostAlertPopupDialog.isShowing()) {
                    lostAlertPopupDialog.show();
                }
                break;

            case R.id.btnEmoticon:
                if (!emoticonPopupDialog.isShowing()) {
                    emoticonPopupDialog.show();
                }
                break;

            case R.id.btnPhotos:
                UIApplication.isBack = true;
                // Goes to the photo screen when the entry already has images, otherwise straight
                // to the gallery to pick some.
                if (!myDiary.getImages().isEmpty()) {
                    intent = new Intent(this, PhotosActivity.class);
                    startActivity(intent);
                }
                else {
                    intent = new Intent(DiaryViewActivity.this, GalleryActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.btnShare:
                myDiary.setText(txtContent.getText().toString());
                myDiary.setTitle(txtTitle.getText().toString());
                // The changed flag is read before setCurrentDiary and written back after, so that
                // call cannot alter it. checkIfDiaryIsChanged then also sets it when the texts
                // differ from those first shown.
                boolean changed = MyDiaryHelper.getInstance().isChanged();
                MyDiaryHelper.getInstance().setCurrentDiary(myDiary);
                MyDiaryHelper.getInstance().setChanged(changed);
                checkIfDiaryIsChanged();
                UIApplication.isBack = true;
                // With no interstitial the share screen opens at once; otherwise
                // takeoverADhiddenForActionID opens it after the ad closes. Request code 100 is
                // matched in onActivityResult.
                if (!CMSMain.showInterstitialForActionID(DiaryViewActivity.this, getString(R.string.cms_share))) {
                    intent = new Intent(DiaryViewActivity.this, ShareActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;

            case R.id.btnSave:
                // Saves and closes with no prompt and no interstitial.
                saveDiary();
                UIApplication.isBack = true;
                finish();
                break;

            case R.id.btnBack:
                checkIfDiaryIsChanged();
                UIApplication.isBack = true;
                // A changed entry gets the save dialog, whose dismissal then closes the screen
                // through onBlurDialogDismissed.
                if (MyDiaryHelper.getInstance().isChanged() && !saveAlertPopupDialog.isShowing()) {
                    saveAlertPopupDialog.show();
                }
                else {
                    // When an interstitial is shown, closing waits for
                    // takeoverADhiddenForActionID.
                    if (!CMSMain.showInterstitialForActionID(DiaryViewActivity.this, getString(R.string.cms_app_back))) {
                        UIApplication.isBack = true;
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Formats the entry's date with DATE_FORMAT through a Calendar set to that date.
     */
    private void displayDate() {
        Calendar cal =  Calendar.getInstance();
        cal.setTime(myDiary.getDate());
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        String date = dateFormat.format(cal.getTime());
        txtDate.setText(date);
    }

    private void displayEmoticon() {
        // The entry stores the emoticon as a drawable resource name, looked up here in this
        // package.
        int id = getResources().getIdentifier(myDiary.getEmoticon(), "drawable", getPackageName());
        btnEmoticon.setImageResource(id);
    }

    /**
     * Records the baseline before filling the fields, then places the cursor at the end of the
     * title.
     */
    private void displayTexts() {
        oldText = myDiary.getText();
        oldTitle = myDiary.getTitle();

        txtTitle.setText(oldTitle);
        txtContent.setText(oldText);
        txtTitle.setSelection(txtTitle.length());
    }

    /**
     * Runs each time the screen comes back from another one, so photos added or removed elsewhere
     * show on the photos button.
     */
    private void displayPhotos() {
        if (MyDiaryHelper.getInstance().checkPhotos()) {
            Toast.makeText(DiaryViewActivity.this, R.string.photo_deleted_error, Toast.LENGTH_SHORT).show();
        }

        if (myDiary.getImages().size() > 0) {
            // Only the first image is shown: decoded at about 200 by 200, turned upright from its
            // EXIF data, then masked into the attachment shape.
            Bitmap bitmap = ImageHelper.decodeSampledBitmapFromFile(myDiary.getImages().get(0), 200, 200);
            Bitmap rotatedBitmap = ExifUtil.rotateBitmap(myDiary.getImages().get(0), bitmap);
            Bitmap finalBitmap = ImageHelper.getMaskedPhoto(this.getResources(), rotatedBitmap, R.drawable.attachment, R.drawable.attachment_mask);
            btnPhotos.setImageBitmap(finalBitmap);
        }
        else {
            btnPhotos.setImageResource(R.drawable.attachment);
        }
    }

    /**
     * Copies both fields into the model before handing it to the helper, so unsaved edits are
     * included.
     */
    public void saveDiary() {
        myDiary.setTitle(txtTitle.getText().toString());
        myDiary.setText(txtContent.getText().toString());
        MyDiaryHelper.getInstance().add(myDiary, this);
    }


    /**
     * Deletes the entry through the helper and marks the screen so the following dialog dismissal
     * closes it.
     */
    public void deleteDiary() {
        MyDiaryHelper.getInstance().delete(myDiary, this);
        deleted = true;
    }

    private void checkIfDiaryIsChanged() {
        // Any edit, a change of letter case too, brings the save prompt. A mark already set by a
        // photo or emoticon change stays.
        if (!(oldTitle.equals(txtTitle.getText().toString())) || !(oldText.equals(txtContent.getText().toString()))) {
            MyDiaryHelper.getInstance().setChanged(true);
        }
    }

    @Override
    public void isBack() {
        // Called on return to this screen; clears working so clicks work again and refreshes the
        // photo button.
        super.isBack();
        working = false;
        displayPhotos();
    }

    @Override
    public void onBackPressed() {
        // Same flow as the back button in onClick, without the working guard.
        checkIfDiaryIsChanged();
        UIApplication.isBack = true;
        if (MyDiaryHelper.getInstance().isChanged() && !saveAlertPopupDialog.isShowing()) {
            saveAlertPopupDialog.show();
        }
        else {
            if (!CMSMain.showInterstitialForActionID(DiaryViewActivity.this, getString(R.string.cms_app_back))) {
                UIApplication.isBack = true;
                finish();
            }
        }
    }

    @Override
    public void onBlurDialogDismissed(BlurPopupDialog dialog) {
        // Dismissal of the save dialog, or of any dialog after a delete, leaves the screen,
        // showing the back interstitial when there is one.
        if (dialog instanceof SaveAlertPopupDialog || deleted) {
            UIApplication.isBack = true;
            if (!CMSMain.showInterstitialForActionID(DiaryViewActivity.this, getString(R.string.cms_app_back))) {
                UIApplication.isBack = true;
                finish();
            }
        }
        else {
            // Otherwise, as after the emoticon dialog, the icon is redrawn only when the changed
            // flag is set.
            if (MyDiaryHelper.getInstance().isChanged()) {
                displayEmoticon();
            }
        }
        working = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the share screen: RESULT_OK saves and returns to the main screen, result code 10
        // returns without saving, and any other result keeps this screen open.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                saveDiary();
                returnToMain();
            }
            else if (resultCode == 10) {
                returnToMain();
            }
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);

        // Completes actions deferred while an interstitial was up: share opens the share screen,
        // back closes this screen.
        if (actionID.equals(getString(R.string.cms_share))) {
            Intent intent = new Intent(DiaryViewActivity.this, ShareActivity.class);
            startActivityForResult(intent, 100);
        }
        else if (actionID.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    private void returnToMain() {
        UIApplication.isBack = true;
        Intent intent = new Intent(DiaryViewActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and finishes the
        // activities above it; finish also ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }
}
