package com.hp.HPPOSManager;

/**
 * Only setters exist, so values are read through the package-private fields. Each one is stored as
 * given; price, amount and total are ints.
 */
public class InventoryEntry {
    int id;
    String name;
    int quantity;
    int amount;
    int price;
    String code;
    boolean enabled;
    int status;
    boolean done;
    int total;
    String description;

    public InventoryEntry() {
    }

    public void setAmount(int value) {
        this.amount = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDone(boolean value) {
        this.done = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }
}
