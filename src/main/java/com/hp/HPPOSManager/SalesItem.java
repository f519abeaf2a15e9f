package com.hp.HPPOSManager;

/**
 * Holds one sold item's name, code and quantity; the quantity is stored as given, with no range
 * check.
 */
public class SalesItem {

    String name;
    int quantity;
    String code;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
