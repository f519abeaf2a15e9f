/*
 * Holds one product row of an inventory list with its POS code, name, SKU and three counts.
 * InventoryAdapter shows the counts and passes them as strings q1 for Bod, q2 for Exhibition and
 * q3 for Doa. Counts that were never set read 0.
 */
package com.hp.HPPOSManager;

public class InventoryProduct {
    String posCode;
    String productName;
    String sku;
    int quantityDoa;
    int quantityExhibition;
    int quantityBod;

    public String getPosCode() {
        return posCode;
    }

    public void setQuantityBod(int quantityBod) {
        this.quantityBod = quantityBod;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getSku() {
        return sku;
    }

    public void setQuantityExhibition(int quantityExhibition) {
        this.quantityExhibition = quantityExhibition;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductName() {
        return productName;
    }

    public void setQuantityDoa(int quantityDoa) {
        this.quantityDoa = quantityDoa;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantityBod() {
        return quantityBod;
    }

    public int getQuantityExhibition() {
        return quantityExhibition;
    }

    public int getQuantityDoa() {
        return quantityDoa;
    }

}
