/*
 * A small replacement for the calendar library's connected days (com.applikeysolutions.cosmocalendar,
 * not served here), written from the app's calls: a set of days to mark, and the colour of their
 * numbers.
 */
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.Set;

public class ConnectedDays {

    private final Set<Long> days;
    private final int textColor;

    /**
     * days holds times in milliseconds; any moment of a day marks that day.
     */
    public ConnectedDays(Set<Long> days, int textColor) {
        this.days = days;
        this.textColor = textColor;
    }

    public Set<Long> getDays() {
        return days;
    }

    public int getTextColor() {
        return textColor;
    }
}
