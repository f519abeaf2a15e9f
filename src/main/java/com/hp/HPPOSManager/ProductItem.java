/*
 * Holder for one product's identifiers, texts, count and price, filled through setters that store
 * values as given.
 */
package com.hp.HPPOSManager;

/**
 * Only name, code, SKU and marketing name have getters. The other fields are read through the
 * package-private fields.
 */
public class ProductItem {
    int id;
    String name;
    String code;
    String description;
    String comment;
    int count;
    String sku;
    /**
     * model has a setter only, unlike sku and marketingName, which also have getters.
     */
    String model;
    String marketingName;
    /**
     * brandId and subretailId have setters only, and a new item has both at 0.
     */
    int brandId;
    int subretailId;
    /**
     * Price is kept as a String, so no numeric format, currency or range is enforced.
     */
    String price;

    /**
     * A new item has null strings and zero numbers.
     */
    public ProductItem() {
    }

    public String getName() {
        return this.name;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getCode() {
        return this.code;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String value) {
        this.sku = value;
    }

    public void setModel(String value) {
        this.model = value;
    }

    public String getMarketingName() {
        return this.marketingName;
    }

    public void setMarketingName(String value) {
        this.marketingName = value;
    }

    public void setBrandId(int value) {
        this.brandId = value;
    }

    public void setSubretailId(int value) {
        this.subretailId = value;
    }

    public void setPrice(String value) {
        this.price = value;
    }
}
