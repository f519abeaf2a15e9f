/*
 * Mutable holder for one category row: id, name, selected and enabled flags, plus order, parent,
 * status and level. No checks are made, and every setter simply stores its argument.
 */
package com.hp.HPPOSManager;

/**
 * Has the same fields as ShareOfShellCategory plus an enabled flag. order, parent, status and level
 * have setters only.
 */
public class CoverageItem {

    int categoryId;
    int order;
    int parent;
    int status;
    String level;
    String name;
    /**
     * Both flags start false until their setters run, the ints start at 0 and the strings at null.
     */
    boolean selected;
    boolean enabled;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setLevel(String s) {
        this.level = s;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
