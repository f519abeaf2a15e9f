/*
 * Plain data holder for one absence-style entry: ids, display names, start and end dates, an order
 * index and adviser fields, with every value set through setters and nothing derived or checked.
 * typeName, typeId, orderIndex, categoryId, absenceBy and adviserId have setters only, but their
 * package-private fields stay readable from this package.
 */
package com.hp.HPPOSManager;

public class CatalogEntry {

    int id;
    int absenceTypeId;
    int typeId;
    String typeName;
    String absenceTypeName;
    /**
     * Dates are kept as the strings passed in. No format is parsed or checked, so getStartDate and
     * getEndDate return exactly what was set, or null if never set.
     */
    String startDate;
    String endDate;
    int orderIndex;
    String adviserName;
    int categoryId;
    String absenceBy;
    int adviserId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setAbsenceTypeId(int absenceTypeId) {
        this.absenceTypeId = absenceTypeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getAbsenceTypeId() {
        return absenceTypeId;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setAbsenceTypeName(String absenceTypeName) {
        this.absenceTypeName = absenceTypeName;
    }

    public String getAbsenceTypeName() {
        return absenceTypeName;
    }

    public void setAdviserName(String adviserName) {
        this.adviserName = adviserName;
    }

    public String getAdviserName() {
        return adviserName;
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
