package com.hp.HPPOSManager;

/**
 * Pairs a sub-retail's actual date with its numeric id. The date is null until set.
 */
public class CategoryItem {

    String actualDate;
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActualDate(String actualDate){
        this.actualDate = actualDate;
    }

    public String getActualDate(){
        return actualDate;
    }

}
