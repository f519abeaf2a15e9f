package com.hp.HPPOSManager;

/**
 * Plain holder for one activity entry; unset fields stay 0, false or null.
 */
public class ActivityItem {
    int id;
    String summary;
    boolean enabled;
    boolean selected;
    /**
     * order is stored but has no getter here.
     */
    int order;
    String title;
    String description;
    int total;
    int surveyId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTotal()
    {
        return total;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }
}
