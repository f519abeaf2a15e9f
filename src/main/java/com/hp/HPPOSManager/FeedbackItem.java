/*
 * Mutable holder for one feedback entry. The adapters read title and activity for display, and
 * FeedbackAdapter tags its delete button with feedbackId.
 */
package com.hp.HPPOSManager;

/**
 * Feedback data holder. The adapters trim title and activity, so these must be set before display.
 * getFeedbackId is the id sent on delete.
 */
public class FeedbackItem {
    /**
     * id and feedbackId are separate values; only feedbackId is put on the delete button and sent
     * as idFeedback.
     */
    int id;
    /**
     * code, count, status, date, userId, posCode and activityId have setters only, so reading them
     * goes through the package-private fields.
     */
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
    int feedbackId;
    /**
     * Kept as a String, and no date format is checked.
     */
    String date;
    int userId;
    String userName;
    String posCode;
    int activityId;
    String comments;
    /**
     * Stored as given; nothing here checks that the path exists.
     */
    String imagePath;
    String posName;

    /**
     * A new item has null strings and zero ids, so title and activity must be set before an
     * adapter trims them.
     */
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
     * Stores into extra, the field that getExtra returns.
     */
    public void setExtraInfo(String value) {
        this.extra = value;
    }

    public String getActivity() {
        return this.activity;
    }

    public int getFeedbackId() {
        return this.feedbackId;
    }

    public void setFeedbackId(int value) {
        this.feedbackId = value;
    }

    public void setDate(String value) {
        this.date = value;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setPosCode(String value) {
        this.posCode = value;
    }

    public void setActivityId(int value) {
        this.activityId = value;
    }

    public String getComments() {
        return this.comments;
    }

    public void setComments(String value) {
        this.comments = value;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String value) {
        this.imagePath = value;
    }

    public String getPosName() {
        return this.posName;
    }

    public void setPosName(String value) {
        this.posName = value;
    }
}
