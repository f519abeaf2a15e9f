package com.hp.HPPOSManager;

/**
 * Plain holder for one T_COMPETITION row. brandId has only a setter, but its package-private
 * field can be read from this package.
 */
public class ScoreEntry {

    int appointmentActivityId;
    int registrationTypeId;
    int brandId;
    float quantity;
    String date;

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRegistrationTypeId() {
        return registrationTypeId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setRegistrationTypeId(int registrationTypeId) {
        this.registrationTypeId = registrationTypeId;
    }

    public String getDate() {
        return date;
    }
}
