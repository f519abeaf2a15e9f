package com.hp.HPPOSManager;

/**
 * Holds a brand's id, name, quantity and display order, each with a getter and setter.
 */
public class Brand {
    int id;
    String name;
    int quantity;
    int order;

    public Brand() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setOrder(int value) {
        this.order = value;
    }

    public int getOrder() {
        return this.order;
    }
}
