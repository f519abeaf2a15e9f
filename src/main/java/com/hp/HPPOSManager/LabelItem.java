package com.hp.HPPOSManager;

/**
 * Plain id and label pair with no behaviour of its own.
 */
public class LabelItem {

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
