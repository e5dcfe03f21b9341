/*
 * A small replacement for the calendar library's day (com.applikeysolutions.cosmocalendar, not
 * served here), written from the app's calls: one day of the calendar.
 */
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;

public class Day {

    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * The day at local midnight.
     */
    public Calendar getCalendar() {
        return calendar;
    }
}
