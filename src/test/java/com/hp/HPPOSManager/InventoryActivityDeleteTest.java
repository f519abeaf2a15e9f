/*
 * Deletes one product's inventory with its row's delete button and follows
 * InventoryActivityDelete, which a confirmed dialog starts. tapDelete builds the row view from the
 * adapter, clicks delete, answers the confirmation and idles the main looper. Each test then
 * builds the started InventoryActivityDelete itself and checks which requests reached the backend,
 * counting from a size taken just before. The cases are a confirmed delete, a missing network, and
 * a server that fails to register the inventory.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** Delete one product's inventory with the delete button of its row. */
@RunWith(RobolectricTestRunner.class)
public class InventoryActivityDeleteTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    private static void tapDelete(InventoryActivity inventory, int position, int answer)
    {
        ListView list = inventory.findViewById(R.id.list_inventory);
        // The row is made with getView rather than taken from the laid-out list, so any position
        // can be tapped.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.inventory_delete_product).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aConfirmedDeleteRegistersMinusOneForEachTypeAndCompletesTheActivity() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivity inventory = InventoryActivityTest.open("POS-102");
        tapDelete(inventory, 1, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled delete starts nothing.
        assertNull(shadowOf(inventory).getNextStartedActivity());

        tapDelete(inventory, 1, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(inventory).getNextStartedActivity();
        assertEquals(InventoryActivityDelete.class.getName(), open.getComponent().getClassName());
        // Counted before the delete screen is built, so only the requests it makes come after this
        // index.
        int sent = backend.received.size();
        InventoryActivityDelete delete = Robolectric.buildActivity(InventoryActivityDelete.class, open).setup().get();

        assertEquals(true, delete.isFinishing());
        // Among the requests after sent, each one that is not register_inventory must mark
        // Store.APPOINTMENT_ACTIVITY as Completed.
        for(Map<String, String> request : InventoryActivityEditTest.requests(backend, sent, 6))
            if(!request.get("operation").equals("register_inventory"))
                assertEquals("update_activity_status|" + Store.APPOINTMENT_ACTIVITY + "|Completed", request.get("operation") + "|" + request.get("id_activity") + "|" + request.get("status"));
        // Reopening the inventory shows only the product that remains, so the deleted row is gone.
        assertEquals(List.of("HP Pavilion 15|4YX11LA|4|2|1"), InventoryActivityTest.rows(InventoryActivityTest.open("POS-102").findViewById(R.id.list_inventory)));
        // The completed activity is also recorded locally with its appointment and POS code.
        assertEquals(List.of("3|701|POS-102"), Store.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
    }

    @Test
    public void offlineTheDeleteWaitsForARetry() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivity inventory = InventoryActivityTest.open(Store.POS);
        tapDelete(inventory, 0, DialogInterface.BUTTON_POSITIVE);
        ConnectivityManager connectivity = inventory.getSystemService(ConnectivityManager.class);
        // A null active network makes the app see no connection, so the delete screen shows
        // msgVerifyConn, stays open and sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = backend.received.size();
        InventoryActivityDelete delete = Robolectric.buildActivity(InventoryActivityDelete.class, shadowOf(inventory).getNextStartedActivity()).setup().get();

        assertEquals(delete.getString(R.string.msgVerifyConn), Ui.dialogMessage());
        assertFalse(delete.isFinishing());
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void aDeleteTheServerFailsToRegisterDoesNotCompleteTheActivityThere() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        InventoryActivity inventory = InventoryActivityTest.open(Store.POS);
        tapDelete(inventory, 0, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(inventory).getNextStartedActivity();
        int sent = backend.received.size();
        // While USER_INVENTORY is removed from the backend, register_inventory fails; Ui.settle
        // lets the screen finish its attempts inside that window.
        Backend.withoutTable("USER_INVENTORY", () ->
        {
            Robolectric.buildActivity(InventoryActivityDelete.class, open).setup();
            Ui.settle();
        });

        // Three register_inventory attempts and no update_activity_status: a registration that
        // fails is repeated but never followed by completing the activity.
        assertEquals(List.of("register_inventory", "register_inventory", "register_inventory"), Backend.operationsSent(sent));
    }
}
