package com.hp.HPPOSManager;

/**
 * A product attached to a visual execution. loadProducts sets only the execution id and SKU, so
 * model, name and enabled keep their defaults (null, null, false).
 */
public class VisualExecutionProduct {
    int idVisualExecution;
    String sku;
    String model;
    String name;
    boolean enabled;

    public String getSku() {
        return this.sku;
    }

    public void setIdVisualExecution(int idVisualExecution) {
        this.idVisualExecution = idVisualExecution;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getIdVisualExecution() {
        return idVisualExecution;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
