package com.hp.HPPOSManager;

/**
 * Plain mutable holder with no checks. AgendaAdapter and AgendaFragment use it as an appointment;
 * ProductSyncManager uses it as a catalogue product (sku, marketingName, brandId, model,
 * modifiedDate as getDiffProducts returns them). price and cost are boxed Double and stay null
 * until set; unboxing them before then throws NullPointerException. The int fields start at 0, so
 * an unset quantity, total, count or brandId reads as 0.
 */
public class ProductRecord {

    int number;
    String remark;
    String caption;
    String note;
    String status;
    String comment;
    String title;
    String detail;
    String summary;
    Double price;
    Double cost;
    String region;
    int quantity;
    int total;
    int count;
    String label;
    String sku;
    String marketingName;
    int brandId;
    String model;
    String modifiedDate;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getCount() {
        return count;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCaption() {
        return caption;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRemark() {
        return remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * May return null if setPrice was never called.
     */
    public Double getPrice() {
        return price;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Double getCost() {
        return cost;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRegion() {
        return region;
    }

    public String getStatus() {
        return status;
    }

    public String getComment() {
        return comment;
    }

    public int getTotal() {
        return total;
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
