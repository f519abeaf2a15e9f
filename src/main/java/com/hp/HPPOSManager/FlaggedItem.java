/*
 * Holds an id, a title and an enabled flag, which start as 0, null and false.
 */
package com.hp.HPPOSManager;

public class FlaggedItem {
    int id;
    String title;
    boolean enabled;

    public FlaggedItem(){
    }

    public int getId(){
        return this.id;
    }
    public String getTitle(){
        return this.title;
    }
    public boolean isEnabled(){
        return this.enabled;
    }

}
