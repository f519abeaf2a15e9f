/*
 * Holds an integer id paired with a name, through plain getters and setters.
 */
package com.hp.HPPOSManager;

public class NamedId {
    int id;
    String name;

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
}
