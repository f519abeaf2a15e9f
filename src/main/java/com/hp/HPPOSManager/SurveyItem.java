/*
 * Holds one survey's id, name, description, date strings and answer count as set by the caller.
 * SurveyAdapter reads the id to count local answers and adds answerCount to that count.
 */
package com.hp.HPPOSManager;

/**
 * Survey row data. The end date is kept as a string in the yyyy-MM-dd'T'HH:mm form that
 * SurveyAdapter parses.
 */
public class SurveyItem {
    /**
     * answerCount is added to the locally counted answers, not replaced by them.
     */
    int id, answerCount;
    String name, endDate, description, startDate;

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

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
