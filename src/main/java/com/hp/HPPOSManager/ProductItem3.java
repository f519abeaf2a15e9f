package com.hp.HPPOSManager;

/**
 * Row model for ProductListAdapter; addable decides whether the row's add button shows. model has
 * no getter.
 */
public class ProductItem3
{
    String  model;
    String  marketingName;
    String  sku;
    boolean addable;

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setMarketingName(String marketingName)
    {
        this.marketingName = marketingName;
    }

    public String getMarketingName()
    {
        return marketingName;
    }

    public String getSku() {
        return sku;
    }

    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    public boolean isAddable() {
        return addable;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
