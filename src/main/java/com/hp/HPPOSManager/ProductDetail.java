package com.hp.HPPOSManager;

/**
 * Holds one product's catalog and stock data. Setters store any value: nothing checks stockCount
 * against minStock, requires strings to be non-null, or limits status to particular codes.
 */
public class ProductDetail {

    int rowId;
    int categoryId;
    int stockCount;
    int minStock;
    String description;
    String brand;
    String unitName;
    String imageUrl;
    int status;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getRowId() {
        return rowId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand() {
        return brand;
    }

    public void setMinStock(int minStock) {
        this.minStock = minStock;
    }

    public int getStockCount() {
        return stockCount;
    }

    public int getMinStock() {
        return minStock;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
