package com.hp.HPPOSManager;

/**
 * Data for one notification. The read flag decides whether NotificationsAdapter gives the row the
 * light gray background. Category, detail, priority and typeId can only be set here, not read
 * back.
 */
public class NotificationItem {

    String title, message,category,date;
    String detail;
    boolean read;
    int badgeCount, priority, typeId;
    String actionUrl;

    public String getTitle() {
        return title;
    }

    public void setTypeId(int typeId){
        this.typeId = typeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read){ this.read = read; }

    public String getMessage() {
        return message;
    }

    public void setPriority(int priority){ this.priority = priority; }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setBadgeCount(int badgeCount){ this.badgeCount = badgeCount; }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategory(String category){ this.category = category; }

    public boolean isRead() {
        return read;
    }

    public int getBadgeCount() { return badgeCount; }

    public void setDetail(String detail){ this.detail = detail; }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
