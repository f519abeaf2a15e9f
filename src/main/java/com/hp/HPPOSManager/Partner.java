package com.hp.HPPOSManager;

/**
 * Holds an id and name pair, each with a getter and setter.
 */
public class Partner {
    int id;
    String name;

    public Partner() {
    }

    public int getId() {
        return this.id;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return this.name;
    }
}
