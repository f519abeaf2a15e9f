package com.hp.HPPOSManager;

/**
 * Holds a min and max pair; nothing checks that min is at most max.
 */
public class BrandSubregion {
    int min;
    int max;

    public BrandSubregion() {
    }

    public int getMin() {
        return this.min;
    }

    public void setMin(int value) {
        this.min = value;
    }

    public int getMax() {
        return this.max;
    }

    public void setMax(int value) {
        this.max = value;
    }
}
