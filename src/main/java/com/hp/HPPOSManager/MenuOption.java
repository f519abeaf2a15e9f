package com.hp.HPPOSManager;

/**
 * Holds a menu option's id, name and role type id; the setters store values without any check.
 */
public class MenuOption {

    int optionId;
    String optionName;
    int roleTypeId;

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

    public void setRoleTypeId(int roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

}
