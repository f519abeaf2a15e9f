package com.hp.HPPOSManager;

/**
 * Mutable record holder. Fields stay 0, null or false until their setters are called.
 */
public class RecordData {
    int id, count, typeId;
    String code, name, note, label;
    boolean enabled;

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCode() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getNote() {
        return note;
    }
}
