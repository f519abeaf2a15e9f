/*
 * Plain holder for one adviser: id, name, quantity, code, role and a selected flag kept as an int.
 * Every field has a setter, and only id, quantity and selected have getters.
 */
package com.hp.HPPOSManager;

/**
 * Data holder. Name, code and role have no getters and are reached only through the
 * package-private fields.
 */
public class Adviser {
    int id;
    String name;
    int quantity;
    String code;
    String role;
    int selected;

    public Adviser() {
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

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Writes the role field, so the setter name and the field name differ.
     */
    public void setRoleName(String value) {
        this.role = value;
    }

    public int getSelected() {
        return this.selected;
    }

    public void setSelected(int value) {
        this.selected = value;
    }
}
