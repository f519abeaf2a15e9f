package com.hp.HPPOSManager;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The store visit that the sales and inventory screens are opened from; its catalog rows are the
 * ones the sync brings from the stand-in (sub-retail 10 for the adviser, 20 in Brazil).
 */
final class Store
{
    /** ID_APPOINTMENT_ACTIVITY of the visit's sales or inventory tile, the store and its sub-retail. */
    static final String APPOINTMENT_ACTIVITY = "701";
    static final String POS = "POS-100";
    static final int SUBRETAIL = 10;

    /**
     * The intent ActivitiesActivity's tile 2 (sales) or 3 (inventory) starts, with the statics its
     * readIntentExtras leaves for the screens further on.
     */
    static Intent tile(Class<?> screen, String pos, int subretail)
    {
        ActivitiesActivity.posCode = pos;
        ActivitiesActivity.idSubretail = subretail;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("AppointmentID", APPOINTMENT_ACTIVITY);
        intent.putExtra("posCode", pos);
        intent.putExtra("idSubretail", subretail);
        return intent;
    }

    static Intent tile(Class<?> screen)
    {
        return tile(screen, POS, SUBRETAIL);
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
}
