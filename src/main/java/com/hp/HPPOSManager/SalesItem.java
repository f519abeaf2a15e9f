package com.hp.HPPOSManager;

/**
 * Holds one price row: a product's SKU, its price and the subretail id; the subretail id is stored
 * as given, with no range check.
 */
public class SalesItem {

    String sku;
    int subretailId;
    String price;

    public int getSubretailId() {
        return subretailId;
    }

    public void setSubretailId(int subretailId) {
        this.subretailId = subretailId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }


    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

}
