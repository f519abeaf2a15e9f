package com.hp.HPPOSManager;

/**
 * Data holder for an id, name, quantity and comment. Values are stored as given, with no checks.
 */
public class Comment {
    int id;
    String name;
    int quantity;
    String comment;

    public Comment() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getComment() {
        return this.comment;
    }
}
