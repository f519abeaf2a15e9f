package com.hp.HPPOSManager;

/**
 * Has the same fields as ShareOfShellCategory plus an enabled flag. level, sortOrder, position and
 * description have setters only.
 */
public class CoverageItem {

    int code;
    int level;
    int sortOrder;
    int position;
    String description;
    String name;
    boolean selected;
    boolean enabled;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
