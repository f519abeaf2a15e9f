package com.hp.HPPOSManager;

/**
 * Holds a name, email and phone, and a product's SKU, model and marketing name. Only name and SKU
 * have getters.
 */
public class ProductItem2 {

    String name;
    String email;
    String phone;
    String sku;
    String model;
    String marketingName;

    public ProductItem2() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setPhone(String value) {
        this.phone = value;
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

    public void setMarketingName(String value) {
        this.marketingName = value;
    }
}
