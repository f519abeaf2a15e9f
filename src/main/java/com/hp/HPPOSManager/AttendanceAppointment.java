/*
 * Holds one attendance appointment row as plain fields with getters and setters. The attendance
 * fragments fill each field from the matching SOAP property of a service row, then read the fields
 * back as intent extras for the detail screen. The check-out adapter reads status to pick an icon.
 * Dates and times stay as the strings the service sent, and nothing here parses or checks them.
 */
package com.hp.HPPOSManager;

public class AttendanceAppointment {
    int id;

    String adviserName;
    String email;
    String cellphone;
    String roleName;
    String posName;

    String startDate;
    /**
     * Filled from ASSIGN_HOUR_IN for check-in rows and ASSIGN_HOUR_OUT for check-out rows, so its
     * meaning depends on which fragment built the object.
     */
    String scheduledTime;
    String registeredTime;

    String imagePath;

    /**
     * Either the service's STATUS value, or "Started" when a fragment sets it locally on a row
     * tap.
     */
    String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAdviserName(String adviserName) {
        this.adviserName = adviserName;
    }

    public String getAdviserName() {
        return adviserName;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public String getPosName() {
        return posName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setRegisteredTime(String registeredTime) {
        this.registeredTime = registeredTime;
    }

    public String getRegisteredTime() {
        return registeredTime;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
