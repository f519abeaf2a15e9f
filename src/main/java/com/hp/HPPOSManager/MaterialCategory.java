package com.hp.HPPOSManager;

/**
 * Data holder. The id, name and enabled fields have getters; level, order, count and status are
 * reached through setters or package access.
 */
public class MaterialCategory {
    int id;
    String name;
    String level;
    public boolean isEnabled() {
        return enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Unlike the other fields, this one is private, so it is reached only through isEnabled and
     * setEnabled.
     */
    private boolean enabled;
    int order;
    int count;



    int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
