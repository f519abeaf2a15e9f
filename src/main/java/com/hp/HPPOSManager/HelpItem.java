/*
 * Holds one help topic for HelpAdapter. title labels the row and must be non-null because
 * HelpAdapter trims it. A type from 1 to 6 picks the screen that opens, and any other value opens
 * nothing.
 */
package com.hp.HPPOSManager;

public class HelpItem {

    int helpId;
    int type;
    String title;
    String subtitle;
    String message;

    public int getHelpId() {
        return helpId;
    }

    public void setHelpId(int helpId) {
        this.helpId = helpId;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

}
