/*
 * Pairs an integer id with a display label; both are stored as given, and the label may be null.
 */
package com.hp.HPPOSManager;

public class OptionItem {

    int id;
    String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
