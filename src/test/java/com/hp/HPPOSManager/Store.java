package com.hp.HPPOSManager;

import android.content.Intent;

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

    /** Rows of a query on the country database, each row's columns joined by "|". */
    static List<String> rows(String query, String... values)
    {
        List<String> rows = new ArrayList<>();
        for(List<String> row : LocalDb.rows(query, (Object[]) values))
            rows.add(String.join("|", row));
        return rows;
    }

    /** As BrandStore writes get_brands. */
    static void brand(int id, String name, int order)
    {
        LocalDb.exec(LocalDb.BRANDS, id, name, order);
    }

    /** As BrandSubregionRepository writes getBrendsbySubregion. */
    static void brandInSubregion(int brand, int subregion)
    {
        LocalDb.exec(LocalDb.BRANDS_BY_SUBREGION, brand, subregion);
    }

    /** As ProductSyncManager writes getDiffProducts. */
    static void product(String sku, String name, int brand)
    {
        LocalDb.exec("INSERT INTO T_PRODUCTS (SKU, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)VALUES (?,?,?,?,?)", sku, name, String.valueOf(brand), sku + "-M", "2024-01-01 00:00:00");
    }

    /** As SubRetailSync writes an active row of getDiffProductsBySubretail. */
    static void productOfSubretail(String sku, String name, int brand, int subretail)
    {
        LocalDb.exec(LocalDb.PRODUCTS_BY_SUBRETAIL, sku, subretail, "true", name, brand, sku + "-M", "2024-01-01 00:00:00");
    }
}
