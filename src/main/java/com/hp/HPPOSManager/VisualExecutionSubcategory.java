/*
 * Links one visual execution to a subcategory; VisualExecutionDao.loadSubcategories sets only the
 * two ids, leaving subcategoryName null and selected false until something else sets them.
 */
package com.hp.HPPOSManager;

public class VisualExecutionSubcategory {
    int visualExecutionId;
    /**
     * A string, as read from the table, unlike the int execution id.
     */
    String subcategoryId;
    String subcategoryName;
    boolean selected;

    public String getSubcategoryId() {
        return this.subcategoryId;
    }

    public void setVisualExecutionId(int visualExecutionId) {
        this.visualExecutionId = visualExecutionId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public int getVisualExecutionId() {
        return visualExecutionId;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
