/*
 * Shows a calendar in a blurred popup so the user can pick a date for the search screen. onCreate
 * loads the layout, styles the calendar view, sets an empty connected-days entry and swaps in a
 * selection manager. A tap on a day passes its date to the host activity and closes the dialog.
 * Taps on the top or bottom spacer areas also close it.
 */
package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.renmelix.diary.activity.SearchActivity;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import rose.goldiary.R;

public class CalendarPopupDialog extends BlurPopupDialog {
    /**
     * Used for colour resources and to receive the picked date. It is cast to SearchActivity when
     * a day is tapped, so any other activity type fails with ClassCastException at that moment,
     * not at construction.
     */
    Activity mActivity;
    CalendarView calendarView;

    public CalendarPopupDialog(Activity activity, int layoutId) {
        super(activity, layoutId);
        mActivity = activity;
    }

    public CalendarPopupDialog(Activity activity, int layoutId, float scaleFactor) {
        super(activity, layoutId, scaleFactor);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_dialog_calendar);
        // Assigned only here, so calendarView is null until onCreate has run.
        calendarView = findViewById(R.id.calendarView);
        calendarView.setCalendarOrientation(0);
        calendarView.setSelectionType(3);

        calendarView.setCalendarBackgroundColor(Color.TRANSPARENT);
        calendarView.setWeekendDayTextColor(mActivity.getResources().getColor(R.color.calendarColorPink));
        calendarView.setDayTextColor(mActivity.getResources().getColor(R.color.calendarColorPink));
        calendarView.setWeekDayTitleTextColor(mActivity.getResources().getColor(R.color.calendarColorPurple));
        calendarView.setMonthTextColor(mActivity.getResources().getColor(R.color.calendarColorGray));
        calendarView.setCurrentDayTextColor(mActivity.getResources().getColor(R.color.calendarColorYellow));

        calendarView.setCurrentDayIconRes(0);
        calendarView.setConnectedDayIconRes(R.drawable.rounded_rect);
        calendarView.setPreviousMonthIconRes(R.drawable.previous_month);
        calendarView.setNextMonthIconRes(R.drawable.next_month);

        // The set stays empty, so the connected-days entry marks no day and only supplies the pink
        // colour.
        TreeSet<Long> days = new TreeSet<>();

        ConnectedDays connectedDays = new ConnectedDays(days, mActivity.getResources().getColor(R.color.calendarColorPink));
        // The manager's list is reset before this entry is added, so only the entry built here is
        // registered.
        calendarView.getConnectedDaysManager().setConnectedDaysList(null);
        calendarView.addConnectedDays(connectedDays);
        calendarView.update();

        // Tapping a day hands the date to the search screen and closes the dialog
        calendarView.setSelectionManager(new BaseSelectionManager(){
            // The Date comes from the Calendar held by the tapped Day. Since isDaySelected always
            // returns false and clearSelections does nothing, no day is ever kept as selected, and
            // each tap just reports a date once.
            @Override public void toggleDay(@NonNull Day day) {
                Date date = day.getCalendar().getTime();
                ((SearchActivity)mActivity).setDate(date);

                dismiss();
            }

            @Override public void clearSelections() {}

            @Override public boolean isDaySelected(@NonNull Day day) { return false; }
        });

        ConstraintLayout spaceTopLayout = findViewById(R.id.spaceTop);
        ConstraintLayout spaceBotLayout = findViewById(R.id.spaceBot);

        // One listener serves both spacer layouts, so a tap above or below the calendar closes the
        // dialog without picking a date.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        spaceTopLayout.setOnClickListener(onClickListener);
        spaceBotLayout.setOnClickListener(onClickListener);
    }

    /**
     * Left empty, so the dialog adds no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }
}
