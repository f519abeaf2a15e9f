/*
 * Holds one sale detail line: sale id, detail id, quantity, category, SKU and name, set through
 * setters and read directly as package fields by SalesDetailAdapter.
 */
package com.hp.HPPOSManager;

public class SalesDetailItem
{
    int saleId;
    int id;
    int quantity;
    int categoryId;
    String sku;
    String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSaleId(int saleId)
    {
        this.saleId = saleId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
