/*
 * Holds one training material's ids, order, name, description, URL, creation date and a flag for
 * new material, all filled by setters. Its four static comparators keep no state, so any sort of a
 * material list can reuse them.
 */
package com.hp.HPPOSManager;

import java.util.Comparator;

/**
 * Training material record with static comparators for sorting by name or by creation date, in
 * either direction.
 */
public class TrainingMaterial {

    int id, order, materialTypeId;
    String name, creationDate, description, url;
    boolean someNew;

    /**
     * Compares names with String.compareTo, which is case-sensitive by character code, so "Zeta"
     * sorts before "alpha". A null name throws NullPointerException.
     */
    public static Comparator<TrainingMaterial> nameAscending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialA.getName().compareTo(materialB.getName());
        }
    };

    /**
     * Descending order swaps the arguments rather than negating the result.
     */
    public static Comparator<TrainingMaterial> nameDescending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialB.getName().compareTo(materialA.getName());
        }
    };

    /**
     * Creation dates are kept as the server sends them (yyyy-MM-ddTHH:mm:ss) and compare as text.
     */
    public static Comparator<TrainingMaterial> creationDateAscending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            // Text order matches time order only while every date has the same fixed-width form; a
            // null date throws NullPointerException.
            return materialA.getCreationDate().compareTo(materialB.getCreationDate());
        }
    };

    public static Comparator<TrainingMaterial> creationDateDescending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialB.getCreationDate().compareTo(materialA.getCreationDate());
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSomeNew(boolean someNew) {
        this.someNew = someNew;
    }

    public String getName() {
        return name;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Read by TrainingMaterialAdapter to decide whether the status marker is shown.
     */
    public boolean isSomeNew() {
        return someNew;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMaterialTypeId(int materialTypeId) {
        this.materialTypeId = materialTypeId;
    }


}
