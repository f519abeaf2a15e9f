/*
 * Carries one sale's values as plain fields with getters and setters. Each getter returns what its
 * setter last stored, and int fields that were never set read 0.
 */
package com.hp.HPPOSManager;

/**
 * Holds one sale, a row of T_SALES. Setters store any value: nothing requires strings to be
 * non-null or limits brandId to particular codes.
 */
public class ProductDetail {

    int saleId;
    /**
     * quantity has a setter but no getter here, so other code reads it through this
     * package-visible field.
     */
    int quantity;
    int appointmentActivityId;
    int noteNumber;
    /**
     * photo is kept as a plain string, with no check of its format or length.
     */
    String photo;
    String date;
    String sellerName;
    /**
     * online is kept as text, not a boolean, so whatever value is stored is returned unchanged.
     */
    String online;
    int brandId;

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSaleId() {
        return saleId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDate() {
        return date;
    }

    public void setNoteNumber(int noteNumber) {
        this.noteNumber = noteNumber;
    }

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public int getNoteNumber() {
        return noteNumber;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnline() {
        return online;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getBrandId() {
        return brandId;
    }
}
