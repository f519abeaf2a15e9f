package com.hp.HPPOSManager;

/**
 * Plain mutable holder with no checks. AgendaAdapter and AgendaFragment use it as an appointment;
 * ProductSyncManager uses it as a catalogue product (sku, marketingName, brandId, model,
 * modifiedDate as getDiffProducts returns them). latitude and longitude are boxed Double and stay
 * null until set; unboxing them before then throws NullPointerException. The int fields start at
 * 0, so an unset stateId, locked, subretailId or brandId reads as 0.
 */
public class ProductRecord {

    int appointmentId;
    String companyName;
    String pointOfSale;
    String posCode;
    String checkInTime;
    String checkOutTime;
    String assignedHourIn;
    String endDate;
    String assignedHourOut;
    Double latitude;
    Double longitude;
    String agendaStatus;
    int stateId;
    int locked;
    int subretailId;
    String startDate;
    String sku;
    String marketingName;
    int brandId;
    String model;
    String modifiedDate;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setSubretailId(int subretailId) {
        this.subretailId = subretailId;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAssignedHourIn(String assignedHourIn) {
        this.assignedHourIn = assignedHourIn;
    }

    public String getAssignedHourIn() {
        return assignedHourIn;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setAssignedHourOut(String assignedHourOut) {
        this.assignedHourOut = assignedHourOut;
    }

    public String getAssignedHourOut() {
        return assignedHourOut;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getPosCode() {
        return posCode;
    }

    public void setPointOfSale(String pointOfSale) {
        this.pointOfSale = pointOfSale;
    }

    public int getSubretailId() {
        return subretailId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPointOfSale() {
        return pointOfSale;
    }

    public void setAgendaStatus(String agendaStatus) {
        this.agendaStatus = agendaStatus;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    /**
     * May return null if setLatitude was never called.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getStateId() {
        return stateId;
    }

    public String getAgendaStatus() {
        return agendaStatus;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public int getLocked() {
        return locked;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getMarketingName() {
        return marketingName;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * As the server sends it, "yyyy-MM-ddTHH:mm:ss"; saveProducts stores it with a space instead
     * of the T.
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
