package com.hp.HPPOSManager;

/**
 * One product of the price list of PriceRegistrationProducts. Rows registered on the server are
 * saved; products only found in the local table are not, and carry "0" prices and 0 ids.
 * PriceListAdapter passes the prices, appId and saved on to PriceRegistrationEditProduct.
 */
public class PriceRegistrationItem {
    String sku;
    String productName;
    /**
     * Filled from the DATE of the registered row.
     */
    String catalogSku;
    /**
     * Filled from the COMMENT of the registered row.
     */
    String marketingName;
    /**
     * ID_APPOINTMENT_ACTIVITY of the registered row.
     */
    int appointmentId;
    /**
     * ID_PRICESHOPPING of the registered row.
     */
    int productId;
    /**
     * ID_PRICE_TYPE of the registered row.
     */
    int status;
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

    public void setCatalogSku(String catalogSku) {
        this.catalogSku = catalogSku;
    }

    public void setMarketingName(String marketingName) {
        this.marketingName = marketingName;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setStatus(int status) {
        this.status = status;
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
