package com.hp.HPPOSManager;

/**
 * One product of the price list of PriceRegistrationProducts. Rows registered on the server are
 * saved; products only found in the local table are not, and carry "0" prices and 0 ids.
 * PriceListAdapter passes the prices, appId and saved on to PriceRegistrationEditProduct.
 */
public class PriceRegistrationItem {
    String sku;
    String productName;
    String date;
    String comment;
    int appointmentActivityId;
    int priceShoppingId;
    int priceTypeId;
    /**
     * ID_APPOINTMENT of the registered row.
     */
    int appId;
    /**
     * Prices are decimal text with a dot, e.g. "1234.5": regular, promotional, promotion and
     * reference price.
     */
    String price;
    String priceP;
    String pricePR;
    String priceReference;
    boolean saved;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setAppointmentActivityId(int appointmentActivityId) {
        this.appointmentActivityId = appointmentActivityId;
    }

    public void setPriceShoppingId(int priceShoppingId) {
        this.priceShoppingId = priceShoppingId;
    }

    public void setPriceTypeId(int priceTypeId) {
        this.priceTypeId = priceTypeId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceP() {
        return priceP;
    }

    public void setPriceP(String priceP) {
        this.priceP = priceP;
    }

    public String getPricePR() {
        return pricePR;
    }

    public void setPricePR(String pricePR) {
        this.pricePR = pricePR;
    }

    public String getPriceReference() {
        return priceReference;
    }

    public void setPriceReference(String priceReference) {
        this.priceReference = priceReference;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
