/*
 * Mutable holder for one point-of-sale feedback line: name, quantity, comment and POS code, each
 * with a getter and setter. FeedbackPosAdapter shows the name and quantity.
 */
package com.hp.HPPOSManager;

public class FeedbackPosItem {
    String name;
    int quantity;
    String comment;
    String posCode;

    public FeedbackPosItem() {
    }

    public String getName() {
        return this.name;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public String getComment() {
        return this.comment;
    }

    public void setPosCode(String value) {
        this.posCode = value;
    }

    public String getPosCode() {
        return this.posCode;
    }
}
