package com.hp.HPPOSManager.Scheduling;

public abstract interface SlotChangeListener {
    /**
     * Reports the adviser whose schedule is to be shown: id, user type and name. triggerBackwards
     * asks the listener to go back twice first.
     */
    public abstract void onSlotChanged(int adviserId, int userType, String name, boolean triggerBackwards);
}
