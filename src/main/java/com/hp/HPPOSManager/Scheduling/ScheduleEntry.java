package com.hp.HPPOSManager.Scheduling;

import java.io.Serializable;

/**
 * Holds one entry's contact and scheduling fields. Because it is Serializable, every field is
 * written along with it, so field types must stay serializable.
 */
public class ScheduleEntry implements ir.mirrajabi.searchdialog.core.Searchable, Serializable {
    private int id;
    private String title;
    private int priority;
    private String startDate;
    private String firstName;
    private String lastName;
    private String address;
    private String phone;
    private String email;
    private boolean selected;
    private boolean confirmed;
    private int level;
    private String note;
    private String extra;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitleText() {
        return title;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public int getPriority() {
        return priority;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEmail() {
        return email;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public int getLevel() {
        return level;
    }

    public String getExtra() {
        return extra;
    }

    public String getCode() {
        return code;
    }

    /**
     * Joins firstName and lastName with one space, so first "A" and last "B" give "A B". A null
     * part prints as the text null.
     */
    @Override
    public String getTitle() {
        return firstName + " " + lastName;
    }
}
