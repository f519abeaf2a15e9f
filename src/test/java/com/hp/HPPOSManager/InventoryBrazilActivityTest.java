/*
 * Tests the Brazil inventory form, after signing in and syncing as a Brazil user before each test.
 * open() builds the form from the visit tile for a store and sub-retail 20, then waits until the
 * list holds at least one row besides its footers. rows() reads each row's SKU and its three
 * editable quantities, and type() fills them in. The tests cover a full save that registers every
 * row and completes the activity, a save blocked by an empty quantity, and offline loading and
 * saving.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/**
 * The Brazil inventory form (countries 13 and 28): the store's inventory merged with the
 * brand's products of the sub-retail, every quantity typed, then registered.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryBrazilActivityTest
{
    /**
     * The default store opened by open() with no argument.
     */
    static final String POS = "BRZ-200";
    /** The Brazil user's visited sub-retail: brand 1's HPBR-N1 and HPBR-N2, and Lenovo's LNV-X1. */
    static final int SUBRETAIL = 20;
    /**
     * Fetched again before each test; its request count is compared before and after a save.
     */
    SoapBackend backend;

    @Before
    public void signInInBrazil() throws Exception
    {
        backend = Backend.get();
        // Unlike the list tests, the sign-in here also syncs.
        Session.signInAndSync("brasil@example.com", "brasil1");
    }

    private static InventoryBrazilActivity open() throws Exception
    {
        return open(POS);
    }

    private static InventoryBrazilActivity open(String pos) throws Exception
    {
        InventoryBrazilActivity form = Robolectric.buildActivity(InventoryBrazilActivity.class, Store.tile(InventoryBrazilActivity.class, pos, SUBRETAIL)).setup().get();
        ListView list = form.findViewById(R.id.list_inventory);
        // Footers are subtracted, so an adapter holding only a footer keeps the wait going.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
        return form;
    }

    /** Each row as shown: SKU and the three quantity fields. */
    private static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // No null check, because open() only returns once the adapter is set.
        for(int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++)
        {
            View row = adapter.getView(i, null, list);
            // Empty fields read as "", so an untyped product shows as "HPBR-N1|||".
            rows.add(((TextView) row.findViewById(R.id.inventory_sku_product)).getText() + "|" + ((EditText) row.findViewById(R.id.quantity_Bod_edit)).getText()
                    + "|" + ((EditText) row.findViewById(R.id.quantity_exhibition_edit)).getText() + "|" + ((EditText) row.findViewById(R.id.quantity_doa_edit)).getText());
        }
        return rows;
    }

    /**
     * Fills up to three values in the order BOD, exhibition, DOA, leaving any later fields
     * untouched; more than three values throws ArrayIndexOutOfBoundsException. The row is built
     * anew, so the typed text must reach the adapter's data for rows() to see it later.
     */
    private static void type(ListView list, int position, String... bodExhibitionDoa)
    {
        View row = list.getAdapter().getView(position, null, list);
        int[] fields = {R.id.quantity_Bod_edit, R.id.quantity_exhibition_edit, R.id.quantity_doa_edit};
        for(int i = 0; i < bodExhibitionDoa.length; i++)
            ((EditText) row.findViewById(fields[i])).setText(bodExhibitionDoa[i]);
    }

    @Test
    public void everyProductOfTheStoreIsRegisteredWithItsQuantitiesAndTheActivityIsCompleted() throws Exception
    {
        // Records an earlier completion at BRZ-201 for appointment 650, which the save must
        // replace, as shown by the single 701 row checked below.
        LocalDb.exec("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", "3", "650", "01-01-2024", "08:00:00", "BRZ-201");
        InventoryBrazilActivity form = open("BRZ-201");
        ListView list = form.findViewById(R.id.list_inventory);
        // The store's own product comes prefilled with 5|1|0, while the sub-retail's brand
        // products start empty.
        assertEquals(List.of("9BR33LA|5|1|0", "HPBR-N1|||", "HPBR-N2|||"), rows(list));

        ((SearchView) form.findViewById(R.id.search_inventory)).setQuery("n2", false);
        assertEquals(List.of("HPBR-N2|||"), rows(list));
        // Under the filter, position 0 is HPBR-N2, and the values land on that product, as the
        // full list below shows.
        type(list, 0, "1", "2", "3");
        ((SearchView) form.findViewById(R.id.search_inventory)).setQuery("", false);
        // With the filter cleared, position 1 is HPBR-N1.
        type(list, 1, "0", "4", "0");
        assertEquals(List.of("9BR33LA|5|1|0", "HPBR-N1|0|4|0", "HPBR-N2|1|2|3"), rows(list));

        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveInventory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation so that the form can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());

        // Every request that is not register_inventory must complete the appointment's activity.
        for(Map<String, String> request : InventoryActivityEditTest.requests(backend, sent, 18))
            if(!request.get("operation").equals("register_inventory"))
                assertEquals("update_activity_status|2|" + Store.APPOINTMENT_ACTIVITY + "|Completed",
                        request.get("operation") + "|" + request.get("id_appointment") + "|" + request.get("id_activity") + "|" + request.get("status"));
        assertEquals(0, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
        // One completion row remains for BRZ-201, now holding appointment 701 and today's date in
        // dd-MM-yyyy.
        assertEquals(List.of("701|" + new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
                Store.rows("SELECT ID_APPOINTMENT, COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 3 AND POS_CODE = ?", "BRZ-201"));
        // Reopening the form shows that the typed quantities came back from the back end.
        assertEquals(List.of("9BR33LA|5|1|0", "HPBR-N1|0|4|0", "HPBR-N2|1|2|3"), rows(open("BRZ-201").findViewById(R.id.list_inventory)));
    }

    @Test
    public void aProductLeftWithoutQuantitiesStopsTheSave() throws Exception
    {
        InventoryBrazilActivity form = open();
        ListView list = form.findViewById(R.id.list_inventory);
        // Only row 1 is filled, so at least one product keeps an empty quantity.
        type(list, 1, "2", "2", "2");
        int sent = backend.received.size();

        form.findViewById(R.id.btnSaveInventory).performClick();

        assertEquals(form.getString(R.string.sales_empty_field), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(form.isFinishing());
        // No request was sent, because the check stops the save before anything goes out.
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void offlineTheFormIsNotLeftBlockedByTheLoadingDialog() throws Exception
    {
        // Offline before the form is built, so its first load cannot reach the back end.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        InventoryBrazilActivity form = Robolectric.buildActivity(InventoryBrazilActivity.class, Store.tile(InventoryBrazilActivity.class, POS, SUBRETAIL)).setup().get();
        Ui.settle();
        // This form keeps its dialog in loadingDialog, not in progressDialog as the list screen
        // does.
        assertFalse(((ProgressDialog) InventoryActivityTest.field(form, "loadingDialog")).isShowing());
    }

    @Test
    public void offlineTheSaveKeepsTheQuantitiesAndDoesNotCompleteTheActivity() throws Exception
    {
        InventoryBrazilActivity form = open();
        ListView list = form.findViewById(R.id.list_inventory);
        type(list, 1, "2", "2", "2");
        type(list, 2, "1", "0", "0");
        // The network is cut only after the rows are typed, so the failure happens at save time.
        shadowOf(form.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveInventory).performClick();
        Screens.accept();

        assertEquals(form.getString(R.string.msgVerifyConn), Ui.dialogMessage());
        assertFalse(form.isFinishing());
        // The staged rows stay in the table so that the typed quantities are not lost.
        assertEquals(9, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
        assertEquals(0, Store.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").size());
        // The connection check runs before any request, so the count is unchanged.
        assertEquals(sent, backend.received.size());
    }
}
