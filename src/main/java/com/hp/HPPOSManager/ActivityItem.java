/*
 * Holds one survey question's id, title, type, option text, order values, survey id and mandatory
 * flags. The fields are filled through setters and read through getters; order and surveyId have
 * no getter, so they can only be read as package fields.
 */
package com.hp.HPPOSManager;

/**
 * Plain holder for one survey question row; unset fields stay 0, false or null.
 */
public class ActivityItem {
    int id;
    String optionString;
    boolean mandatory;
    boolean photoMandatory;
    int order;
    String title;
    String questionType;
    int questionOrder;
    int surveyId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed into the primitive field.
     */
    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhotoMandatory(boolean photoMandatory) {
        this.photoMandatory = photoMandatory;
    }

    public int getQuestionOrder()
    {
        return questionOrder;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setQuestionOrder(int questionOrder) {
        this.questionOrder = questionOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setOptionString(String optionString) {
        this.optionString = optionString;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getOptionString() {
        return optionString;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isPhotoMandatory() {
        return photoMandatory;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }
}
