package com.hp.HPPOSManager;

/**
 * One row of T_BRANDS_BY_SUBREGION: a brand offered in a subregion.
 */
public class BrandSubregion {
    int brandId;
    int subregionId;

    public BrandSubregion() {
    }

    public int getBrandId() {
        return this.brandId;
    }

    public void setBrandId(int value) {
        this.brandId = value;
    }

    public int getSubregionId() {
        return this.subregionId;
    }

    public void setSubregionId(int value) {
        this.subregionId = value;
    }
}
