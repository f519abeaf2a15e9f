/*
 * Holds one row of T_VISUAL_INVENTORY_MATERIALS as InventoryMaterialDao reads it: its id, material
 * type, quantity, category, appointment activity, creation date and brand. It does no checks of
 * its own, and unset fields keep Java defaults of 0 or null.
 */
package com.hp.HPPOSManager;

public class InventoryMaterialRecord {
    int id;
    int typeMaterialId;
    int quantity;
    int categoryId;
    int appointmentActivityId;
    /**
     * Holds the stored text as it is; no date parsing happens here.
     */
    String dateCreated;
    /**
     * Filled from ID_BRAND, the last column of the DAO's SELECT.
     */
    int brandId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getTypeMaterialId() {
        return typeMaterialId;
    }

    public void setTypeMaterialId(int typeMaterialId) {
        this.typeMaterialId = typeMaterialId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getAppointmentActivityId() {
        return appointmentActivityId;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getBrandId() {
        return brandId;
    }
}
