package com.hp.HPPOSManager;

/**
 * Holds a menu option's id, name and sort order; the setters store values without any check.
 */
public class MenuOption {

    int optionId;
    String optionName;
    int sortOrder;

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
