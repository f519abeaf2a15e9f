package com.hp.HPPOSManager;

/**
 * Labelled item with an id and a selection flag. The flag starts false and the label starts null.
 */
public class SelectableItem {

    String label;
    int id;
    boolean selected;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel(){
        return label;
    }

    public boolean isSelected(){
        return selected;
    }
}
