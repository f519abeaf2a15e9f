package com.hp.HPPOSManager.Scheduling;

import java.util.HashMap;

public abstract interface VisitUpdateListener {
    /**
     * Receives the changed visit, its day and hour, and the integer-keyed schedule map.
     */
    public abstract void onVisitUpdated(Visit visit, int visitDay, int visitHour,
                                        String dateString, HashMap<Integer, Visit> scheduleMap);
}
