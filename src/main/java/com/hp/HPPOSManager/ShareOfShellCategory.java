package com.hp.HPPOSManager;

/**
 * categoryId picks the icon in ShareOfShellCategoryAdapter, and selected decides the gray tint
 * there. order, parent, status and level have setters only.
 */
public class ShareOfShellCategory {

    int categoryId;
    int order;
    int parent;
    int status;
    String level;
    String name;
    private boolean selected;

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

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
