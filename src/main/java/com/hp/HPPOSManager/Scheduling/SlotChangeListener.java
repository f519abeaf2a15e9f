package com.hp.HPPOSManager.Scheduling;

public abstract interface SlotChangeListener {
    /**
     * Reports the slot at day and hour, with scheduled carrying its new state.
     */
    public abstract void onSlotChanged(int day, int hour, String dateSting, boolean scheduled);
}
