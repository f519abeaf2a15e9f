/*
 * Drives the inventory edit screen through the store's inventory list under Robolectric and checks
 * what a save sends to the SOAP back end and leaves in the local database. Each test signs in,
 * opens the inventory, lets edit() tap a row and build the edit screen from the intent that row
 * started, then clicks save. The number of requests in backend.received is noted before the click,
 * and requests() returns only the ones that follow, so traffic from opening the screens is left
 * out. The tests cover a changed quantity, two saves at the same store, and a save made while the
 * network is off.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** Edit one product's inventory, from its row in the store's inventory. */
@RunWith(RobolectricTestRunner.class)
public class InventoryActivityEditTest
{
    /**
     * Fetched again before each test; its received list grows with every request the app sends,
     * and the tests read it by index.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /** Taps the inventory row of a product and opens the edit screen it starts. */
    private static InventoryActivityEdit edit(InventoryActivity inventory, int position)
    {
        ListView list = inventory.findViewById(R.id.list_inventory);
        // Building the row with no convertView and clicking it fires the row's own click listener;
        // the intent that click starts is then taken from the shadow activity.
        list.getAdapter().getView(position, null, list).performClick();
        Intent open = shadowOf(inventory).getNextStartedActivity();
        // Fails here if the row started some other screen, before its intent is reused.
        assertEquals(InventoryActivityEdit.class.getName(), open.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so the screen's fields are filled when it is
        // returned.
        return Robolectric.buildActivity(InventoryActivityEdit.class, open).setup().get();
    }

    /** The requests sent after the first `sent`, once `count` of them have arrived. */
    static List<Map<String, String>> requests(SoapBackend backend, int sent, int count) throws Exception
    {
        // The test relies on this returning only once sent + count requests are recorded; for
        // example, sent 10 and count 6 needs 16 entries and returns indexes 10 to 15.
        Ui.waitFor(() -> backend.received.size() >= sent + count);
        // subList is a view of the live list, which keeps growing, so the slice is copied.
        return new ArrayList<>(backend.received.subList(sent, sent + count));
    }

    @Test
    public void theChangedQuantitiesAreRegisteredPerTypeAndTheActivityIsCompleted() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivity inventory = InventoryActivityTest.open("POS-101");
        InventoryActivityEdit edit = edit(inventory, 0);
        assertEquals("HP Pavilion 15", ((TextView) edit.findViewById(R.id.inventory_marketing_name_product_edit)).getText().toString());
        EditText bod = edit.findViewById(R.id.quantity_Bod_edit);
        // The first row's current BOD and exhibition quantities are loaded into the fields.
        assertEquals("4", bod.getText().toString());
        assertEquals("2", ((EditText) edit.findViewById(R.id.quantity_exhibition_edit)).getText().toString());

        bod.setText("6");
        // Noted right before the click so that only the save's requests are checked.
        int sent = backend.received.size();
        edit.findViewById(R.id.btnSaveInventory).performClick();

        assertEquals(true, edit.isFinishing());
        // Requests other than register_inventory must all be the activity's completion for the
        // appointment; register requests are checked here only through the count of six.
        for(Map<String, String> request : requests(backend, sent, 6))
            if(!request.get("operation").equals("register_inventory"))
                assertEquals("update_activity_status|2|" + Store.APPOINTMENT_ACTIVITY + "|Completed",
                        request.get("operation") + "|" + request.get("id_appointment") + "|" + request.get("id_activity") + "|" + request.get("status"));
        // Reopening the list reads the back end again: the first row now shows BOD 6, while
        // exhibition 2 and DOA 1 are unchanged.
        assertEquals(List.of("HP Pavilion 15|4YX11LA|6|2|1", "HP LaserJet M15w|7RR22LT|0|3|0"),
                InventoryActivityTest.rows(InventoryActivityTest.open("POS-101").findViewById(R.id.list_inventory)));
        assertEquals(List.of("3|701|" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + "|POS-101"),
                Store.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
        // The staging table is left empty after a successful save.
        assertEquals(0, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
    }

    @Test
    public void aSecondEditUpdatesTheCompletionOfTheStoreInsteadOfAddingOne() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivity inventory = InventoryActivityTest.open(Store.POS);
        // Each row is saved in turn, and the test waits for that save's six requests before the
        // next one starts.
        for(int position = 0; position < 2; position++)
        {
            int sent = backend.received.size();
            edit(inventory, position).findViewById(R.id.btnSaveInventory).performClick();
            requests(backend, sent, 6);
        }

        // The second save must update the store's single completion row for activity 3 rather than
        // insert another.
        assertEquals(1, Store.rows("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 3 AND POS_CODE = ?", Store.POS).size());
    }

    @Test
    public void offlineTheSaveWaitsForARetryAndKeepsTheQuantities() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivityEdit edit = edit(InventoryActivityTest.open(Store.POS), 0);
        ConnectivityManager connectivity = edit.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees no connection; the original info is kept so it can
        // be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = backend.received.size();
        edit.findViewById(R.id.btnSaveInventory).performClick();

        // The save stops at the verify-connection message, and the screen stays open with nothing
        // completed.
        assertEquals(edit.getString(R.string.msgVerifyConn), Ui.dialogMessage());
        assertFalse(edit.isFinishing());
        assertEquals(0, Store.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").size());

        // The network comes back before the dialog is accepted, so the accepted retry can reach
        // the back end.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.accept();
        assertEquals(true, edit.isFinishing());
        List<String> quantities = new ArrayList<>();
        // Collects inventory_type:quantity pairs and sorts them, since their order of arrival is
        // not asserted.
        for(Map<String, String> request : requests(backend, sent, 6))
            if(request.get("operation").equals("register_inventory"))
                quantities.add(request.get("inventory_type") + ":" + request.get("quantity"));
        quantities.sort(null);
        // The untouched row values 4, 2 and 1 (BOD, exhibition, DOA) come back as types 1, 2 and
        // 3.
        assertEquals(List.of("1:4", "2:2", "3:1"), quantities);
        assertEquals(1, Store.rows("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 3 AND POS_CODE = ?", Store.POS).size());
    }
}
