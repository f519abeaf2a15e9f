package com.hp.HPPOSManager;

/**
 * Feedback data holder. The adapters trim subtitle and note, so these must be set before display.
 * getId is the id sent on delete.
 */
public class FeedbackItem {
    int id;
    int count;
    String title;
    String subtitle;
    String detail;
    String note;
    String description;
    String activity;
    String code;
    String extra;
    int status;

    public FeedbackItem() {
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setActivity(String value) {
        this.activity = value;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String value) {
        this.detail = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * This setter and getExtra both use the extra field.
     */
    public void setExtraInfo(String value) {
        this.extra = value;
    }
}
