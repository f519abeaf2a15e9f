/*
 * Mutable record of one product coverage row: appointment activity, brand and category ids plus a
 * date kept as unparsed text. The setters do no checks, and brandId can be set but has no getter.
 */
package com.hp.HPPOSManager;

public class ProductCoverage {

    int appointmentActivityId;

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    String date;
    int categoryId;
    int brandId;

    public void setDate(String date) {
        this.date = date;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getDate() {
        return date;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
