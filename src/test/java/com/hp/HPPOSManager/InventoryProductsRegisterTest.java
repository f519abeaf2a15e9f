/*
 * Tests the product registration screen reached from the inventory's add button, where products
 * are staged by search or by a scanned barcode. After each change to the staged products the
 * screen starts itself again with its own intent, so pick() and restarted() return the new
 * instance, and the old one must not be used after them. A scan is played by taking the intent
 * that started ScanCaptureActivity and handing back a zxing-style result carrying SCAN_RESULT. The
 * tests cover a full save, removing a staged product, refused barcodes, a missing quantity, an
 * offline save and a failure on the server.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/**
 * Register product inventory from the button of the store's inventory, picking products by
 * search or by barcode (the scanner's result played as zxing's capture activity returns it).
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryProductsRegisterTest
{
    /**
     * Fetched again before each test; its request count is noted before each save.
     */
    SoapBackend backend;

    @Before
    public void signInWithTheStoresCatalog() throws Exception
    {
        backend = Backend.get();
        // Signs in and syncs before each test.
        Session.signInAndSync("adviser@example.com", "adviser1");
    }

    /** Opens the store's inventory and taps its add button. */
    private static InventoryProductsRegister open() throws Exception
    {
        return open(Store.POS);
    }

    private static InventoryProductsRegister open(String pos) throws Exception
    {
        InventoryActivity inventory = InventoryActivityTest.open(pos);
        inventory.findViewById(R.id.inventory_plus).performClick();
        // The add button starts the register screen for a result, so its intent comes from the
        // for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(inventory).getNextStartedActivityForResult();
        assertEquals(InventoryProductsRegister.class.getName(), started.intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(InventoryProductsRegister.class, started.intent).setup().get());
    }

    /** Waits for the staged products' list of a (re)started register screen. */
    private static InventoryProductsRegister started(InventoryProductsRegister register) throws Exception
    {
        ListView staged = register.findViewById(R.id.list_inventory_for_register);
        // Waits only for the adapter to be set, which also covers an empty staged list.
        Ui.waitFor(() -> staged.getAdapter() != null);
        return register;
    }

    /** The screen reloads itself with its own intent after a change to the staged products. */
    private static InventoryProductsRegister restarted(Activity register) throws Exception
    {
        // Peeks first so that the wait does not consume the intent, then takes it off the queue.
        Ui.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent again = shadowOf(register).getNextStartedActivity();
        assertEquals(InventoryProductsRegister.class.getName(), again.getComponent().getClassName());
        return started(Robolectric.buildActivity(InventoryProductsRegister.class, again).setup().get());
    }

    private static List<String> skus(ListView list, int skuViewId)
    {
        List<String> skus = new ArrayList<>();
        // Footers are not subtracted here, unlike the inventory list's rows().
        for(int i = 0; i < list.getAdapter().getCount(); i++)
            skus.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(skuViewId)).getText().toString());
        return skus;
    }

    /** Searches, taps the results and closes the search, which reloads the screen. */
    private static InventoryProductsRegister pick(InventoryProductsRegister register, String query, int... positions) throws Exception
    {
        SearchView search = register.findViewById(R.id.search_products_inventory);
        ListView results = register.findViewById(R.id.list_inventory_register);
        search.setQuery(query, false);
        // Waits until a result list has been set.
        Ui.waitFor(() -> results.getAdapter() != null);
        for(int position : positions)
            results.performItemClick(results.getAdapter().getView(position, null, results), position, 0);
        search.setQuery("", false);
        // Clearing and closing the search leads to the reload that restarted() waits for.
        search.setIconified(true);
        return restarted(register);
    }

    /** Types the quantities of a staged product; a null one is left untouched. */
    private static void quantities(InventoryProductsRegister register, int position, String... bodExhibitionDoa)
    {
        ListView staged = register.findViewById(R.id.list_inventory_for_register);
        View row = staged.getAdapter().getView(position, null, staged);
        int[] fields = {R.id.quantity_Bod_edit, R.id.quantity_exhibition_edit, R.id.quantity_doa_edit};
        // Expects exactly three values; a null skips its field, and fewer than three throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < fields.length; i++)
            if(bodExhibitionDoa[i] != null)
                ((EditText) row.findViewById(fields[i])).setText(bodExhibitionDoa[i]);
    }

    /** Taps the barcode button and returns what the capture activity started by zxing reads. */
    private static InventoryProductsRegister scan(InventoryProductsRegister register, String barcode) throws Exception
    {
        register.findViewById(R.id.bar_code_inventory).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Robolectric also records a for-result start among plain started activities, so it is
        // dropped here so that a later restarted() sees the screen's own restart and not the
        // scanner.
        shadowOf(register).getNextStartedActivity();
        // Delivers RESULT_OK with the barcode to the request that started the scanner, as an
        // EAN_13 result.
        shadowOf(register).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        return register;
    }

    private static String message()
    {
        // Reads the message of the most recent dialog, whichever screen showed it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void productsFoundBySearchAndByBarcodeAreRegisteredPerTypeAndTheActivityIsCompleted() throws Exception
    {
        // The inventory was already completed at this store earlier (another visit).
        LocalDb.exec("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", "3", "650", "01-01-2024", "08:00:00", "POS-103");
        InventoryProductsRegister register = open("POS-103");

        // Search lists brand 1 products of this sub-retail (not Lenovo's LNV-X1) that the store has
        // no inventory of yet (it has HPCOL-A1).
        SearchView search = register.findViewById(R.id.search_products_inventory);
        ListView results = register.findViewById(R.id.list_inventory_register);
        search.setQuery("x1", false);
        Ui.waitFor(() -> results.getAdapter() != null);
        // The empty result shows that LNV-X1 is filtered out.
        assertEquals(List.of(), skus(results, R.id.sales_sku));
        // The adapter is cleared so that the next wait sees the new search's adapter and not the
        // old one.
        results.setAdapter(null);
        search.setQuery("hp", false);
        Ui.waitFor(() -> results.getAdapter() != null);
        // HPCOL-A1 is missing because POS-103 already has it.
        assertEquals(List.of("HPCOL-B2", "HPCOL-C3"), skus(results, R.id.sales_sku));
        // Stages HPCOL-B2, the first result.
        register = pick(register, "hp", 0);
        quantities(register, 0, "2", "1", "0");

        // Scanning stages HPCOL-C3 and restarts the screen; the values typed for HPCOL-B2 survive,
        // as the next check shows.
        register = restarted(scan(register, "HPCOL-C3"));
        ListView staged = register.findViewById(R.id.list_inventory_for_register);
        assertEquals(List.of("HPCOL-B2", "HPCOL-C3"), skus(staged, R.id.inventory_sku_product));
        assertEquals("2", ((EditText) staged.getAdapter().getView(0, null, staged).findViewById(R.id.quantity_Bod_edit)).getText().toString());
        quantities(register, 1, "5", "0", "1");

        int sent = backend.received.size();
        register.findViewById(R.id.btnSaveInventoryNew).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation so that the screen can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(register.isFinishing());

        // Requests other than register_inventory must all complete the appointment's activity.
        for(Map<String, String> request : InventoryActivityEditTest.requests(backend, sent, 12))
            if(!request.get("operation").equals("register_inventory"))
                assertEquals("update_activity_status|2|" + Store.APPOINTMENT_ACTIVITY + "|Completed",
                        request.get("operation") + "|" + request.get("id_appointment") + "|" + request.get("id_activity") + "|" + request.get("status"));
        List<String> listed = new ArrayList<>();
        for(String row : InventoryActivityTest.rows(InventoryActivityTest.open("POS-103").findViewById(R.id.list_inventory)))
            listed.add(row.substring(row.indexOf('|') + 1));
        // HPCOL-A1 keeps its earlier quantities, while HPCOL-B2 and HPCOL-C3 appear with the
        // values typed: 2|1|0 and 5|0|1.
        assertEquals(List.of("4YX11LA|4|2|1", "HPCOL-A1|1|1|0", "HPCOL-B2|2|1|0", "HPCOL-C3|5|0|1"), listed);
        assertEquals(0, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
        // The earlier completion for appointment 650 is replaced by one row for 701 dated today.
        assertEquals(List.of("701|" + new SimpleDateFormat("dd-MM-yyyy").format(new Date())),
                Store.rows("SELECT ID_APPOINTMENT, COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 3 AND POS_CODE = ?", "POS-103"));
    }

    @Test
    public void aStagedProductRemovedWithItsButtonIsNoLongerListed() throws Exception
    {
        // At the default store, the "hp" search lists HPCOL-A1 and HPCOL-B2 at positions 0 and 1,
        // and both are staged.
        InventoryProductsRegister register = pick(open(), "hp", 0, 1);
        ListView staged = register.findViewById(R.id.list_inventory_for_register);
        assertEquals(List.of("HPCOL-A1", "HPCOL-B2"), skus(staged, R.id.inventory_sku_product));

        // The row's delete button closes the register screen and starts the delete screen.
        staged.getAdapter().getView(0, null, staged).findViewById(R.id.inventory_delete_product).performClick();
        assertTrue(register.isFinishing());
        Intent delete = shadowOf(register).getNextStartedActivity();
        assertEquals(InventoryProductsRegisterDelete.class.getName(), delete.getComponent().getClassName());
        InventoryProductsRegisterDelete deleting = Robolectric.buildActivity(InventoryProductsRegisterDelete.class, delete).setup().get();
        // The delete screen does its work and finishes on its own.
        Ui.waitFor(deleting::isFinishing);

        // The delete screen starts the register screen again for a result, and that new instance
        // is checked.
        register = started(Robolectric.buildActivity(InventoryProductsRegister.class, shadowOf(deleting).getNextStartedActivityForResult().intent).setup().get());
        assertEquals(List.of("HPCOL-B2"), skus(register.findViewById(R.id.list_inventory_for_register), R.id.inventory_sku_product));
    }

    @Test
    public void aBarcodeOfAnotherStoreOrOfNoProductIsRefusedWithItsReasonAndOffersToScanAgain() throws Exception
    {
        // HPCOL-D4 is in the catalog, at sub-retail 11 only.
        InventoryProductsRegister register = scan(open(), "HPCOL-D4");
        // The refusal is waited for, because it only appears once the scanned code has been looked
        // up.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(register.getString(R.string.inventory_scan_no_available_product), message());

        // Clears the latest dialog so that the next wait cannot match the first refusal.
        ShadowDialog.reset();
        scan(register, "0000000000000");
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(register.getString(R.string.inventory_scan_no_exists), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button, which starts the scanner again.
        ShadowLooper.idleMainLooper();
        assertEquals(ScanCaptureActivity.class.getName(), shadowOf(register).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Neither refused code left anything staged.
        assertEquals(0, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
    }

    @Test
    public void aProductWithoutItsQuantitiesIsNotSent() throws Exception
    {
        InventoryProductsRegister register = pick(open(), "desktop", 0);
        // Only BOD is typed, so the exhibition and DOA fields stay empty.
        quantities(register, 0, "3", null, null);
        int sent = backend.received.size();

        register.findViewById(R.id.btnSaveInventoryNew).performClick();

        assertEquals(register.getString(R.string.sales_empty_field), message());
        assertEquals(sent, backend.received.size());
        // The staged rows for HPCOL-C3 remain after the refused save.
        assertEquals(3, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity WHERE SKU = 'HPCOL-C3'").size());
    }

    @Test
    public void offlineTheSaveKeepsTheStagedProductsAndDoesNotCompleteTheActivity() throws Exception
    {
        InventoryProductsRegister register = pick(open(), "hp", 0);
        quantities(register, 0, "2", "1", "0");
        // The network is cut after staging, so only the save runs offline.
        shadowOf(register.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int sent = backend.received.size();
        register.findViewById(R.id.btnSaveInventoryNew).performClick();
        Screens.accept();

        assertEquals(register.getString(R.string.msgVerifyConn), Ui.dialogMessage());
        assertFalse(register.isFinishing());
        // The staged rows are kept, and no request was sent.
        assertEquals(3, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());
        assertEquals(0, Store.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").size());
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void aSaveTheServerFailsToRegisterShowsTheErrorAndDoesNotCompleteTheActivityThere() throws Exception
    {
        InventoryProductsRegister register = pick(open(), "hp", 0);
        quantities(register, 0, "2", "1", "0");
        int sent = backend.received.size();
        // The save runs inside Backend.withoutTable for USER_INVENTORY, which the test expects to
        // make registration fail.
        Backend.withoutTable("USER_INVENTORY", () ->
        {
            register.findViewById(R.id.btnSaveInventoryNew).performClick();
            Screens.accept();
            Ui.settle();
        });

        // Only the three register requests are sent, and no completion request follows the
        // failure.
        assertEquals(List.of("register_inventory", "register_inventory", "register_inventory"), Backend.operationsSent(sent));
        assertEquals(register.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }
}
