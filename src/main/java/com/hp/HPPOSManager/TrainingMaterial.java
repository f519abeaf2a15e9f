package com.hp.HPPOSManager;

import java.util.Comparator;

/**
 * Training material record with static comparators for sorting by name or by code, in either
 * direction.
 */
public class TrainingMaterial {

    int id, order, materialTypeId;
    String name, code, description, url;
    boolean active;

    /**
     * String.compareTo is case-sensitive and compares UTF-16 values, so uppercase sorts before
     * lowercase. A null name throws NullPointerException.
     */
    public static Comparator<TrainingMaterial> nameAscending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialA.getName().compareTo(materialB.getName());
        }
    };

    /**
     * The descending order swaps the arguments rather than negating the result.
     */
    public static Comparator<TrainingMaterial> nameDescending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialB.getName().compareTo(materialA.getName());
        }
    };

    /**
     * Codes hold the material's date as the server sends it (yyyy-MM-ddTHH:mm:ss) and compare as text.
     */
    public static Comparator<TrainingMaterial> codeAscending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialA.getCode().compareTo(materialB.getCode());
        }
    };

    public static Comparator<TrainingMaterial> codeDescending = new Comparator<TrainingMaterial>() {
        @Override
        public int compare(TrainingMaterial materialA, TrainingMaterial materialB)
        {
            return materialB.getCode().compareTo(materialA.getCode());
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

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return active;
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
