/*
 * A small replacement for the calendar library's view (com.applikeysolutions.cosmocalendar, not
 * served here), written from the app's calls: one month at a time with a title, previous and next
 * arrows, week-day titles and day cells; the days of every ConnectedDays are marked, and tapping a
 * day hands it to the selection manager's toggleDay.
 */
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.BaseSelectionManager;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDaysManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    private final Calendar month = Calendar.getInstance();
    private final ImageView btnPrevious, btnNext;
    private final TextView txtMonth;
    private final TextView[] weekDayTitles = new TextView[7];
    private final TextView[] cells = new TextView[42];
    private final LinearLayout[] rows = new LinearLayout[6];
    private final ConnectedDaysManager connectedDaysManager = new ConnectedDaysManager();
    private BaseSelectionManager selectionManager;

    private int backgroundColor = Color.TRANSPARENT;
    private int dayTextColor = Color.BLACK, weekendDayTextColor = Color.BLACK, weekDayTitleTextColor = Color.GRAY;
    private int monthTextColor = Color.BLACK, currentDayTextColor = Color.RED;
    private int currentDayIconRes, connectedDayIconRes, previousMonthIconRes, nextMonthIconRes;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        btnPrevious = new ImageView(context);
        btnPrevious.setContentDescription("Previous month");
        btnNext = new ImageView(context);
        btnNext.setContentDescription("Next month");
        txtMonth = new TextView(context);
        txtMonth.setGravity(Gravity.CENTER);
        txtMonth.setTextSize(18);
        header.addView(btnPrevious, new LayoutParams(rowHeight, rowHeight));
        header.addView(txtMonth, new LayoutParams(0, rowHeight, 1));
        header.addView(btnNext, new LayoutParams(rowHeight, rowHeight));
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

        addView(newRow(weekDayTitles, 0), new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        for (int i = 0; i < rows.length; i++) {
            rows[i] = newRow(cells, i * 7);
            addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        }
        for (TextView cell : cells) {
            cell.setOnClickListener(this);
        }
    }

    private LinearLayout newRow(TextView[] views, int from) {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = from; i < from + 7; i++) {
            views[i] = new TextView(getContext());
            views[i].setGravity(Gravity.CENTER);
            row.addView(views[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        return row;
    }

    /**
     * This calendar always shows one month, moved with the arrows.
     */
    public void setCalendarOrientation(int orientation) {
    }

    /**
     * What a tap does is up to the selection manager.
     */
    public void setSelectionType(int selectionType) {
    }

    public void setSelectionManager(BaseSelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    public ConnectedDaysManager getConnectedDaysManager() {
        return connectedDaysManager;
    }

    public void addConnectedDays(ConnectedDays connectedDays) {
        connectedDaysManager.addConnectedDays(connectedDays);
    }

    public void setCalendarBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setDayTextColor(int color) {
        dayTextColor = color;
    }

    public void setWeekendDayTextColor(int color) {
        weekendDayTextColor = color;
    }

    public void setWeekDayTitleTextColor(int color) {
        weekDayTitleTextColor = color;
    }

    public void setMonthTextColor(int color) {
        monthTextColor = color;
    }

    public void setCurrentDayTextColor(int color) {
        currentDayTextColor = color;
    }

    /**
     * 0 draws today without an icon.
     */
    public void setCurrentDayIconRes(int res) {
        currentDayIconRes = res;
    }

    public void setConnectedDayIconRes(int res) {
        connectedDayIconRes = res;
    }

    public void setPreviousMonthIconRes(int res) {
        previousMonthIconRes = res;
    }

    public void setNextMonthIconRes(int res) {
        nextMonthIconRes = res;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    /**
     * Redraws the shown month with the current colours, icons, connected days and selection;
     * settings made after the calendar is shown take effect here.
     */
    public void update() {
        setBackgroundColor(backgroundColor);
        btnPrevious.setImageResource(previousMonthIconRes);
        btnNext.setImageResource(nextMonthIconRes);
        txtMonth.setTextColor(monthTextColor);
        txtMonth.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));

        int firstDay = month.getFirstDayOfWeek();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekDayTitles[i].setText(names[(firstDay - 1 + i) % 7 + 1]);
            weekDayTitles[i].setTextColor(weekDayTitleTextColor);
        }

        // Marked days by year, month and day, with the colour of their numbers.
        Map<Integer, Integer> marked = new HashMap<>();
        Calendar c = Calendar.getInstance();
        for (ConnectedDays connectedDays : connectedDaysManager.getConnectedDaysList()) {
            for (Long time : connectedDays.getDays()) {
                c.setTimeInMillis(time);
                marked.put(key(c), connectedDays.getTextColor());
            }
        }

        int today = key(Calendar.getInstance());
        int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setVisibility(INVISIBLE);
                cell.setTag(null);
                continue;
            }
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
            int dayKey = key(day);
            Integer markColor = marked.get(dayKey);

            cell.setVisibility(VISIBLE);
            cell.setTag(day);
            cell.setText(String.valueOf(dayOfMonth));
            if (dayKey == today) {
                cell.setTextColor(currentDayTextColor);
            } else if (markColor != null) {
                cell.setTextColor(markColor);
            } else if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                cell.setTextColor(weekendDayTextColor);
            } else {
                cell.setTextColor(dayTextColor);
            }
            if (markColor != null && connectedDayIconRes != 0) {
                cell.setBackgroundResource(connectedDayIconRes);
            } else if (dayKey == today && currentDayIconRes != 0) {
                cell.setBackgroundResource(currentDayIconRes);
            } else if (selectionManager != null && selectionManager.isDaySelected(new Day(day))) {
                // A selected day gets a fixed translucent dark background in this stub, while the
                // library draws selected days with its own selection colours, which its settings
                // can change.
                cell.setBackgroundColor(0x33000000);
            } else {
                cell.setBackground(null);
            }
        }
        // The sixth week row is only shown when the month reaches it.
        rows[5].setVisibility(offset + days > 35 ? VISIBLE : GONE);
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {
        if (view == btnPrevious || view == btnNext) {
            month.add(Calendar.MONTH, view == btnPrevious ? -1 : 1);
        } else if (view.getTag() != null && selectionManager != null) {
            selectionManager.toggleDay(new Day((Calendar) view.getTag()));
        }
        update();
    }
}
