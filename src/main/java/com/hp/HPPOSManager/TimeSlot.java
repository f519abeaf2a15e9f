/*
 * Holds one detail line's ids, SKU, marketing name and quantity, with matching getters and
 * setters. Each getter returns what its setter last stored, and int fields that were never set
 * read 0.
 */
package com.hp.HPPOSManager;

/**
 * One sale detail, a row of T_SALES_DETAIL. Setters store values as given.
 */
public class TimeSlot {

    int saleId;
    String sku;
    int detailId;
    int categoryId;
    /**
     * quantity accepts any int, including zero or a negative value, because no check happens here.
     */
    int quantity;
    String marketingName;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getSaleId() {
        return saleId;
    }

    public void setSaleId(int saleId) {
        this.saleId = saleId;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public String getSku() {
        return sku;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getMarketingName() {
        return marketingName;
    }

}
