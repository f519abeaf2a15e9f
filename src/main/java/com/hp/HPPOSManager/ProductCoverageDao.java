/*
 * Reads and clears the T_PRODUCT_COVERAGE table through a database handle that the caller supplies
 * and keeps open.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductCoverageDao {

    DatabaseHelper helper;
    SQLiteDatabase db;

    public ProductCoverageDao(DatabaseHelper helper, SQLiteDatabase db) {
        this.helper = helper;
        this.db = db;
    }

    /**
     * Builds one ProductCoverage per row whose activity id is not null. If the query or a read
     * fails, the rows gathered so far are still returned, and the cursor is closed either way.
     */
    public List<ProductCoverage> getCoverages() {
        List<ProductCoverage> all = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ID_APPOINTMENT_ACTIVITY, ID_BRAND, ID_CATEGORY, DATE FROM T_PRODUCT_COVERAGE " + "WHERE  ID_APPOINTMENT_ACTIVITY IS NOT NULL", null);

            while (cursor.moveToNext()) {
                ProductCoverage pd = new ProductCoverage();

                pd.setAppointmentActivityId(cursor.getInt(0));
                pd.setBrandId(cursor.getInt(1));
                pd.setCategoryId(cursor.getInt(2));
                pd.setDate(cursor.getString(3));

                all.add(pd);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return all;
    }

    /**
     * Removes every row. Errors are only printed, so the caller gets no sign that the delete
     * failed.
     */
    public void deleteCoverages() {
        try {
            db.execSQL("DELETE FROM T_PRODUCT_COVERAGE");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
