package com.hp.HPPOSManager.Scheduling;

import java.util.HashMap;

public abstract interface VisitUpdateListener {
    /**
     * Receives the visit to open (null for a new one), the adviser's id, type and name, and the
     * integer-keyed appointment map.
     */
    public abstract void onVisitUpdated(Visit appointment, int adviserId, int adviserTypeId,
                                        String adviserName, HashMap<Integer, Visit> appointments);
}
