package com.hp.HPPOSManager;

/**
 * Plain data holder. quantity has only a setter, but its package-private field can be read from
 * this package.
 */
public class ScoreEntry {

    int id;
    int rank;
    int quantity;
    float score;
    String label;

    public int getId() {
        return id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRank() {
        return rank;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getScore() {
        return score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getLabel() {
        return label;
    }
}
