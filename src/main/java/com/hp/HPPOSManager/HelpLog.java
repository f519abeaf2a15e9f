/*
 * Holds one help-view record that HelpAdapter writes to T_HELP_LOG: the user id, the help id and
 * the time as yyyy/MM/dd HH:mm:ss text.
 */
package com.hp.HPPOSManager;

public class HelpLog {

    int userId;
    int helpId;
    String date;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getHelpId() {
        return helpId;
    }

    public void setHelpId(int helpId) {
        this.helpId = helpId;
    }

    public String getDate() {
        return date;
    }


}
