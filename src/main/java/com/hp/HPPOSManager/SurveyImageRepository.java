/*
 * Reads and clears the T_COMPETITION table through the SQLiteDatabase passed in, mapping rows to
 * ScoreEntry objects.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SurveyImageRepository {

    DatabaseHelper dbHelper;
    SQLiteDatabase db;

    public SurveyImageRepository(DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.dbHelper = dbHelper;
        this.db = db;
    }

    public List<ScoreEntry> getCompetitions() {
        // Only rows with an ID_APPOINTMENT_ACTIVITY are returned, and the column order here fixes
        // the indexes 0 to 4 read below.
        String selectCommand = "SELECT ID_APPOINTMENT_ACTIVITY, ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY, DATE FROM T_COMPETITION WHERE  ID_APPOINTMENT_ACTIVITY IS NOT NULL";
        List<ScoreEntry> competitions = new ArrayList<>();
        Cursor cursor = null;
        try {
            //Run the query
            cursor = db.rawQuery(selectCommand, null);
            //Iterate query result data.
            while (cursor.moveToNext()) {
                ScoreEntry competition = new ScoreEntry();
                competition.setAppointmentActivityId(cursor.getInt(0));
                competition.setBrandId(cursor.getInt(1));
                competition.setRegistrationTypeId(cursor.getInt(2));
                // QUANTITY is read as a float, so fractional quantities such as 2.5 are kept.
                competition.setQuantity(cursor.getFloat(3));
                competition.setDate(cursor.getString(4));
                competitions.add(competition);
            }
        } catch (Exception e) {
            // A query error is printed, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the loop ends normally or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        //Return the list of competitions.
        return competitions;
    }

    public void deleteAll() {
        // Removes every row, with or without an appointment activity. An error is printed and
        // swallowed.
        String command = "DELETE FROM T_COMPETITION";
        try {
            //Execute sql command
            db.execSQL(command);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
