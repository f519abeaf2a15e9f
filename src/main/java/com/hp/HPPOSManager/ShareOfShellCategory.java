package com.hp.HPPOSManager;

/**
 * code picks the icon in ShareOfShellCategoryAdapter, and selected decides the gray tint there.
 * level, sortOrder, position and description have setters only.
 */
public class ShareOfShellCategory {

    int code;
    int level;
    int sortOrder;
    int position;
    String description;
    String name;
    private boolean selected;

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

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
