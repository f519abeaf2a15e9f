/*
 * Carries one user's ids and text details between the code that loads them and the code that shows
 * them, with no logic beyond storing and returning values. Each getter returns what its setter
 * last stored, and fields that were never set read 0 for ints and null for strings.
 */
package com.hp.HPPOSManager;

/**
 * One user (adviser) row, with its role, contact details and supervisor, all stored unchecked.
 * country has a setter but no getter here, so it can only be read through the package-visible field.
 */
public class GenericRecord {

    /**
     * These ids are plain ints, and nothing here ties supervisorId to an existing user or roleId
     * to a known role.
     */
    int userId;
    int supervisorId;
    int roleId;
    String country;
    String roleName;
    String firstName;
    String lastName;
    String supervisorName;
    String cellphone;
    String email;
    String userDocument;
    /**
     * active is text rather than a boolean, so whatever value the source gives is kept exactly as
     * given.
     */
    String active;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setSupervisorId(int supervisorId) {
        this.supervisorId = supervisorId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setSupervisorName(String supervisorName) {
        this.supervisorName = supervisorName;
    }

    public int getSupervisorId() {
        return supervisorId;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public void setUserDocument(String userDocument) {
        this.userDocument = userDocument;
    }

    public String getActive() {
        return active;
    }

    public String getUserDocument() {
        return userDocument;
    }
}
