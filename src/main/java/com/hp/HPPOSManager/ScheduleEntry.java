package com.hp.HPPOSManager;

/**
 * Plain holder for one schedule entry. The constructor sets nothing, so the fields stay null or 0
 * until set.
 */
public class ScheduleEntry {
    String name;
    String label;
    int code;
    int level;
    int count;
    public ScheduleEntry(){
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name){
        this.name = name;
    }

    public int getCount(){
        return count;
    }

    public void setCount(int count){
        this.count = count;
    }
    public String getName(){
        return name;
    }
    public void setLabel(String label){
        this.label = label;
    }

    public void setLevel(int level){
        this.level = level;
    }
    public String getLabel(){
        return label;
    }
    public int getLevel(){
        return level;
    }
}
