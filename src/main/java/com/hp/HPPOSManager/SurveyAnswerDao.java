/*
 * Reads and empties the T_SURVEY_ANSWERS table through the SQLiteDatabase it is given, which it
 * uses but never opens or closes. getSurveyAnswers maps each row to a SurveyAnswer, and
 * deleteSurveyAnswers removes every row.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SurveyAnswerDao {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public SurveyAnswerDao(DatabaseHelper dbHelper, SQLiteDatabase database){
        this.dbHelper =  dbHelper;
        this.database = database;
    }

    /**
     * Returns a fresh list that can be partial: an error during the read is logged and the rows
     * read so far are kept, while no rows or a failed query give an empty list.
     */
    public List<SurveyAnswer> getSurveyAnswers(){
        List<SurveyAnswer> surveyAnswers = new ArrayList<SurveyAnswer>();
        Cursor cursor = null;
        try{

            String sql = "SELECT A.ID_SURVEY, A.ID_ANSWER, A.QUESTION_ID, A.DATE_ANSWERED, A.ANSWER, A.POS_CODE, A.ID_USER" +
                        " FROM T_SURVEY_ANSWERS as A ";

            cursor = database.rawQuery(sql, null);
            // Columns are read by position, so the setters must follow the SELECT order, from 0
            // for the survey id to 6 for the user id.
            while(cursor.moveToNext()){
                SurveyAnswer surveyAnswer = new SurveyAnswer();
                surveyAnswer.setSurveyId(cursor.getInt(0));
                surveyAnswer.setAnswerId(cursor.getInt(1));
                surveyAnswer.setQuestionId(cursor.getInt(2));
                surveyAnswer.setDateAnswered(cursor.getString(3));
                surveyAnswer.setAnswer(cursor.getString(4));
                surveyAnswer.setPosCode(cursor.getString(5));
                surveyAnswer.setUserId(cursor.getInt(6));
                surveyAnswers.add(surveyAnswer);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // The cursor is closed on both success and failure.
            if(cursor != null) cursor.close();
        }

        return surveyAnswers;
    }

    /**
     * Deletes with no condition; an error is logged and not reported to the caller.
     */
    public void deleteSurveyAnswers(){
        try{
            String sql = "DELETE FROM T_SURVEY_ANSWERS";
            database.execSQL(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
