/*
 * Manages the table of survey question images through a database handle given at construction.
 * loadSurveyImages lists every row. The update and single-row delete match a row by survey id,
 * question id and current image path, so they touch only a row still holding that exact path.
 * clearSurveyImages empties the table. Each method prints and swallows its exceptions.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SurveyImageDao
{
    DatabaseHelper helper;
    SQLiteDatabase db;

    public SurveyImageDao(DatabaseHelper databaseHelper, SQLiteDatabase database)
    {
        helper = databaseHelper;
        db = database;
    }

    public List<ScheduleEntry> loadSurveyImages()
    {
        List<ScheduleEntry> scheduleEntry = new ArrayList<ScheduleEntry>();
        Cursor cursor = null;

        try
        {
            // With no WHERE clause, every stored image row is returned, whether its IMG_URL is
            // still a local path or already an uploaded address.
            cursor = db.rawQuery("SELECT " +
                                 "IQ.ID_SURVEY, " +
                                 "IQ.QUESTION_ID, " +
                                 "IQ.IMG_URL, " +
                                 "IQ.DATE_UPDATE, " +
                                 "IQ.ID_USER FROM T_SURVEY_IMAGE_QUESTION as IQ ", null);

            while (cursor.moveToNext())
            {
                ScheduleEntry entry = new ScheduleEntry();
                entry.setSurveyId(cursor.getInt(0)); // ID_SURVEY
                entry.setQuestionId(cursor.getInt(1)); // QUESTION_ID
                entry.setImageUrl(cursor.getString(2)); // IMG_URL
                entry.setDateUpdated(cursor.getString(3)); // DATE UPDATE
                entry.setUserId(cursor.getInt(4)); // ID_USER
                scheduleEntry.add(entry);
            }
        }
        catch (Exception ex)
        {
            // Rows added before a failure are still returned.
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return scheduleEntry;
    }

    /**
     * Replaces an image's local file path with the address it was uploaded to, so a later sync
     * does not upload it again. A failure is only printed.
     */
    public void updateImageUrl(int surveyId, int questionId, String path, String url)
    {
        try
        {
            // Because the row is matched on IMG_URL = path, a second call with the same path finds
            // no row once the URL has replaced that path.
            db.execSQL("UPDATE T_SURVEY_IMAGE_QUESTION SET IMG_URL = ? WHERE ID_SURVEY = ? AND QUESTION_ID = ? AND IMG_URL = ?",
                       new Object[]{url, String.valueOf(surveyId), String.valueOf(questionId), path});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Removes one image row, for an image whose file no longer exists. A failure is only printed.
     */
    public void deleteSurveyImage(int surveyId, int questionId, String path)
    {
        try
        {
            db.execSQL("DELETE FROM T_SURVEY_IMAGE_QUESTION WHERE ID_SURVEY = ? AND QUESTION_ID = ? AND IMG_URL = ?",
                       new Object[]{String.valueOf(surveyId), String.valueOf(questionId), path});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every row in the table, with no condition.
     */
    public void clearSurveyImages()
    {
        try
        {
            db.execSQL("DELETE FROM T_SURVEY_IMAGE_QUESTION");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
