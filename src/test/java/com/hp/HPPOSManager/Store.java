package com.hp.HPPOSManager;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The store visit that the sales and inventory screens are opened from, and the catalog rows that
 * the sync writes into the country database (same tables and columns as its SQL).
 */
final class Store
{
    /** ID_APPOINTMENT_ACTIVITY of the visit's sales or inventory tile, the store and its sub-retail. */
    static final String APPOINTMENT_ACTIVITY = "701";
    static final String POS = "POS-100";
    static final int SUBRETAIL = 5;

    /**
     * The intent ActivitiesActivity's tile 2 (sales) or 3 (inventory) starts, with the statics its
     * readIntentExtras leaves for the screens further on.
     */
    static Intent tile(Class<?> screen, String pos)
    {
        ActivitiesActivity.posCode = pos;
        ActivitiesActivity.idSubretail = SUBRETAIL;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("AppointmentID", APPOINTMENT_ACTIVITY);
        intent.putExtra("posCode", pos);
        intent.putExtra("idSubretail", SUBRETAIL);
        return intent;
    }

    static Intent tile(Class<?> screen)
    {
        return tile(screen, POS);
    }

    /** The intent SalesActivity starts for a tapped brand of the sales tile. */
    static Intent brandSales(String brandName, String brandId)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesProducts.class);
        intent.putExtra("brandName", brandName);
        intent.putExtra("brandID", brandId);
        intent.putExtra("AppointmentID", APPOINTMENT_ACTIVITY);
        intent.putExtra("posCode", POS);
        intent.putExtra("idSubretail", SUBRETAIL);
        return intent;
    }

    /** Runs SQL on the signed-in user's country database. */
    static void sql(String sql, Object... values)
    {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().execSQL(sql, values);
        helper.close();
    }

    /** Rows of a query on the country database, each row's columns joined by "|". */
    static List<String> rows(String query, String... values)
    {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try(Cursor cursor = database.rawQuery(query, values))
        {
            while(cursor.moveToNext())
            {
                StringBuilder row = new StringBuilder();
                for(int i = 0; i < cursor.getColumnCount(); i++)
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                rows.add(row.toString());
            }
        }
        helper.close();
        return rows;
    }

    /** As BrandStore writes get_brands. */
    static void brand(int id, String name, int order)
    {
        sql("INSERT INTO T_BRANDS (ID_BRAND, BRAND_NAME, [ORDER])VALUES (?,?,?)", String.valueOf(id), name, String.valueOf(order));
    }

    /** As BrandSubregionRepository writes getBrendsbySubregion. */
    static void brandInSubregion(int brand, int subregion)
    {
        sql("INSERT INTO T_BRANDS_BY_SUBREGION (ID_BRAND, ID_SUBREGION)VALUES (?,?)", String.valueOf(brand), String.valueOf(subregion));
    }

    /** As ProductSyncManager writes getDiffProducts. */
    static void product(String sku, String name, int brand)
    {
        sql("INSERT INTO T_PRODUCTS (SKU, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)VALUES (?,?,?,?,?)", sku, name, String.valueOf(brand), sku + "-M", "2024-01-01 00:00:00");
    }

    /** As SubRetailSync writes an active row of getDiffProductsBySubretail. */
    static void productOfSubretail(String sku, String name, int brand, int subretail)
    {
        sql("INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)VALUES (?,?,?,?,?,?,?)",
                sku, String.valueOf(subretail), "true", name, String.valueOf(brand), sku + "-M", "2024-01-01 00:00:00");
    }
}
