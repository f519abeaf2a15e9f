package com.hp.HPPOSManager;

/**
 * Brand, or visual-trade category, with a display name; categories also carry a season name and
 * season id. CompetitionBrandAdapter shows only the name.
 */
public class CompetitionBrand {

    int id;
    String name;
    String seasonName;
    int seasonId;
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

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setHasCoverage(boolean hasCoverage) {
        this.hasCoverage = hasCoverage;
    }
}
