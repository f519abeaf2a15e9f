package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SurveyImageDao extends androidx.appcompat.app.AppCompatActivity
{
    DatabaseHelper helper;
    SQLiteDatabase db;

    public SurveyImageDao(DatabaseHelper databaseHelper, SQLiteDatabase database)
    {
        helper = databaseHelper;
        db = database;
    }

    /**
     * Returns every row of T_SURVEY_IMAGE_QUESTION as a ScheduleEntry. If the query throws, the
     * trace is printed and the rows read so far are returned, so an empty list can mean failure as
     * well as no rows.
     */
    public List<ScheduleEntry> loadSurveyImages()
    {
        List<ScheduleEntry> scheduleEntry = new ArrayList<ScheduleEntry>();
        Cursor cursor;

        try
        {
            cursor = db.rawQuery("SELECT " +
                                 "IQ.ID_SURVEY, " +
                                 "IQ.QUESTION_ID, " +
                                 "IQ.IMG_URL, " +
                                 "IQ.DATE_UPDATE, " +
                                 "IQ.ID_USER FROM T_SURVEY_IMAGE_QUESTION as IQ ", null);

            while (cursor.moveToNext())
            {
                ScheduleEntry entry = new ScheduleEntry();
                entry.setCode(cursor.getInt(0)); // ID_SURVEY
                entry.setCount(cursor.getInt(1)); // QUESTION_ID
                entry.setLabel(cursor.getString(2)); // IMG_URL
                entry.setName(cursor.getString(3)); // DATE UPDATE
                entry.setLevel(cursor.getInt(4)); // ID_USER
                scheduleEntry.add(entry);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return scheduleEntry;
    }

    /**
     * Removes every survey image row; a failure is only printed.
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
