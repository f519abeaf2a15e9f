/*
 * Holds plain values with no checks; unset fields keep Java defaults, so the status is null and
 * the quantity and ids are 0.
 */
package com.hp.HPPOSManager;

/**
 * Named visual-trade material with an edit status, a quantity and its category id.
 */
public class TradeItem {

    int id;
    String name;
    /**
     * Null until setStatus is called.
     */
    String status;
    int quantity;
    /**
     * Category id stored as given, with no link made to any category object.
     */
    int categoryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getStatus() {
        return status;
    }
}
