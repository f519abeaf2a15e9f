package com.hp.HPPOSManager;

/**
 * The flag is a boxed Boolean, so getEnabled returns null until setEnabled is called.
 */
public class NamedFlag {

    String name;
    Boolean enabled;
    String description;

    public String getName() {
        return name;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
