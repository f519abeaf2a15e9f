/*
 * Holds one row of T_VISUAL_EXECUTIONS as VisualExecutionDao.loadExecutions reads it, with one
 * field per selected column and only getters and setters, no logic.
 */
package com.hp.HPPOSManager;

public class VisualExecution {
    /**
     * Key that the child tables' ID_VISUAL_EXECUTION columns join on in VisualExecutionDao.
     */
    int idMaterialVisualTrade;
    int idCampaign;
    int idTypeCampaign;
    int idBrand;
    int idPartner;
    int idSeason;
    /**
     * Filled only from rows whose ID_ACTIVITY_APPOINTMENT is not null, since loadExecutions
     * filters out the others.
     */
    int idActivityAppointment;
    /**
     * Dates stay the strings stored in the table; nothing here parses or checks them.
     */
    String dateCreated;
    String dateModified;
    int quantity;
    String comments;
    String details;
    String storeInStoreSize;
    String pointOfSale;
    /**
     * Boxed, so it is null until set; loadExecutions always sets it, true when the stored
     * REQUIRES_CHANGE is above 0.
     */
    Boolean requiresChange;

    public int getIdMaterialVisualTrade() {
        return idMaterialVisualTrade;
    }

    public void setIdMaterialVisualTrade(int idMaterialVisualTrade) {
        this.idMaterialVisualTrade = idMaterialVisualTrade;
    }

    public void setRequiresChange(Boolean requiresChange) {
        this.requiresChange = requiresChange;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getIdCampaign() {
        return idCampaign;
    }

    public void setIdCampaign(int idCampaign) {
        this.idCampaign = idCampaign;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public int getIdTypeCampaign() {
        return idTypeCampaign;
    }

    public void setIdTypeCampaign(int idTypeCampaign) {
        this.idTypeCampaign = idTypeCampaign;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getIdBrand() {
        return idBrand;
    }

    public void setIdBrand(int idBrand) {
        this.idBrand = idBrand;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getIdPartner() {
        return idPartner;
    }

    public void setIdPartner(int idPartner) {
        this.idPartner = idPartner;
    }

    public void setStoreInStoreSize(String storeInStoreSize) {
        this.storeInStoreSize = storeInStoreSize;
    }

    public int getIdSeason() {
        return idSeason;
    }

    public void setIdSeason(int idSeason) {
        this.idSeason = idSeason;
    }

    public void setPointOfSale(String pointOfSale) {
        this.pointOfSale = pointOfSale;
    }

    public int getIdActivityAppointment() {
        return idActivityAppointment;
    }

    public void setIdActivityAppointment(int idActivityAppointment) {
        this.idActivityAppointment = idActivityAppointment;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDateModified() {
        return dateModified;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getComments() {
        return comments;
    }

    public String getDetails() {
        return details;
    }

    public String getStoreInStoreSize() {
        return storeInStoreSize;
    }

    public Boolean getRequiresChange() {
        return requiresChange;
    }

    public String getPointOfSale() {
        return pointOfSale;
    }
}
