package com.hp.HPPOSManager;

/**
 * Data holder for a campaign's id, name, start date, end date and url. The setters accept any
 * value without checks.
 */
public class VisualCampaign {
    int id;
    String name;
    String startDate;
    String endDate;
    String url;

    public String getUrl() {
        return url;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId(){
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

}
