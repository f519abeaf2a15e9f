/*
 * Carries one person's identity, role, contact and supervisor fields as plain strings, an id, a
 * coordinator id and an active flag. Each value is stored and returned unchanged, with no
 * validation or conversion.
 */
package com.hp.HPPOSManager;

/**
 * Plain data holder for an adviser row with contact details. coordinatorId and adviserName have only
 * setters. Strings stay null and active stays false until they are set.
 */
public class FormRecord {

    int id;
    /**
     * Package-private, so classes in this package can read it directly even though there is no
     * getter.
     */
    int coordinatorId;
    String adviserName;
    String roleName;
    String firstName;
    String lastName;
    /**
     * Stored as a string, so leading zeros and separators are kept exactly as given.
     */
    String userDocument;
    String email;
    String cellphone;
    String supervisorName;
    boolean active;

    public int getId() {
        return id;
    }

    public void setAdviserName(String adviserName) {
        this.adviserName = adviserName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCoordinatorId(int coordinatorId) {
        this.coordinatorId = coordinatorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserDocument() {
        return userDocument;
    }

    public void setUserDocument(String userDocument) {
        this.userDocument = userDocument;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }

    public boolean isActive() {
        return active;
    }
}
