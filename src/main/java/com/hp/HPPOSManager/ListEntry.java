package com.hp.HPPOSManager;

/**
 * One product of a sub-retail as SubRetailSync reads it from getDiffProductsBySubretail. The
 * fields are reused: code holds the SKU, rank the sub-retail id, count the brand id, title the
 * marketing name, subtitle the model and description the modification date. enabled is false for
 * a product the sub-retail no longer carries.
 */
public class ListEntry {

    String code;
    int rank;
    boolean enabled;
    int count;
    String title;
    String subtitle;
    String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
