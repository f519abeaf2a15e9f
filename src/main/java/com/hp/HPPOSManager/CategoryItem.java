package com.hp.HPPOSManager;

/**
 * Pairs a name with a numeric id. The name is null until set.
 */
public class CategoryItem {

    String name;
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

}
