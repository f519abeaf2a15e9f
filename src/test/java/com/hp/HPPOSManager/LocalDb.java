package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's country database on the phone: puts in the rows of a screen's earlier work
 * as its SQL writes them (every value bound as text) and reads back what the screens stored.
 */
final class LocalDb
{
    private static SQLiteDatabase open()
    {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void exec(String sql, Object... values)
    {
        String[] text = new String[values.length];
        for(int i = 0; i < values.length; i++)
            text[i] = String.valueOf(values[i]);
        open().execSQL(sql, text);
    }

    /** Every row of the query, each column as text (null stays null). */
    static List<List<String>> rows(String sql, Object... values)
    {
        String[] text = new String[values.length];
        for(int i = 0; i < values.length; i++)
            text[i] = String.valueOf(values[i]);
        List<List<String>> rows = new ArrayList<>();
        try(Cursor cursor = open().rawQuery(sql, text))
        {
            while(cursor.moveToNext())
            {
                List<String> row = new ArrayList<>();
                for(int i = 0; i < cursor.getColumnCount(); i++)
                    row.add(cursor.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }
}
