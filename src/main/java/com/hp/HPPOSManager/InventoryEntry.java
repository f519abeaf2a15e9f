/*
 * Holder for one inventory line with counts, product identifiers and state flags. Every field has
 * a setter and none has a getter, so any value is read through the package-private fields. Setters
 * store values as given, with no checks and no links between fields.
 */
package com.hp.HPPOSManager;

public class InventoryEntry {
    int id;
    String name;
    int quantity;
    int amount;
    int price;
    String code;
    boolean enabled;
    int status;
    boolean done;
    /**
     * total is stored as set; nothing here derives it from quantity, amount or price.
     */
    int total;
    String description;
    String sku;
    String marketingName;
    String posCode;
    int appointmentId;
    int inventoryType;
    /**
     * Three more counts beside quantity and amount, each set on its own.
     */
    int bodQuantity;
    int exhibitionQuantity;
    int doaQuantity;
    /**
     * fromServer, edited, added and checked are independent flags, each false on a new entry until
     * set.
     */
    boolean fromServer;
    boolean edited;
    boolean added;
    boolean checked;

    /**
     * A new entry starts with zero numbers, null strings and false flags.
     */
    public InventoryEntry() {
    }

    public void setAmount(int value) {
        this.amount = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDone(boolean value) {
        this.done = value;
    }

    public void setPrice(int value) {
        this.price = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setSku(String value) {
        this.sku = value;
    }

    public void setMarketingName(String value) {
        this.marketingName = value;
    }

    public void setPosCode(String value) {
        this.posCode = value;
    }

    public void setAppointmentId(int value) {
        this.appointmentId = value;
    }

    public void setInventoryType(int value) {
        this.inventoryType = value;
    }

    public void setBodQuantity(int value) {
        this.bodQuantity = value;
    }

    public void setExhibitionQuantity(int value) {
        this.exhibitionQuantity = value;
    }

    public void setDoaQuantity(int value) {
        this.doaQuantity = value;
    }

    public void setFromServer(boolean value) {
        this.fromServer = value;
    }

    public void setEdited(boolean value) {
        this.edited = value;
    }

    public void setAdded(boolean value) {
        this.added = value;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }
}
