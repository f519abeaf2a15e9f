/*
 * Walks through registering a sale: SalesProducts opens SalesProductsRegister for a result.
 * Products are found through the search list or, for a brand without products here, offered as
 * sub-categories. Quantities, the note number and the seller name are filled in, and saving goes
 * through a confirmation dialog. Tests then read the local T_SALES, T_SALES_DETAIL and
 * T_ACTIVITIES_COMPLETED tables and the backend's received requests. The helpers are used in
 * order: open, an optional search, fill, then save and confirm, which waits for the register to
 * finish.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** Register a sale from the button of SalesProducts; it is kept on the phone for the sync. */
@RunWith(RobolectricTestRunner.class)
public class SalesProductsRegisterTest
{
    /**
     * Its received list is read to find the activity status request sent after saving.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /** Opens the register screen with the button of the brand's sales list, as the user does. */
    private static SalesProductsRegister open(SalesProducts products) throws Exception
    {
        products.findViewById(R.id.sales_plus).performClick();
        // The button starts the register for a result, so the intent is taken from the for-result
        // queue and the activity is built from it by hand.
        ShadowActivity.IntentForResult started = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(SalesProductsRegister.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SalesProductsRegister.class, started.intent).setup().get();
    }

    /** The row the list shows for a SKU (product mode) or a name (sub-category mode). */
    private static View row(ListView list, int textViewId, String text)
    {
        // Builds every row from the adapter without a recycled view, so rows that are not on
        // screen are found too. A missing row fails the test at once.
        for(int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            if(((TextView) row.findViewById(textViewId)).getText().toString().equals(text))
                return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static void search(SalesProductsRegister register, String text) throws Exception
    {
        ListView results = register.findViewById(R.id.sales_register_search_list);
        // Clearing the adapter first lets the wait below see the adapter of this search rather
        // than one left by an earlier search.
        results.setAdapter(null);
        ((SearchView) register.findViewById(R.id.sales_register_search)).setQuery(text, false);
        Ui.waitFor(() -> results.getAdapter() != null);
    }

    private static void fill(SalesProductsRegister register, String note, String seller)
    {
        ((EditText) register.findViewById(R.id.sales_register_note_number)).setText(note);
        ((EditText) register.findViewById(R.id.sales_register_seller_name)).setText(seller);
    }

    private static void saveAndConfirm(SalesProductsRegister register) throws Exception
    {
        register.findViewById(R.id.btnSaveSale).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing marks the save as done; the table checks come after it.
        Ui.waitFor(register::isFinishing);
    }

    @Test
    public void productsPickedBySearchAreSavedWithTheirQuantitiesAndTheSaleIsListed() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        SalesProducts products = Robolectric.buildActivity(SalesProducts.class, Store.brandSales("HP", "1")).setup().get();
        SalesProductsRegister register = open(products);
        // The search view shows for HP, which has products at this sub-retail, and the test waits
        // for it before searching.
        Ui.waitFor(() -> register.findViewById(R.id.sales_register_search).getVisibility() == View.VISIBLE);

        // Products of this sub-retail only (not HPCOL-D4 of sub-retail 11); a tapped product gets the
        // plus mark.
        search(register, "laptop");
        ListView results = register.findViewById(R.id.sales_register_search_list);
        // Two laptops of this sub-retail match, and both are tapped into the sale.
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        results.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, row(results, R.id.sales_sku, "HPCOL-B2").findViewById(R.id.sales_plus_product).getVisibility());

        // Back to the sale: one quantity per product; a product taken off is not sold.
        ((SearchView) register.findViewById(R.id.sales_register_search)).setQuery("", false);
        // Each picked product has its own line in the sale list.
        ListView sale = register.findViewById(R.id.sales_register_list);
        assertEquals(2, sale.getAdapter().getCount());
        // Taking HPCOL-B2 off leaves only HPCOL-A1, which is then given quantity 3.
        row(sale, R.id.sales_sku_product, "HPCOL-B2").findViewById(R.id.sales_delete_product).performClick();
        ((EditText) row(sale, R.id.sales_sku_product, "HPCOL-A1").findViewById(R.id.quantity_sales)).setText("3");
        fill(register, "1234", "Rita");
        // Requests are counted before saving so that the first one sent after it can be read.
        int sent = backend.received.size();
        saveAndConfirm(register);

        // Columns are joined by bars: sale id 1, the activity, total quantity 3, brand 1, note
        // 1234, seller Rita, and UPLOAD 0 for the sync.
        assertEquals(List.of("1|" + Store.APPOINTMENT_ACTIVITY + "|3|1|1234|Rita|0"),
                Store.rows("SELECT ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, NOTE_NUMBER, SELLER_NAME, UPLOAD FROM T_SALES"));
        // A product line stores its SKU and marketing name with category 0.
        assertEquals(List.of("1|HPCOL-A1|3|HP Laptop 14 A1|0"), Store.rows("SELECT ID_SALES, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY FROM T_SALES_DETAIL"));
        // Saving also marks activity 2 of the appointment as completed today, in day-month-year
        // form, at the visit's point of sale.
        assertEquals(List.of("2|" + Store.APPOINTMENT_ACTIVITY + "|" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "|" + Store.POS),
                Store.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
        // The status update may arrive after the save, so the test waits for a new request and
        // reads the first one sent after saving.
        Ui.waitFor(() -> backend.received.size() > sent);
        Map<String, String> status = backend.received.get(sent);
        assertEquals("update_activity_status", status.get("operation"));
        assertEquals(Store.APPOINTMENT_ACTIVITY, status.get("id_activity"));
        assertEquals("Completed", status.get("status"));

        // On return the brand's list is opened again and shows the new sale.
        shadowOf(products).receiveResult(register.getIntent(), Activity.RESULT_CANCELED, null);
        SalesProducts reloaded = Robolectric.buildActivity(SalesProducts.class, shadowOf(products).getNextStartedActivity()).setup().get();
        ListView list = reloaded.findViewById(R.id.list_sales_products);
        Ui.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aBrandWithoutProductsHereIsSoldBySubCategory() throws Exception
    {
        // Dell is in the synced brands with no products at this sub-retail; its sub-categories are the
        // shipped children of its categories.
        Session.signInAndSync("adviser@example.com", "adviser1");
        SalesProducts products = Robolectric.buildActivity(SalesProducts.class, Store.brandSales("Dell", "3")).setup().get();
        SalesProductsRegister register = open(products);
        ListView sale = register.findViewById(R.id.sales_register_list);
        // The sale list fills without any search, because the sub-categories are offered directly.
        Ui.waitFor(() -> sale.getAdapter() != null);

        // Without products the search is hidden and the brand's three sub-categories are listed.
        assertEquals(View.GONE, register.findViewById(R.id.sales_register_search).getVisibility());
        assertEquals(3, sale.getAdapter().getCount());
        ((EditText) row(sale, R.id.sales_marketing_name_product, "All-in-ones").findViewById(R.id.quantity_sales)).setText("4");
        fill(register, "77", "Rita");
        saveAndConfirm(register);

        // The sale's quantity is the 4 given to All-in-ones, under brand 3.
        assertEquals(List.of("4|3"), Store.rows("SELECT QUANTITY, ID_BRAND FROM T_SALES"));
        // A sub-category line stores SKU 0, the sub-category name and its category id 23.
        assertEquals(List.of("0|4|All-in-ones|23"), Store.rows("SELECT SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY FROM T_SALES_DETAIL"));
    }

    @Test
    public void aSaleWithoutTheSellerIsRefusedAndNothingIsSaved() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        SalesProducts products = Robolectric.buildActivity(SalesProducts.class, Store.brandSales("HP", "1")).setup().get();
        SalesProductsRegister register = open(products);
        Ui.waitFor(() -> register.findViewById(R.id.sales_register_search).getVisibility() == View.VISIBLE);
        search(register, "desktop");
        ((ListView) register.findViewById(R.id.sales_register_search_list)).performItemClick(null, 0, 0);
        ((SearchView) register.findViewById(R.id.sales_register_search)).setQuery("", false);
        ListView sale = register.findViewById(R.id.sales_register_list);
        ((EditText) row(sale, R.id.sales_sku_product, "HPCOL-C3").findViewById(R.id.quantity_sales)).setText("1");
        // The seller name is left empty while every other field is set.
        fill(register, "1234", "");

        register.findViewById(R.id.btnSaveSale).performClick();

        // The refusal shows the empty-field message, the register stays open and T_SALES stays
        // empty.
        assertEquals(register.getString(R.string.sales_empty_field), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(register.isFinishing());
        assertEquals(0, Store.rows("SELECT * FROM T_SALES").size());
    }
}
