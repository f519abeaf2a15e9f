package com.hp.HPPOSManager;

/**
 * Data holder. Name and code have no getters and are reached only through the package-private
 * fields.
 */
public class Adviser {
    int id;
    String name;
    int quantity;
    String code;

    public Adviser() {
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

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setCode(String value) {
        this.code = value;
    }
}
