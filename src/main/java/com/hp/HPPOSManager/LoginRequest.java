/*
 * Collects a user id, username and password through setters; with no getters, the values are read
 * from the package-visible fields.
 */
package com.hp.HPPOSManager;

public class LoginRequest {

    int userId;
    String username;
    String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
