package com.hp.HPPOSManager;

/**
 * Holds one MODIFIED_DATE as read from the database ("yyyy-MM-dd HH:mm:ss"), or null when the
 * table had no rows.
 */
public class ModifiedDateRecord {

    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
