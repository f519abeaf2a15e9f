package com.hp.HPPOSManager;

/**
 * Plain data holder. typeId, typeName and orderIndex have setters but no getters here. The fields
 * are package-private, so code in this package can read them directly.
 */
public class CatalogEntry {

    int id;
    int statusId;
    int typeId;
    String typeName;
    String statusName;
    String name;
    String description;
    int orderIndex;
    String note;
    int categoryId;
    String absenceBy;
    int adviserId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setAbsenceBy(String absenceBy) {
        this.absenceBy = absenceBy;
    }

    public void setAdviserId(int adviserId) {
        this.adviserId = adviserId;
    }
}
