package com.hp.HPPOSManager;

/**
 * Data holder. The id, name and enabled fields have getters; title, order, count and size are
 * reached through setters or package access.
 */
public class MaterialCategory {
    int id;
    String name;
    String title;
    public boolean isEnabled() {
        return enabled;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Unlike the other fields, this one is private, so it is reached only through isEnabled and
     * setEnabled.
     */
    private boolean enabled;
    int order;
    int count;



    int size;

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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
