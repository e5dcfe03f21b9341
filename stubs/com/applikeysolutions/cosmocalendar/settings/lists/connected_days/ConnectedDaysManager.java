/*
 * A small replacement for the calendar library's connected days list (com.applikeysolutions.cosmocalendar,
 * not served here), written from the app's calls: the sets of marked days a calendar shows.
 */
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.ArrayList;
import java.util.List;

public class ConnectedDaysManager {

    private List<ConnectedDays> connectedDaysList = new ArrayList<>();

    public List<ConnectedDays> getConnectedDaysList() {
        return connectedDaysList;
    }

    /**
     * null clears the list.
     */
    public void setConnectedDaysList(List<ConnectedDays> list) {
        connectedDaysList = list == null ? new ArrayList<ConnectedDays>() : list;
    }

    public void addConnectedDays(ConnectedDays connectedDays) {
        connectedDaysList.add(connectedDays);
    }
}
