/*
 * Holds an integer id and a name, plus a selected flag that starts false as the boolean default
 * until setSelected changes it.
 */
package com.hp.HPPOSManager;

public class SelectableItem2 {
    int id;
    String name;
    boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
