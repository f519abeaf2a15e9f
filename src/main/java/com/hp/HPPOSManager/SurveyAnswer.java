/*
 * Holds one survey answer as SurveyAnswerDao reads it from T_SURVEY_ANSWERS: survey, answer and
 * question ids, the answer text, its date string, a point-of-sale code and a user id. The empty
 * constructor leaves the ints at 0 and the strings null until the setters run. No method checks or
 * converts a value; each getter returns what its setter stored.
 */
package com.hp.HPPOSManager;

public class SurveyAnswer {
    int surveyId;
    int answerId;
    int questionId;
    String dateAnswered;
    String answer;
    String posCode;
    int userId;

    public SurveyAnswer(){
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public void setDateAnswered(String date) {
        this.dateAnswered = date;
    }

    public int getAnswerId() {
        return answerId;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getDateAnswered() {
        return dateAnswered;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getPosCode() {
        return posCode;
    }

    public int getUserId() {
        return userId;
    }
}
