package com.hp.HPPOSManager;

/**
 * Survey row data. The date is kept as a string in the yyyy-MM-dd'T'HH:mm form that SurveyAdapter
 * parses.
 */
public class SurveyItem {
    int id, answerCount;
    String name, date, description, startDate;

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

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDate() {
        return date;
    }
}
