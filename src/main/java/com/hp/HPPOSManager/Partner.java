package com.hp.HPPOSManager;

/**
 * Holds an id and name pair, each with a getter and setter, or the visual execution id and
 * partner id of an execution's partner row.
 */
public class Partner {
    int id;
    String name;
    String visualExecutionId;
    int partnerId;

    public Partner() {
    }

    public int getId() {
        return this.id;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return this.name;
    }

    public String getVisualExecutionId() {
        return this.visualExecutionId;
    }

    public void setVisualExecutionId(String value) {
        this.visualExecutionId = value;
    }

    public int getPartnerId() {
        return this.partnerId;
    }

    public void setPartnerId(int value) {
        this.partnerId = value;
    }
}
