/*
 * Checks the detail screen of one sale. A sale row and its detail lines are written to the local
 * database, SalesProducts for HP lists the sale, and a tap on it starts SalesDetailed, which is
 * built from the recorded intent. Each shown line is read back as name, SKU and quantity, so the
 * assertions also fix how the screen formats them.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A sale's line items, opened from its row in SalesProducts. */
@RunWith(RobolectricTestRunner.class)
public class SalesDetailedTest
{
    @Before
    public void startBackend() throws Exception
    {
        Backend.get();
    }

    /**
     * Joins the three text views of a fresh row. As the expected strings show, the product name
     * view already ends with a colon and a space.
     */
    private static String line(ListView list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.product_name)).getText() + "[" + ((TextView) row.findViewById(R.id.product_sku)).getText() + "] "
                + ((TextView) row.findViewById(R.id.sales_quantity)).getText();
    }

    @Test
    public void theTappedSaleShowsItsProductsAndQuantities() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        // Using the current time keeps the sale within the span that SalesProducts lists.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        // A sale as SalesProductsRegister saves it: one line by product, one by sub-category (SKU "0").
        LocalDb.exec("INSERT INTO T_SALES (ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, DATE, ONLINE, PHOTO, NOTE_NUMBER, SELLER_NAME, UPLOAD, DATE_TO_INSERT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "4", Store.APPOINTMENT_ACTIVITY, "5", "1", now, "true", "", "88", "Rita", "0", now);
        // Sale 4 gets two lines: a product line with category 0, and a sub-category line whose SKU
        // is 0.
        LocalDb.exec("INSERT INTO T_SALES_DETAIL (ID_SALES, ID_SALES_DETAIL, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY) VALUES (?, ?, ?, ?, ?, ?)", "4", "1", "4YX11LA", "3", "HP Pavilion 15", "0");
        LocalDb.exec("INSERT INTO T_SALES_DETAIL (ID_SALES, ID_SALES_DETAIL, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY) VALUES (?, ?, ?, ?, ?, ?)", "4", "2", "0", "2", "Toner", "31");
        // This line belongs to sale 9, so it must not show under sale 4.
        LocalDb.exec("INSERT INTO T_SALES_DETAIL (ID_SALES, ID_SALES_DETAIL, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY) VALUES (?, ?, ?, ?, ?, ?)", "9", "3", "X", "1", "Other sale", "0");

        SalesProducts products = Robolectric.buildActivity(SalesProducts.class, Store.brandSales("HP", "1")).setup().get();
        ListView sales = products.findViewById(R.id.list_sales_products);
        // Only sale 4 exists, so the test waits for a single row before tapping it.
        Ui.waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
        sales.performItemClick(null, 0, 0);
        Intent open = shadowOf(products).getNextStartedActivity();
        assertEquals(SalesDetailed.class.getName(), open.getComponent().getClassName());

        SalesDetailed detailed = Robolectric.buildActivity(SalesDetailed.class, open).setup().get();
        assertEquals("HP", ((TextView) detailed.findViewById(R.id.generic_bar_title)).getText().toString());
        ListView lines = detailed.findViewById(R.id.list_sales_detailed);
        Ui.waitFor(() -> lines.getAdapter() != null);
        // Sale 4 has two lines. The sub-category line shows empty brackets because its SKU of 0 is
        // not printed.
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("HP Pavilion 15: [4YX11LA] 3", line(lines, 0));
        assertEquals("Toner: [] 2", line(lines, 1));
    }
}
