package com.hp.HPPOSManager;

/**
 * Plain id and photo path pair with no behaviour of its own.
 */
public class LabelItem {

    int id;
    String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
