/*
 * Lists diary entries filtered by a title substring and a date range, newest first, with ad slots
 * after every six entries. The helper's diary list is cloned into myFilteredDiaries, and
 * searchDiaries narrows and sorts that copy. setData then copies it into mObjectList, the list
 * handed to the adapter, inserting an ad item at each index stored in nativePositions. The
 * calendar popup feeds setDate, which checks the picked day against the other bound and reruns the
 * search; the reset button clears every filter. CMS callbacks swap ad slots in place between
 * NativeAdItem and EmptyItem, and each change to mObjectList is followed by notifyDataSetChanged.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cms.CMSMain;
import com.renmelix.diary.MasterActivity;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.adapters.AdapterWithNative;
import com.renmelix.diary.adapters.DiaryRecyclerAdapter;
import com.renmelix.diary.customComponents.BlurPopupDialog;
import com.renmelix.diary.customComponents.CalendarPopupDialog;
import com.renmelix.diary.helpers.MyDiaryHelper;
import com.renmelix.diary.models.MyDiary;
import com.renmelix.diary.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

import rose.goldiary.R;

public class SearchActivity extends MasterActivity implements View.OnClickListener, BlurPopupDialog.IBlurDialogAction {
    static final String DATE_FORMAT = "yyyy-MM-dd";
    DiaryRecyclerAdapter mRecyclerAdapter;
    RecyclerView mRecyclerView;
    /**
     * Holds MyDiary entries mixed with ad items, so once ads are inserted its indices no longer
     * match those of myFilteredDiaries.
     */
    ArrayList<Object> mObjectList = new ArrayList<>();
    /**
     * Indices in mObjectList reserved for ad items; rebuilt by every setData call and reused by
     * removeNative, nativeAdAdded and the availability callback.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();
    /**
     * A shallow clone of the helper's list, so filtering removes entries from this copy and not
     * from the helper.
     */
    ArrayList<MyDiary> myFilteredDiaries;
    EditText txtStartDate;
    EditText txtEndDate;
    EditText txtTitle;
    CalendarPopupDialog calendarPopupDialog;
    /**
     * Search bounds, stored with the time of day stripped; null leaves that side of the range
     * open.
     */
    Date startDate;
    Date endDate;
    ConstraintLayout titleCL;
    /**
     * Tells setDate which bound the calendar popup is choosing; set just before the popup is
     * shown.
     */
    boolean pickingStartDate;

    AdapterWithNative.NativeAdSettings nativeSettings;
    /**
     * Once true, every later setData call fills the ad slots with NativeAdItem instead of
     * EmptyItem.
     */
    boolean nativeAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mRecyclerView = findViewById(R.id.recycler);
        titleCL = findViewById(R.id.titleCL);
        ImageView btnCalendar = findViewById(R.id.btnCalendar);
        ImageView btnSearch = findViewById(R.id.btnSearch);
        ImageView btnSettings = findViewById(R.id.btnSettings);
        ImageView btnSearchTitle = findViewById(R.id.btnSearchTitle);
        ImageView btnReset = findViewById(R.id.btnReset);
        txtStartDate = findViewById(R.id.startDate);
        txtEndDate = findViewById(R.id.endDate);
        txtTitle = findViewById(R.id.txtTitle);

        txtStartDate.setTypeface(Constants.getInstance().getFont1Light());
        txtEndDate.setTypeface(Constants.getInstance().getFont1Light());
        txtTitle.setTypeface(Constants.getInstance().getFont1Light());

        txtStartDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtEndDate.setTextColor(getResources().getColor(R.color.calendarColorPink));
        txtTitle.setTextColor(getResources().getColor(R.color.calendarColorPink));

        // Ad styling and the on/off switch for the adapter, all read from the
        // searchDiariesADCollection resources.
        nativeSettings = new AdapterWithNative.NativeAdSettings(getResources().getBoolean(R.bool.searchDiariesADCollection),
                getResources().getBoolean(R.bool.searchDiariesADCollectionCtaRadius),
                getResources().getBoolean(R.bool.searchDiariesADCollectionCtaStroke),
                getResources().getColor(R.color.searchDiariesADCollectionBgdColor),
                getResources().getColor(R.color.searchDiariesADCollectionTitleColor),
                getResources().getColor(R.color.searchDiariesADCollectionCtaTextColor),
                getResources().getColor(R.color.searchDiariesADCollectionCtaBgdColor),
                getResources().getColor(R.color.searchDiariesADCollectionCtaStrokeColor)
                );


        txtEndDate.setOnClickListener(this);
        txtStartDate.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnSearchTitle.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        MyDiaryHelper.getInstance().load(this);
        myFilteredDiaries = (ArrayList<MyDiary>) MyDiaryHelper.getInstance().getMyDiaries().clone();

        // The adapter is given mObjectList, and every later change to that list is followed by
        // notifyDataSetChanged.
        mRecyclerAdapter = new DiaryRecyclerAdapter(this, mObjectList, nativeSettings, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        calendarPopupDialog = new CalendarPopupDialog(this, R.layout.popup_dialog_calendar, 0.3f);
        calendarPopupDialog.setOnBlurDialogDismissedEvent(this);

        //Setting date to current month by default
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        startDate = cleanTimeFromDate(cal.getTime());
        // getActualMaximum gives the real last day of the month, e.g. 30 for a 30-day month and 28
        // or 29 in February.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        endDate = cleanTimeFromDate(cal.getTime());

        if (getString(R.string.isTitleSearchFieldVisible).equalsIgnoreCase("NO")) {
            titleCL.setVisibility(View.INVISIBLE);
        }

        btnSearch.setAlpha(0.5f);
        displayDates();
    }

    private void setData(){
        mObjectList.clear();
        nativePositions.clear();
        mObjectList.addAll(myFilteredDiaries);

        if (getResources().getBoolean(R.bool.searchDiariesADCollection)) {
            // Integer division: fewer than 7 entries get no ad slot, and 14 entries get 2.
            int nativeCount = mObjectList.size() / 7;
            for (int i = 1; i <= nativeCount; i++) {
                // Positions 6, 13, 20 and so on; the inserts below run in ascending order and each
                // one shifts later entries right, so the slots still fall on every seventh row.
                // For 14 diaries the list becomes six diaries, ad, six diaries, ad, two diaries:
                // 16 items.
                nativePositions.add(i * 7 - 1);
            }

            for (int i = 0; i < nativePositions.size(); i++) {
                if (nativeAvailable) {
                    mObjectList.add(nativePositions.get(i), new AdapterWithNative.NativeAdItem());
                } else {
                    mObjectList.add(nativePositions.get(i), new AdapterWithNative.EmptyItem());
                }
            }
        }
    }

    private void searchDiaries() {
        //txtTitle gets the string in it
        String title = txtTitle.getText().toString();

        // Each search starts again from a fresh copy of the full list, so filters from earlier
        // searches don't pile up.
        this.myFilteredDiaries = (ArrayList<MyDiary>) MyDiaryHelper.getInstance().getMyDiaries().clone();
        //Checking for string in our title
        if (!title.isEmpty()) {

            // Stepping i back after a removal keeps the loop on the element that moved into the
            // freed index.
            for (int i=0; i < this.myFilteredDiaries.size(); i++) {
                // A case-insensitive substring test: "trip" keeps an entry titled "Road Trip".
                if (!this.myFilteredDiaries.get(i).getTitle().toLowerCase().contains(title.toLowerCase())) {
                    this.myFilteredDiaries.remove(i);
                    i--;
                }
            }
        }

        if (startDate != null) {
            //Find everything after the startDate
            for (int i=0; i < this.myFilteredDiaries.size(); i++) {
                // Only entries comparing strictly before startDate are removed, so an entry whose
                // date equals startDate stays.
                if (this.myFilteredDiaries.get(i).getDate().compareTo(startDate) < 0 )  {
                    this.myFilteredDiaries.remove(i);
                    i--;
                }
            }

        }

        if (endDate != null) {

            //Find everything before the endDate
            for (int i=0; i < this.myFilteredDiaries.size(); i++) {
                if (this.myFilteredDiaries.get(i).getDate().compareTo(endDate) > 0 ) {
                    this.myFilteredDiaries.remove(i);
                    i--;
                }
            }
        }
        //Sorts the filtered diaries, newest first
        Collections.sort(this.myFilteredDiaries, new Comparator<MyDiary>() {
            @Override
            public int compare(MyDiary obj1, MyDiary obj2) {
                return obj2.getDate().compareTo(obj1.getDate());
            }
        });

        // setData rebuilds the ad slots for the new list length before the adapter is told to
        // redraw.
        setData();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The picked day is kept only if it leaves the start strictly before the end; otherwise a
     * toast is shown and the old bound stays. Either way the fields are redrawn and the search
     * reruns.
     */
    public void setDate(Date date){

        date = cleanTimeFromDate(date);
        if (pickingStartDate) {
            if (endDate != null) {
                // Example: with endDate on the 10th, a start of the 10th or later is refused and
                // the 9th is accepted.
                if (date.compareTo(endDate) < 0) {
                    startDate = date;
                } else {
                    //Do not allow to select "from-date" == or after selected-to-date.
                    Toast.makeText(SearchActivity.this, R.string.startDate_after_endDate_error
                            , Toast.LENGTH_SHORT).show();
                }
            } else {
                startDate = date;
            }
        } else {
            if (startDate != null) {
                // Example: with startDate on the 10th, an end of the 10th or earlier is refused
                // and the 11th is accepted.
                if (date.compareTo(startDate) > 0) {
                    endDate = date;
                } else {
                    //Do not allow to select "to-date" == or before selected-from-date.
                    Toast.makeText(SearchActivity.this,
                            R.string.endDate_before_startDate_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                endDate = date;
            }
        }
        displayDates();
        searchDiaries();
    }

    private void displayDates() {
        //Shows the selected dates in the date fields
        if (startDate != null) {
            // A null bound leaves its field untouched, which is why the reset branch clears the
            // text fields itself.
            txtStartDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(startDate));
        }
        if (endDate != null) {
            txtEndDate.setText(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(endDate));
        }
    }

    //Strips the time of day from the date
    private Date cleanTimeFromDate(Date date){
        // Joda's LocalDate keeps only the calendar day in the default time zone, and toDate turns
        // it back into a Date at the start of that day.
        return new LocalDate(date).toDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startDate:
                // A tap while the popup is open is ignored, so pickingStartDate can't change under
                // an open popup.
                if (!calendarPopupDialog.isShowing()) {
                    pickingStartDate = true;
                    calendarPopupDialog.show();
                }
                break;
            case R.id.endDate:
                if (!calendarPopupDialog.isShowing()) {
                    pickingStartDate = false;
                    calendarPopupDialog.show();
                }
                break;
            case R.id.btnCalendar:
                UIApplication.isBack = true;
                // As in onBackPressed, a shown interstitial defers the close to
                // takeoverADhiddenForActionID.
                if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
                    UIApplication.isBack = true;
                    finish();
                }
                break;
            case R.id.btnSettings:
                UIApplication.isBack = true;
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btnSearchTitle:
                searchDiaries();
                break;
            case R.id.btnReset:
                // With both bounds null the next search applies no date filter; the list rebuilt
                // here is in the helper's own order, since searchDiaries and its sort are not
                // called.
                startDate = null;
                endDate = null;
                txtStartDate.setText("");
                txtEndDate.setText("");
                txtTitle.setText("");
                myFilteredDiaries = (ArrayList<MyDiary>) MyDiaryHelper.getInstance().getMyDiaries().clone();
                setData();
                mRecyclerAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBlurDialogDismissed(BlurPopupDialog blurPopupDialog) {

    }

    @Override
    public void isBack() {
        super.isBack();
        // Reads storage again, so that an edit discarded in the entry screen is not kept.
        MyDiaryHelper.getInstance().load(this);
        // Reruns the search on the reloaded list with the title and bounds now in the fields.
        searchDiaries();
    }

    @Override
    public void onBackPressed() {
        UIApplication.isBack = true;
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            // The ads are dropped only when the screen is stopped without finishing and the CMS
            // asks for it.
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNative();
            }
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
    }

    @Override
    public void takeoverADhiddenForActionID(String cmsActionID) {
        super.takeoverADhiddenForActionID(cmsActionID);
        if (cmsActionID.equals(getString(R.string.cms_app_back))) {
            UIApplication.isBack = true;
            finish();
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        // Redraws all rows after an ad click so the adapter rebinds its ad items.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void removeNative() {
        // set keeps the list length and the slot indices, so a later availability callback can put
        // ads back at the same positions; the size check skips any position past the end of the
        // list.
        for (int i = 0; i < nativePositions.size(); i++) {
            if(mObjectList.size() > nativePositions.get(i)) {
                mObjectList.set(nativePositions.get(i), new AdapterWithNative.EmptyItem());
            }
        }

        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the slots already holding a NativeAdItem and is true only when every slot does; with
     * no slots, 0 equals 0 and it returns true, so no swap is scheduled.
     */
    private boolean nativeAdAdded() {
        int nativeAdded = 0;

        for (int i = 0; i < nativePositions.size(); i++) {
            if (mObjectList.get(nativePositions.get(i)) instanceof AdapterWithNative.NativeAdItem) {
                nativeAdded += 1;
            }
        }

        return nativeAdded == nativePositions.size();
    }

    @Override
    public void nativeAvaiableForActionID(final String actionID) {
        super.nativeAvaiableForActionID(actionID);
        // Set before the checks, so a later setData inserts real ad items even if no swap is
        // posted now.
        nativeAvailable = true;
        if (nativeSettings.isEnabled()) {
            if (!nativeAdAdded()) {
                // The Handler is bound to the calling thread's looper; 250 ms later each slot is
                // replaced in place with a NativeAdItem and the list is redrawn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < nativePositions.size(); i++) {
                            if(mObjectList.size() > nativePositions.get(i)) {
                                mObjectList.set(nativePositions.get(i), new AdapterWithNative.NativeAdItem());
                            }
                        }

                        if (mRecyclerAdapter != null) {
                            mRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }, 250);
            }
        }
    }
}
