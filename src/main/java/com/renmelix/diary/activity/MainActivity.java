/*
 * Home screen: a calendar marks the days that have diary entries, and tapping a day or the Today
 * button opens that day's entry, or a new blank entry if none exists. The homeScreenType string
 * picks the layout and logo. A custom selection manager turns calendar taps into openDiary calls
 * instead of selections. openDiary may first show a CMSMain interstitial, and then
 * DiaryViewActivity starts from takeoverADhiddenForActionID once the ad is hidden. A native ad can
 * replace the logo, following the same nativeShowed cycle as the lock screens.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;

import rose.goldiary.R;

public class MainActivity extends MasterActivity implements View.OnClickListener {


    int logoID;
    CalendarView calendarView;

    ImageView imgLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String s = getString(R.string.homeScreenType);

        // Only the values "1" and "2" are handled; each one sets its own layout and logo drawable.
        switch (s) {
            case "1":
                setContentView(R.layout.activity_calendar1);
                logoID = R.drawable.logo_icon_2;
                break;
            case "2":
                setContentView(R.layout.activity_calendar2);
                logoID = R.drawable.logo_icon;
                break;
        }


        // init runs after setContentView because it looks up views in the layout just set.
        init();
    }

    private void init() {

        ImageView btnCalendar = (ImageView) findViewById(R.id.btnCalendar);
        ImageView btnSearchTitle = (ImageView) findViewById(R.id.btnSearchTitle);
        ImageView btnToday = (ImageView) findViewById(R.id.btnToday);
        ImageView btnSettings = (ImageView) findViewById(R.id.btnSettings);

        btnSearchTitle.setOnClickListener(this);
        btnToday.setOnClickListener(this);
        btnSettings.setOnClickListener(this);



        nativeContainer = (RelativeLayout)findViewById(R.id.nativeContainer);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        calendarView = (CalendarView) findViewById(R.id.calendarView);

        // Look of the calendar: colours come from the calendarColor resources, and days added by
        // addDays are drawn with the rounded_rect icon.
        calendarView.setCalendarOrientation(0);
        calendarView.setSelectionType(3);
        calendarView.setCalendarBackgroundColor(Color.TRANSPARENT);
        calendarView.setWeekendDayTextColor(getResources().getColor(R.color.calendarColorPink));
        calendarView.setDayTextColor(getResources().getColor(R.color.calendarColorPink));
        calendarView.setWeekDayTitleTextColor(getResources().getColor(R.color.calendarColorPurple));
        calendarView.setMonthTextColor(getResources().getColor(R.color.calendarColorGray));
        calendarView.setCurrentDayTextColor(getResources().getColor(R.color.calendarColorYellow));
        calendarView.setCurrentDayIconRes(0);
        calendarView.setConnectedDayIconRes(R.drawable.rounded_rect);
        calendarView.setPreviousMonthIconRes(R.drawable.previous_month);
        calendarView.setNextMonthIconRes(R.drawable.next_month);

        // Tapping a day opens its diary entry instead of selecting it
        BaseSelectionManager baseSelectionManager = new BaseSelectionManager() {
            @Override
            public boolean isDaySelected(@NonNull Day day) {
                // No day is ever reported as selected, so taps never leave a selection state
                // behind; each tap only opens an entry.
                return false;
            }

            @Override
            public void toggleDay(@NonNull Day day) {
                openDiary(day.getCalendar().getTime());
            }

            // Nothing is stored by this manager, so there is nothing to clear.
            @Override
            public void clearSelections() {
            }
        };
        calendarView.setSelectionManager(baseSelectionManager);

        // The calendar button gets no click listener and is shown at half opacity.
        btnCalendar.setAlpha(0.5f);

    }


    @Override
    public void onClick(View view) {


        // Search and Settings set isBack before starting their activity, just as openDiary does
        // before leaving.
        switch (view.getId()) {
            case R.id.btnSearchTitle:
                UIApplication.isBack = true;
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.btnToday:
                openDiary(new Date());
                break;
            case R.id.btnSettings:
                UIApplication.isBack = true;
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }


    }

    /**
     * Each time the superclass's isBack hook runs, the marked days are rebuilt, so entries saved
     * on other screens appear.
     */
    @Override
    public void isBack() {
        super.isBack();
        addDays();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
        {
            removeNativeAd();
        }
    }

    @Override
    public void onBackPressed() {

        // If the exit interstitial shows, finishing waits for takeoverADhiddenForActionID.
        // Otherwise this activity calls finish, not finishAffinity as the lock screen does, and
        // isBack stays true in both branches.
        UIApplication.isBack = true;
        if (!CMSMain.showExitInterstitialForActionID(this,this.getString(R.string.cms_app_exit)))
        {
            UIApplication.isBack = true;
            UIApplication.shouldLock = false;
            finish();
        }

    }


    /**
     * Reloads entries through MyDiaryHelper and marks each entry's date in milliseconds. The
     * TreeSet keeps one copy of a timestamp shared by several entries. The old connected-days list
     * is set to null before the new set is added and the view updated.
     */
    private void addDays() {
        Set<Long> connectedDays = new TreeSet<>();

        MyDiaryHelper.getInstance().load(this);
        ArrayList<MyDiary> myDiaries = MyDiaryHelper.getInstance().getMyDiaries();

        for (int i = 0; i < myDiaries.size(); i++) {
            connectedDays.add(myDiaries.get(i).getDate().getTime());
        }

        ConnectedDays connectedDaysObj = new ConnectedDays(connectedDays, getResources().getColor(R.color.calendarColorPink));
        calendarView.getConnectedDaysManager().setConnectedDaysList(null);
        calendarView.addConnectedDays(connectedDaysObj);
        calendarView.update();
    }


    private void openDiary(Date currentDate) {


        // LocalDate drops the time of day, and toDate gives midnight of that day. So a tap on a
        // day and the Today button at 15:30 on the same day both produce the same date for the
        // lookup.
        LocalDate localDate = new LocalDate(currentDate);

        MyDiary diary = new MyDiary();
        diary.setDate(localDate.toDate());
        ArrayList<MyDiary> myDiaries = MyDiaryHelper.getInstance().getMyDiaries();

        // The lookup depends on MyDiary equality. A matching stored entry becomes current;
        // otherwise a new entry holding only the date does. It reads the list left by the last
        // load in addDays and does not reload.
        if (myDiaries.contains(diary)) {
            diary = myDiaries.get(myDiaries.indexOf(diary));
        }


        // The chosen entry is handed over through MyDiaryHelper's current diary, not through the
        // Intent.
        MyDiaryHelper.getInstance().setCurrentDiary(diary);

        UIApplication.isBack = true;

        // If the date-selected interstitial is shown, starting DiaryViewActivity waits for
        // takeoverADhiddenForActionID.
        if (!CMSMain.showInterstitialForActionID(this,this.getString(R.string.cms_date_selected)))
        {
            startActivity(new Intent(this, DiaryViewActivity.class));
        }


    }


    @Override
    public void cmsStarted()
    {
        super.cmsStarted();

    }



    /**
     * Same flow as the lock screen's native ad, but styled from the homeADScroller resources, and
     * the logo is hidden while an ad is present. The container is cleared first, so at most one ad
     * is shown.
     */
    private void showNextNative(String idForAction)
    {
        nativeContainer.removeAllViews();

        CMSAd ad = CMSMain.getNativeAdForActionID(this, idForAction);
        if (ad != null)
        {

            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(getApplicationContext().LAYOUT_INFLATER_SERVICE);

            if (inflater != null)
            {
                nativeShowed = true;

                // The logo gives way to the ad; removeNativeAd makes it visible again.
                imgLogo.setVisibility(View.GONE);

                View adView = inflater.inflate(R.layout.native_ad_item, null);

                ViewGroup nativeAdContainer = null;

                if (ad instanceof CMSAdFacebook)
                {
                    nativeAdContainer = new NativeAdLayout(this);
                }
                else  if (ad instanceof CMSAdAdmob)
                {
                    nativeAdContainer = new UnifiedNativeAdView(this);
                }
                else
                {
                    nativeAdContainer = new RelativeLayout(this);
                }

                nativeAdContainer.addView(adView);

                RelativeLayout adMediaContainerLay = (RelativeLayout)nativeAdContainer.findViewById(R.id.mediaContainer);
                TextView nativeTitle = (TextView) nativeAdContainer.findViewById(R.id.nativeTitle);
                TextView nativeCTA = (TextView)nativeAdContainer.findViewById(R.id.nativeCTA);
                RelativeLayout adLabelContainer = (RelativeLayout)nativeAdContainer.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout adMustIncludeContainer = (RelativeLayout)nativeAdContainer.findViewById(R.id.nativeMustIncludeContainer);


                // A 5dp corner radius on all corners and a 3dp stroke are added only when their
                // homeADScroller boolean flags are on.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);

                if (getResources().getBoolean(R.bool.homeADScrollerCtaRadius))
                {
                    float rad = CMSHelperFunctions.convertDpToPixel(5,this);
                    drawable.setCornerRadii(new float[] { rad,rad,rad,rad, rad,rad,rad,rad });
                }

                drawable.setColor(ContextCompat.getColor(this,R.color.homeADScrollerCtaBgdColor));
                if (getResources().getBoolean(R.bool.homeADScrollerCtaStroke))
                {
                    drawable.setStroke((int)CMSHelperFunctions.convertDpToPixel(3,this),ContextCompat.getColor(this,R.color.homeADScrollerCtaStrokeColor));
                }

                nativeCTA.setBackground(drawable);
                nativeCTA.setTextColor(ContextCompat.getColor(this,R.color.homeADScrollerCtaTextColor));
                nativeTitle.setTextColor(ContextCompat.getColor(this,R.color.homeADScrollerTitleColor));
                nativeAdContainer.setBackgroundColor(ContextCompat.getColor(this,R.color.homeADScrollerBgdColor));

                List<View> views = new ArrayList<>();
                views.add(nativeTitle);
                views.add(nativeCTA);
                views.add(adMediaContainerLay);

                ad.prepareNativeAdView(this, nativeAdContainer,null, adMediaContainerLay, nativeTitle,nativeCTA,adLabelContainer,adMustIncludeContainer,views);

                nativeContainer.addView(nativeAdContainer);

                // Reports the ad's ID to CMSMain after the view is placed.
                CMSMain.nativeAdUsed(this, ad.getAdID());
            }
        }

    }

    /**
     * Resets the flag so a later availability callback can show an ad, empties the container, and
     * brings the logo back.
     */
    private void removeNativeAd()
    {
        nativeShowed = false;
        nativeContainer.removeAllViews();

        imgLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Same role as in LockTabActivity: the host view for the single native ad, found in init.
     */
    private RelativeLayout nativeContainer;

    private boolean nativeShowed = false;

    @Override
    public void nativeAvaiableForActionID(String idForAction)
    {
        super.nativeAvaiableForActionID(idForAction);

        // Shows an ad only for the cms_native ID, only when the homeADScroller flag is on, and
        // only while none is showing.
        if (idForAction.equalsIgnoreCase(getString(R.string.cms_native)))
        {
            if (this.getResources().getBoolean(R.bool.homeADScroller))
            {

                if (!nativeShowed) {
                    showNextNative(getString(R.string.cms_native));
                }
            }
        }

    }

    @Override
    public void nativeDidClick(String idForAction)
    {
        super.nativeDidClick(idForAction);

        // A clicked ad is removed at once, which also restores the logo.
        removeNativeAd();
    }

    @Override
    public void takeoverADhiddenForActionID(String idForAction) {
        super.takeoverADhiddenForActionID(idForAction);

        // Here the IDs are compared case-sensitively, while LockMainActivity compares them
        // ignoring case. When the exit ad hides, the activity finishes. When the date-selected ad
        // hides, DiaryViewActivity opens the diary that openDiary already made current.
        if (idForAction.equals(getString(R.string.cms_app_exit)))
        {
            UIApplication.isBack = true;
            UIApplication.shouldLock = false;
            finish();
        }
        else if (idForAction.equals(getString(R.string.cms_date_selected)))
        {
            UIApplication.isBack = true;
            startActivity(new Intent(this, DiaryViewActivity.class));
        }

    }
}
