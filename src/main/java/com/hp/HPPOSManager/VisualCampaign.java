package com.hp.HPPOSManager;

/**
 * Data holder for a campaign's id, code, label, description and value. The setters accept any
 * value without checks.
 */
public class VisualCampaign {
    int id;
    String code;
    String label;
    String description;
    String value;

    public String getValue() {
        return value;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getId(){
        return this.id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

}
