/*
 * Plain data holder for a product SKU, its marketing name and a nullable Boolean enabled flag,
 * read and written through getters and setters that do no checks.
 */
package com.hp.HPPOSManager;

public class NamedFlag {

    String sku;
    Boolean enabled;
    String marketingName;

    public String getSku() {
        return sku;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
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

    public Boolean getEnabled() {
        return enabled;
    }
}
