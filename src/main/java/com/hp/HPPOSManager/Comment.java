package com.hp.HPPOSManager;

/**
 * One row of T_CHECK_COMMENTS_BY_SUBREGION: the comment's id (ID_LOV), type, label text and
 * subregion. Values are stored as given, with no checks.
 */
public class Comment {
    int id;
    String type;
    String labelText;
    int subregionId;

    public Comment() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public void setLabelText(String value) {
        this.labelText = value;
    }

    public int getSubregionId() {
        return this.subregionId;
    }

    public void setSubregionId(int value) {
        this.subregionId = value;
    }
}
