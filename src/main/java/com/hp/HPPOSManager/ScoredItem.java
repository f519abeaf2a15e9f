package com.hp.HPPOSManager;

/**
 * Holds an id, a label and a float score, with no validation.
 */
public class ScoredItem {
    int id;
    String label;
    float score;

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

    public String getLabel() {
        return label;
    }

    public float getScore() {
        return score;
    }
}
