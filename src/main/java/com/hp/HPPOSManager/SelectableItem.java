package com.hp.HPPOSManager;

/**
 * Labelled item with an id and a new-content flag. The flag starts false and the label starts null.
 */
public class SelectableItem {

    String label;
    int id;
    boolean someNew;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setSomeNew(boolean someNew) {
        this.someNew = someNew;
    }

    public String getLabel(){
        return label;
    }

    public boolean isSomeNew(){
        return someNew;
    }
}
