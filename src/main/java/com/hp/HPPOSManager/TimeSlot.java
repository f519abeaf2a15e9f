package com.hp.HPPOSManager;

/**
 * One bookable slot. Setters store values as given, so this class never checks bookedCount against
 * capacity or maxBooked.
 */
public class TimeSlot {

    int slotId;
    String label;
    int capacity;
    int bookedCount;
    int maxBooked;
    String note;

    public int getBookedCount() {
        return bookedCount;
    }

    public void setBookedCount(int bookedCount) {
        this.bookedCount = bookedCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setMaxBooked(int maxBooked) {
        this.maxBooked = maxBooked;
    }

    public int getMaxBooked() {
        return maxBooked;
    }

    public String getNote() {
        return note;
    }

}
