package com.hp.HPPOSManager;

/**
 * Holds an id, a label and a float quantity, with no validation.
 */
public class ScoredItem {
    int id;
    String label;
    float quantity;

    public int getId() {
        return id;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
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

    public float getQuantity() {
        return quantity;
    }
}
