package com.hp.HPPOSManager;

/**
 * Data for one notification. The read flag decides whether NotificationsAdapter gives the row the
 * light gray background. entityName, creationUser, entityId and notificationId can only be set
 * here, not read back.
 */
public class NotificationItem {

    String title, message,entityName,date;
    String creationUser;
    boolean read;
    int entityType, entityId, notificationId;
    String detailJson;

    public String getTitle() {
        return title;
    }

    public void setNotificationId(int notificationId){
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRead(boolean read){ this.read = read; }

    public String getMessage() {
        return message;
    }

    public void setEntityId(int entityId){ this.entityId = entityId; }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setEntityType(int entityType){ this.entityType = entityType; }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEntityName(String entityName){ this.entityName = entityName; }

    public boolean isRead() {
        return read;
    }

    public int getEntityType() { return entityType; }

    public void setCreationUser(String creationUser){ this.creationUser = creationUser; }

    public String getDetailJson() {
        return detailJson;
    }

    public void setDetailJson(String detailJson) {
        this.detailJson = detailJson;
    }
}
