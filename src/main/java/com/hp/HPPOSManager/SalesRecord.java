package com.hp.HPPOSManager;

/**
 * Plain holder for one sales row. Each setter stores its value unchanged, so any field never set
 * stays 0 or null.
 */
public class SalesRecord
{
    int     rowId;
    int     quantity;
    int     status;
    int     categoryId;
    String  sku;
    String  name;
    /**
     * The date stays as the stored string; nothing here parses or checks its format.
     */
    String  date;
    /**
     * Kept as text, not a boolean; whatever value is stored passes through unchanged.
     */
    String  online;
    String  photo;
    String  brand;
    String  note;
    String  sellerName;

    public void setRowId(int rowId)
    {
        this.rowId = rowId;
    }

    public int getRowId()
    {
        return rowId;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getDate() {
        return date;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnline() {
        return online;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }
}
