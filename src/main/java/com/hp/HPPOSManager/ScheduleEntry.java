package com.hp.HPPOSManager;

/**
 * Plain holder for one survey image-question row (T_SURVEY_IMAGE_QUESTION). The constructor sets
 * nothing, so the fields stay null or 0 until set.
 */
public class ScheduleEntry {
    String dateUpdated;
    String imageUrl;
    int surveyId;
    int userId;
    int questionId;
    public ScheduleEntry(){
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public void setDateUpdated(String dateUpdated){
        this.dateUpdated = dateUpdated;
    }

    public int getQuestionId(){
        return questionId;
    }

    public void setQuestionId(int questionId){
        this.questionId = questionId;
    }
    public String getDateUpdated(){
        return dateUpdated;
    }
    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }
    public String getImageUrl(){
        return imageUrl;
    }
    public int getUserId(){
        return userId;
    }
}
