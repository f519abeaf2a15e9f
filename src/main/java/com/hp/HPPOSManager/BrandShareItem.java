/*
 * Holds one brand for a row of ShareOfShellAdapter2: an id that has only a setter, a brand id, and
 * the name the adapter shows as the row label.
 */
package com.hp.HPPOSManager;

public class BrandShareItem {
    int id;
    int brandId;
    String brandName;

    public void setId(int id) {
        this.id = id;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }

}
