/*
 * Serializable name and id pair for the search dialog library's Searchable interface. getTitle
 * returns the name, so the dialog lists names while the caller can read the id of the picked
 * entry.
 */
package com.hp.HPPOSManager;

import java.io.Serializable;

public class LabeledItem implements ir.mirrajabi.searchdialog.core.Searchable, Serializable {

    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
