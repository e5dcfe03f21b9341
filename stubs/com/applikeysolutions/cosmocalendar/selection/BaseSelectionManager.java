/*
 * A small replacement for the calendar library's selection manager (com.applikeysolutions.cosmocalendar,
 * not served here), written from the app's calls: the calendar asks it what a tap does and which
 * days are drawn as selected.
 */
package com.applikeysolutions.cosmocalendar.selection;

import com.applikeysolutions.cosmocalendar.model.Day;

public abstract class BaseSelectionManager {

    /**
     * Called when a day is tapped.
     */
    public abstract void toggleDay(Day day);

    public abstract boolean isDaySelected(Day day);

    public abstract void clearSelections();
}
