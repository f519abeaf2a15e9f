/*
 * Reads and clears the local T_VISUAL_INVENTORY_MATERIALS table, mapping each row to an
 * InventoryMaterialRecord. Both methods use the database passed to the constructor and neither one
 * opens or closes it, so the caller must provide an open database.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class InventoryMaterialDao {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public InventoryMaterialDao(DatabaseHelper dbHelper, SQLiteDatabase database) {
        this.dbHelper = dbHelper;
        this.database = database;
    }

    public List<InventoryMaterialRecord> loadInventoryMaterials() {

        List<InventoryMaterialRecord> records = new ArrayList<InventoryMaterialRecord>();
        Cursor cursor = null;
        try {
            // The order of columns in this SELECT fixes the indices used by the getInt and
            // getString calls below.
            cursor = database.rawQuery("SELECT ID_VISUAL_INVENTORY, ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, DATE_CREATED, ID_BRAND  " +
                    "FROM T_VISUAL_INVENTORY_MATERIALS ", null);

            while (cursor.moveToNext()) {

                InventoryMaterialRecord record = new InventoryMaterialRecord();
                record.setId(cursor.getInt(0));
                record.setTypeMaterialId(cursor.getInt(1));
                record.setQuantity(cursor.getInt(2));
                record.setCategoryId(cursor.getInt(3));
                record.setAppointmentActivityId(cursor.getInt(4));
                // DATE_CREATED is kept as the stored text and not parsed.
                record.setDateCreated(cursor.getString(5));
                record.setBrandId(cursor.getInt(6));
                records.add(record);
            }
        } catch (Exception e) {
            // On any failure the rows read so far are returned, and the finally block closes the
            // cursor on both paths.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public void deleteInventoryMaterials() {
        try {
            // Removes every row. A failure is printed and not passed on to the caller.
            database.execSQL("DELETE FROM T_VISUAL_INVENTORY_MATERIALS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
