package com.hp.HPPOSManager;

/**
 * Named item with a remark, sort order and count. getCount returns the stored field and has
 * nothing to do with an adapter's getCount.
 */
public class TradeItem {

    int id;
    String name;
    String remark;
    int sortOrder;
    int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getRemark() {
        return remark;
    }
}
