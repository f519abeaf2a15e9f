/*
 * Holds a single message string value, which is null until set.
 */
package com.hp.HPPOSManager;

public class MessageValue {

    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
