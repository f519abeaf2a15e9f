/*
 * Mutable bean: each field has a plain getter and setter with no checks, and the fields are
 * package-private, so code in this package may also read or write them directly.
 */
package com.hp.HPPOSManager;

/**
 * One product of a sub-retail as SubRetailSync reads it from getDiffProductsBySubretail. enabled
 * is false for a product the sub-retail no longer carries.
 */
public class ListEntry {

    String sku;
    /**
     * Like brandId, this stays 0 until its setter is called.
     */
    int subretailId;
    /**
     * Unset, this is false, so an entry whose setter was never called reads as a product no longer
     * carried.
     */
    boolean enabled;
    int brandId;
    String marketingName;
    String model;
    /**
     * Kept as text exactly as given; nothing here parses or compares it.
     */
    String modifiedDate;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getSubretailId() {
        return subretailId;
    }

    public void setSubretailId(int subretailId) {
        this.subretailId = subretailId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getMarketingName() {
        return marketingName;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

}
