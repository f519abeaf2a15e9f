package com.hp.HPPOSManager.Scheduling;

import com.google.android.material.chip.Chip;

import java.io.Serializable;

/**
 * Java serialization also writes the chip field, so a chip whose class is not Serializable makes
 * writing fail.
 */
public class ChipItem implements ir.mirrajabi.searchdialog.core.Searchable, Serializable {
    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param subRetailId the id of the sub-retail the chip belongs to
     */
    public void setSubRetailId(int subRetailId) {
        this.subRetailId = subRetailId;
    }

    /**
     * @param chip the chip to set
     */
    public void setChip(Chip chip) {
        this.chip = chip;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId= appointmentId;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the sub-retail id
     */
    public int getSubRetailId() {
        return subRetailId;
    }

    /**
     * @return the Chip
     */
    public Chip getChip() {
        return this.chip;
    }
    /**
     * @return the appointment id
     */
    public int getAppointmentId() {

        return this.appointmentId;
    }

    String code;
    String name;
    int subRetailId;
    boolean selected;
    int appointmentId;

    Chip chip;

    /**
     * toString and getTitle() both return name, so any list showing this item displays the name
     * alone. A null name shows as null.
     */
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.name;
    }
}
