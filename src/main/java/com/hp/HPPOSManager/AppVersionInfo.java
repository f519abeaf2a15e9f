/*
 * Mutable holder for an id, name, active flag and count. Only the count has a getter; the other
 * fields are set through setters and read directly.
 */
package com.hp.HPPOSManager;

public class AppVersionInfo {
    int id;
    String name;
    int count;
    boolean active;

    public AppVersionInfo() {
    }

    public int getCount() {
        return this.count;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setCount(int value) {
        this.count = value;
    }
}
