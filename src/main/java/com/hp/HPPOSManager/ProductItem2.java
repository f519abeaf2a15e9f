package com.hp.HPPOSManager;

/**
 * Holds a name, email and phone. Only name has a getter.
 */
public class ProductItem2 {

    String name;
    String email;
    String phone;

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
}
