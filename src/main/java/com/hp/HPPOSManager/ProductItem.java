package com.hp.HPPOSManager;

/**
 * Only name and code have getters. Id, description, comment and count are read through the
 * package-private fields.
 */
public class ProductItem {
    int id;
    String name;
    String code;
    String description;
    String comment;
    int count;

    public ProductItem() {
    }

    public String getName() {
        return this.name;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getCode() {
        return this.code;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setComment(String value) {
        this.comment = value;
    }
}
