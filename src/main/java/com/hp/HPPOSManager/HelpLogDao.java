package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HelpLogDao {

    DatabaseHelper dbHelper;
    SQLiteDatabase db;

    public HelpLogDao(DatabaseHelper helper, SQLiteDatabase database) {
        dbHelper = helper;
        db = database;
    }

    /**
     * Returns every logged row in the order the query yields them; on an error, null, so the sync
     * leaves the table out and does not clear it.
     */
    public List<HelpLog> getHelpLogs() {
        List<HelpLog> logs = new ArrayList<HelpLog>();
        try {
            String query = "SELECT L.ID_USER, L.ID_HELP, L.DATE FROM T_HELP_LOG as L ";
            Cursor c = db.rawQuery(query, null);
            try {
                while (c.moveToNext()) {
                    HelpLog helpLog = new HelpLog();

                    // Column indexes follow the SELECT order: user, help id, date.
                    helpLog.setUserId(c.getInt(0));
                    helpLog.setHelpId(c.getInt(1));
                    helpLog.setDate(c.getString(2));

                    logs.add(helpLog);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logs = null;
        }

        return logs;
    }

    /**
     * Deletes every row in T_HELP_LOG; errors are printed, not rethrown.
     */
    public void clearHelpLogs() {
        try {
            db.execSQL("DELETE FROM T_HELP_LOG");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
