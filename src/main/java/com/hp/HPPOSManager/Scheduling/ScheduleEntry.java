/*
 * Holds one adviser's user record (identity, role, contact details, supervisor and record
 * timestamps) as plain fields with getters and setters. It is built as a searchable item, and
 * getTitle() supplies the text that search shows for it.
 */
package com.hp.HPPOSManager.Scheduling;

import java.io.Serializable;

/**
 * Holds one adviser's user, role, contact and supervisor fields. Because it is Serializable, every
 * field is written along with it, so field types must stay serializable.
 */
public class ScheduleEntry implements ir.mirrajabi.searchdialog.core.Searchable, Serializable {
    private int id;
    private String country;
    private int roleId;
    private String roleName;
    private String firstName;
    private String lastName;
    private String userDocument;
    private String phone;
    private String email;
    /**
     * selected and confirmed are plain flags with no logic here, so any meaning they carry is set
     * and read by the callers.
     */
    private boolean selected;
    private boolean confirmed;
    /**
     * supervisorId and supervisorName are set on their own, and nothing here keeps the two in
     * step.
     */
    private int supervisorId;
    private String supervisorName;
    /**
     * createdOn and modifiedOn are kept as text exactly as given and are never parsed or checked
     * here.
     */
    private String createdOn;
    private String modifiedOn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCountry() {
        return country;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setSupervisorId(int supervisorId) {
        this.supervisorId = supervisorId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setUserDocument(String userDocument) {
        this.userDocument = userDocument;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserDocument() {
        return userDocument;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }

    public String getEmail() {
        return email;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getSupervisorId() {
        return supervisorId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    /**
     * Unlike getTitle(), toString() is not overridden here, so it falls back to the Object
     * version.
     */
    @Override
    public String getTitle() {
        // Builds the title by joining the two names with one space. A null part is written as the
        // word null, so first "A" and a null last name give "A null".
        return firstName + " " + lastName;
    }
}
