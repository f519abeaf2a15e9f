/*
 * Mutable holder for one T_SOS row: face count, appointment activity, subcategory and brand ids,
 * status text, and start and end dates as strings. No checks are done; SosRepository fills every
 * field from a cursor.
 */
package com.hp.HPPOSManager;

public class SosRecord {

    int appointmentActivityId;
    int subcategoryId;
    int brandId;
    /**
     * Starts at -1 rather than 0, so a record whose faces were never set can be told from one
     * holding 0.
     */
    int faces = -1;
    String status;
    String dateStart;
    String dateEnd;

    public int getFaces() {
        return faces;
    }

    public void setFaces(int faces) {
        this.faces = faces;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }


    public String getStatus() {
        return status;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }
}
