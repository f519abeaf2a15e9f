package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's country database on the phone: puts catalog rows in as the sync helpers'
 * SQL writes them (every value bound as text) and reads back what the screens stored.
 */
final class LocalDb
{
    static final String BRANDS = "INSERT INTO T_BRANDS (ID_BRAND, BRAND_NAME, [ORDER])VALUES (?,?,?)";
    static final String BRANDS_BY_SUBREGION = "INSERT INTO T_BRANDS_BY_SUBREGION (ID_BRAND, ID_SUBREGION)VALUES (?,?)";
    static final String PRODUCTS_BY_SUBRETAIL = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)VALUES (?,?,?,?,?,?,?)";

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
