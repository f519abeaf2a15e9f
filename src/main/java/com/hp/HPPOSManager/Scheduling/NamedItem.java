package com.hp.HPPOSManager.Scheduling;

import java.io.Serializable;

/**
 * toString and getTitle() both return only name, so id never appears in displayed text.
 */
public class NamedItem implements ir.mirrajabi.searchdialog.core.Searchable, Serializable {
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    private int id;
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    private String name;

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.name;
    }
}
