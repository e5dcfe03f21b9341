/*
 * Displays the current diary entry (title, text, date, emoticon and up to two photos) in one of
 * four layouts picked by the shareScreenType string resource, and exports a snapshot of shareCL to
 * a social app, the system share sheet or the gallery. onCreate picks the layout, binds the views
 * and then fills them through the display methods. onClick, displayText and displaySocialMedias
 * each read the same resource again, so they all follow the layout that onCreate chose. Changing a
 * photo goes through ChoosePhotoActivity: the tap records the slot, and onActivityResult passes
 * the chosen index to setPhotos, which redraws. shareVia turns the drawing cache on, and the share
 * and save callbacks turn it off again.
 */
package com.renmelix.diary.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.adapters.SocialMediaRecyclerAdapter;
import com.renmelix.diary.customComponents.BlurPopupDialog;
import com.renmelix.diary.customComponents.HomeAlertPopupDialog;
import com.renmelix.diary.customComponents.SharePopupDialog;
import com.renmelix.diary.helpers.ExifUtil;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.helpers.SaveHelper;
import com.renmelix.diary.helpers.share.ShareManager;
import com.renmelix.diary.models.MyDiary;
import com.renmelix.diary.utils.Constants;
import com.renmelix.diary.utils.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import rose.goldiary.R;

/**
 * The activity is the callback target for its blur dialogs, for ShareManager share results and for
 * SaveHelper save results.
 */
public class ShareActivity extends MasterActivity implements View.OnClickListener, BlurPopupDialog.IBlurDialogAction, ShareManager.IShareTaskStatus, SaveHelper.ISaveHelperInterface{

    private static final String DATE_FORMAT = "MMMM d, yyyy";
    /**
     * Request code that onActivityResult matches, so only results from ChoosePhotoActivity change
     * a photo.
     */
    private static final int CHOOSE_PICTURE_REQ_CODE = 10;
    /**
     * Read from MyDiaryHelper in onCreate; every display method reads from it.
     */
    MyDiary myDiary;
    RecyclerView recyclerView;
    HomeAlertPopupDialog homeAlertPopupDialog;
    /**
     * Created only for screen type "3" in displaySocialMedias, which is the only type whose share
     * button opens it.
     */
    SharePopupDialog sharePopupDialog;
    SaveHelper saveHelper;
    ConstraintLayout shareCL;
    ConstraintLayout rootCL;
    /**
     * Looked up only for screen type "4", and used only on type "4" paths.
     */
    DrawerLayout drawerLayout;

    ImageView imgPhoto1, imgPhoto2;
    /**
     * Records which photo slot the pending ChoosePhotoActivity result belongs to; it is set just
     * before the chooser starts.
     */
    boolean settingFirstPhoto;
    /**
     * Indexes into myDiary.getImages(); the defaults show the first and second images, and each
     * value goes to the chooser as the "selected" extra.
     */
    int photo1Num=0,photo2Num=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Types "2" and "3" share one layout file and differ only in how displaySocialMedias
        // presents the list.
        switch (getString(R.string.shareScreenType)){
            case "1":setContentView(R.layout.activity_share1); break;
            case "2":setContentView(R.layout.activity_share23); break;
            case "3":setContentView(R.layout.activity_share23); break;
            case "4":
                setContentView(R.layout.activity_share4);
                drawerLayout= (DrawerLayout) findViewById(R.id.drawerLayout);
                break;
        }

        // This must run before the display calls below, because they all read myDiary.
        myDiary = MyDiaryHelper.getInstance().getCurrentDiary();

        saveHelper = new SaveHelper(this);

        shareCL = (ConstraintLayout) findViewById(R.id.shareCL);
        rootCL = (ConstraintLayout) findViewById(R.id.rootCL);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
        ImageView btnHome =(ImageView) findViewById(R.id.btnHome);
        ImageView btnShare =(ImageView) findViewById(R.id.btnShare);
        btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        imgPhoto1 = (ImageView) findViewById(R.id.imgPhoto1);
        imgPhoto2 = (ImageView) findViewById(R.id.imgPhoto2);

        // A photo slot responds to taps only when it has an image. A rotation of 355 is -5
        // degrees, so the two photos lean 5 degrees in opposite directions.
        if(myDiary.getImages().size()>0) {
            imgPhoto1.setOnClickListener(this);
            imgPhoto1.setRotation(355);
        }
        else
            imgPhoto1.setVisibility(View.INVISIBLE);
        if(myDiary.getImages().size()>1) {
            imgPhoto2.setOnClickListener(this);
            imgPhoto2.setRotation(5);
        }
        else
            imgPhoto2.setVisibility(View.INVISIBLE);

        // Shown by the home button when the diary has unsaved changes; saveAndCloseAlert is the
        // exit path once it is up.
        homeAlertPopupDialog = new HomeAlertPopupDialog(this, R.layout.popup_dialog_alert_home, 0.3f);
        homeAlertPopupDialog.setOnBlurDialogDismissedEvent(this);

        // These run after every view field is bound; the type "4" branch of displaySocialMedias
        // also needs drawerLayout from the switch above.
        displayText();
        displayPhotos();
        displayEmoticon();
        displaySocialMedias();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:
                UIApplication.isBack = true;
                finish();
                break;

            case R.id.btnHome:
                // The isShowing check stops a second show while the alert is open. Otherwise the
                // activity leaves with result code 10, which differs from the RESULT_OK that
                // saveAndCloseAlert sets.
                if (MyDiaryHelper.getInstance().isChanged() && !homeAlertPopupDialog.isShowing())
                    homeAlertPopupDialog.show();
                else {
                    setResult(10);
                    UIApplication.isBack = true;
                    // If an interstitial is shown, finishing waits for takeoverADhiddenForActionID
                    // with the same action id.
                    if(!CMSMain.showInterstitialForActionID(ShareActivity.this, getString(R.string.cms_app_back))){
                        UIApplication.isBack = true;
                        ShareActivity.this.finish();
                    }
                }
                break;

            case R.id.btnShare:
                int shareType;
                // Maps screen type "1".."4" to 0..3; for example, "3" gives 2, which opens the
                // share popup.
                switch (getString(R.string.shareScreenType)){
                    case "1":shareType=0;break;
                    case "2":shareType=1;break;
                    case "3":shareType=2;break;
                    case "4":shareType=3;break;
                    default:shareType=-1;
                }
                // Screen type 1 keeps its list always shown, so the button does nothing there
                switch (shareType) {
                    // Case 1 is screen type "2". It toggles the list with a 500 ms slide, setting
                    // VISIBLE when the slide-in starts so the motion can be seen, and INVISIBLE
                    // only when the slide-out ends so the list stays visible while it moves.
                    case 1:
                        if (recyclerView.getVisibility() == View.INVISIBLE) {
                            YoYo.with(Techniques.SlideInDown).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(recyclerView);

                        } else {

                            YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(recyclerView);
                        }
                        break;
                    // Case 2 is screen type "3". The popup was built in displaySocialMedias.
                    case 2:
                        if (!sharePopupDialog.isShowing())
                            sharePopupDialog.show();
                        break;
                    // Case 3 is screen type "4": the drawer opens from the end edge with
                    // animation.
                    case 3: drawerLayout.openDrawer(Gravity.END, true); break;
                }
                break;

            // Each photo tap saves its slot and then opens the chooser with that slot's current
            // index marked as selected.
            case R.id.imgPhoto1:
                settingFirstPhoto=true;
                UIApplication.isBack=true;
                startActivityForResult(new Intent(ShareActivity.this , ChoosePhotoActivity.class).putExtra("selected",photo1Num), CHOOSE_PICTURE_REQ_CODE);
                break;
            case R.id.imgPhoto2:
                settingFirstPhoto=false;
                UIApplication.isBack=true;
                startActivityForResult(new Intent(ShareActivity.this , ChoosePhotoActivity.class).putExtra("selected",photo2Num), CHOOSE_PICTURE_REQ_CODE);
                break;
        }
    }

    /**
     * Fills the title, body and date from myDiary, and gives every text view the same regular font
     * and a pink or purple color.
     */
    private void displayText() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtContent = (TextView) findViewById(R.id.txtContent);
        TextView txtDate = (TextView) findViewById(R.id.txtDate);
        TextView txtShare = (TextView) findViewById(R.id.txtShare);

        txtTitle.setText(myDiary.getTitle());
        txtContent.setText(myDiary.getText());

        // The date is formatted as full month name, unpadded day and four-digit year, in the
        // device's default locale.
        Calendar diaryCalendar = Calendar.getInstance();
        diaryCalendar.setTime(myDiary.getDate());
        txtDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(diaryCalendar.getTime()));

        txtTitle.setTypeface(Constants.getInstance().getFont2Regular());
        txtContent.setTypeface(Constants.getInstance().getFont2Regular());
        txtDate.setTypeface(Constants.getInstance().getFont2Regular());
        txtShare.setTypeface(Constants.getInstance().getFont2Regular());

        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtContent.setTextColor(getResources().getColor(R.color.calendarColorPurple));
        txtDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtShare.setTextColor(getResources().getColor(R.color.calendarColorPink));

        // txtShareDrawer exists only in the type "4" layout, so it is looked up only there.
        if(getString(R.string.shareScreenType).equals("4")){
            TextView txtShareDrawer = (TextView) findViewById(R.id.txtShareDrawer);
            txtShareDrawer.setTypeface(Constants.getInstance().getFont2Regular());
            txtShareDrawer.setTextColor(getResources().getColor(R.color.calendarColorWhite));
        }
    }

    /**
     * Each image path is decoded with sampling toward 300x300, rotated by ExifUtil using the same
     * path, and then masked and framed. setPhotos calls it again after a choice, and it rebuilds
     * both slots every time.
     */
    public void displayPhotos() {
        if(!myDiary.getImages().isEmpty()) {
            if (myDiary.getImages().size() > 0)
                imgPhoto1.setImageBitmap(
                        ImageHelper.getMaskedPhoto(
                                getResources(),
                                ExifUtil.rotateBitmap(
                                        myDiary.getImages().get(photo1Num),
                                        ImageHelper.decodeSampledBitmapFromFile(myDiary.getImages().get(photo1Num), 300, 300)),
                                R.drawable.share_image_frame,
                                R.drawable.share_image_mask
                        ));
            // The second slot is drawn only when there are at least two images, the same test
            // onCreate uses to show it.
            if (myDiary.getImages().size() > 1)
                imgPhoto2.setImageBitmap(
                        ImageHelper.getMaskedPhoto(
                                getResources(),
                                ExifUtil.rotateBitmap(
                                        myDiary.getImages().get(photo2Num),
                                        ImageHelper.decodeSampledBitmapFromFile(myDiary.getImages().get(photo2Num), 300, 300)),
                                R.drawable.share_image_frame,
                                R.drawable.share_image_mask
                        ));
        }
    }

    private void displayEmoticon() {
        ImageView  imgEmoticon = (ImageView) findViewById(R.id.imgEmoticon);

        // The emoticon is stored as a drawable name and resolved at runtime; getIdentifier returns
        // 0 when no drawable has that name.
        int resId = getResources().getIdentifier(myDiary.getEmoticon(), "drawable", getPackageName());

        imgEmoticon.setImageResource(resId);
    }

    /**
     * The list holds package names plus two pseudo entries, "Gallery" and "system_share", which
     * shareVia treats separately. List order is display order.
     */
    private void displaySocialMedias() {
        ArrayList<String> socialMediaList = new ArrayList<>();

        socialMediaList.add("com.facebook.katana");
        socialMediaList.add("com.instagram.android");
        socialMediaList.add("com.twitter.android");
        socialMediaList.add("com.whatsapp");
        socialMediaList.add("com.facebook.orca");
        socialMediaList.add("com.viber.voip");
        socialMediaList.add("com.skype.raider");
        socialMediaList.add("Gallery");
        socialMediaList.add("system_share");

        switch (getString(R.string.shareScreenType)){
            case "1":
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.hasFixedSize();
                recyclerView.setAdapter(new SocialMediaRecyclerAdapter(this, socialMediaList));
                break;
            case "2":
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                recyclerView.hasFixedSize();
                recyclerView.setAdapter(new SocialMediaRecyclerAdapter(this, socialMediaList));
                break;
            case "3":
                // Type "3" has no inline list; the popup receives the list instead.
                sharePopupDialog = new SharePopupDialog(this, R.layout.popup_dialog_share, 0.4f, socialMediaList);
                sharePopupDialog.setOnBlurDialogDismissedEvent(this);
            break;
            case "4":
                RecyclerView recycler2=(RecyclerView)findViewById(R.id.recycler2);
                recycler2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                recycler2.hasFixedSize();
                recycler2.setAdapter(new SocialMediaRecyclerAdapter(this, socialMediaList));
                // slideOffset runs from 0 to 1. Shifting rootCL left by offset times drawer width
                // pushes the content aside; for example, half open on a 300 px drawer gives -150
                // px.
                drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        rootCL.setTranslationX(-slideOffset * drawerView.getWidth());
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }
                });
                break;
        }
    }


    /**
     * Dismissing a blur dialog needs no follow-up here.
     */
    @Override
    public void onBlurDialogDismissed(BlurPopupDialog dialog) {

    }

    /**
     * Takes one entry from the list built in displaySocialMedias and matches it without regard to
     * case. The drawing cache stays on so the snapshot bitmap remains valid until a share or save
     * callback turns it off.
     */
    public void shareVia(String network) {
        shareCL.setDrawingCacheEnabled(true);

        Bitmap bitmap = shareCL.getDrawingCache();

        if (network.equalsIgnoreCase("Gallery")) {
            saveHelper.save(bitmap);
        }
        else {
            // The snapshot is handed over with empty strings for the three text arguments.
            // "system_share" opens the general chooser; any other entry names a target package.
            ShareManager.getInstance().initShareManager(this, bitmap, "", "", "");
            if (network.equalsIgnoreCase("system_share"))
                ShareManager.getInstance().shareViaSocialNetworks();
            else
                ShareManager.getInstance().shareViaSocialNetworks(network);
        }
    }

    /**
     * Exit path after the unsaved-changes alert: set RESULT_OK, close the alert, then leave
     * through the same interstitial check the home button uses.
     */
    public void saveAndCloseAlert() {
        setResult(Activity.RESULT_OK);
        homeAlertPopupDialog.dismiss();

        UIApplication.isBack = true;
        if(!CMSMain.showInterstitialForActionID(ShareActivity.this, getString(R.string.cms_app_back))){
            UIApplication.isBack = true;
            ShareActivity.this.finish();
        }
    }

    /**
     * Stores the index in the slot recorded by the last photo tap, then redraws both photos.
     */
    public void setPhotos(int photoNum){
        if(settingFirstPhoto)
            photo1Num=photoNum;
        else
            photo2Num=photoNum;

        displayPhotos();
    }

    /**
     * When the user returns to this screen, ShareManager is told to resume after the base
     * handling.
     */
    @Override
    public void isBack() {
        super.isBack();
        ShareManager.getInstance().onResume();
    }

    /**
     * Back presses go through the interstitial check, while btnBack finishes at once.
     */
    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        if(!CMSMain.showInterstitialForActionID(ShareActivity.this, getString(R.string.cms_app_back))){
            UIApplication.isBack = true;
            ShareActivity.this.finish();
        }
    }

    /**
     * Only successful results from the chooser count; a missing "selected" extra falls back to
     * index 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_PICTURE_REQ_CODE && resultCode == Activity.RESULT_OK)
            setPhotos(data.getIntExtra("selected",0));
    }

    /**
     * A failure shows ShareManager's error text. In every case the drawing cache is turned off to
     * release the snapshot.
     */
    @Override
    public void onShareTaskFinished(boolean isSuccessful, String error) {
        if (!isSuccessful)
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();

        shareCL.setDrawingCacheEnabled(false);
    }

    /**
     * Nothing needs to happen when a save begins.
     */
    @Override
    public void saveStart() {

    }

    /**
     * Matches saveFailed: a toast, then the drawing cache turned off.
     */
    @Override
    public void saveFinish(String path) {
        Toast.makeText(this, "Saved in gallery!", Toast.LENGTH_SHORT).show();

        shareCL.setDrawingCacheEnabled(false);
    }

    @Override
    public void saveFailed() {
        Toast.makeText(this, "Failed to save! Please try again.", Toast.LENGTH_SHORT).show();

        shareCL.setDrawingCacheEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SaveHelper asked for the storage permission; a grant resumes its save.
        saveHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finishes only for the back action id, completing any exit that waited behind an
     * interstitial.
     */
    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);
        if(actionId.equals(getString(R.string.cms_app_back))){
            UIApplication.isBack = true;
            ShareActivity.this.finish();
        }
    }

    /**
     * Only delegates to MasterActivity.
     */
    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }
}
