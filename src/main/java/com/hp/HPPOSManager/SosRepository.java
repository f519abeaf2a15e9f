/*
 * Reads and clears the T_SOS table through a database handle the caller passes in. getSosRecords
 * returns only rows whose STATUS is "Completed", while deleteAll removes every row whatever its
 * status. Both print and swallow SQL errors.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SosRepository {
    SQLiteDatabase database;
    DatabaseHelper databaseHelper;

    public SosRepository(DatabaseHelper databaseHelper, SQLiteDatabase database) {
        this.databaseHelper = databaseHelper;
        this.database = database;
    }

    public List<SosRecord> getSosRecords() {
        List<SosRecord> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery("SELECT FACES, ID_APPOINTMENT_ACTIVITY, ID_SUBCATEGORY, ID_BRAND, [STATUS], " +
                    "DATE_START, DATE_END " +
                    " FROM T_SOS WHERE [STATUS] = ?", new String[]{"Completed"});

            // An empty result leaves the list empty, not null.
            while (cursor.moveToNext()) {
                SosRecord sos = new SosRecord();

                // Column indexes follow the SELECT order, so the two must change together.
                sos.setFaces(cursor.getInt(0));
                sos.setAppointmentActivityId(cursor.getInt(1));
                sos.setSubcategoryId(cursor.getInt(2));
                sos.setBrandId(cursor.getInt(3));
                sos.setStatus(cursor.getString(4));
                sos.setDateStart(cursor.getString(5));
                sos.setDateEnd(cursor.getString(6));

                list.add(sos);
            }
        } catch (Exception e) {
            // On an error the rows read so far are still returned, and the finally block closes
            // the cursor either way.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public void deleteAll() {
        try {
            database.execSQL("DELETE FROM T_SOS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
