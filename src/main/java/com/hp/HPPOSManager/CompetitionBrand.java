package com.hp.HPPOSManager;

/**
 * Brand with a display name, description and sequence. CompetitionBrandAdapter shows only the
 * name.
 */
public class CompetitionBrand {

    int id;
    String name;
    String description;
    int sequence;
    boolean hasCoverage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public void setHasCoverage(boolean hasCoverage) {
        this.hasCoverage = hasCoverage;
    }
}
