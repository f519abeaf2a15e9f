/*
 * Plain data holder for an appointment activity, filled one field at a time through setters. It
 * holds appointment, activity and appointment-activity ids, the activity name, a status,
 * registration and start dates, and a home-office flag. It does no parsing or checking: dates stay
 * strings in whatever form they are set.
 */
package com.hp.HPPOSManager;

/**
 * Mutable holder for one activity of an appointment. Fields stay 0, null or false until their setters are called.
 */
public class RecordData {
    /**
     * Ids default to 0 when unset, so 0 cannot be told apart from an id that was never set.
     */
    int appointmentId, activityId, appointmentActivityId;
    String registrationDate, status, activityName, startDate;
    boolean homeOffice;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setHomeOffice(boolean homeOffice) {
        this.homeOffice = homeOffice;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }
}
