/*
 * Tests the inventory list screen: the request it sends on opening, how its rows and search filter
 * appear, how a store with no inventory clears the local staging table, how pull-to-refresh
 * reloads, and that the loading dialog does not stay up offline. The other inventory tests reuse
 * rows() and open() to read lists and to open this screen from the visit tile. field() reads
 * private fields by reflection, which the tests use to reach the progress dialog and the swipe
 * listener.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** The store's inventory from the visit's inventory tile (countries other than Brazil). */
@RunWith(RobolectricTestRunner.class)
public class InventoryActivityTest
{
    /**
     * Fetched again before each test; tests note its request count and index into it.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /** What each row shows: name, SKU, BOD, exhibition and DOA quantities. */
    static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Stops before the footer views, which the adapter's count includes. A null adapter gives
        // an empty list, as for a store with nothing listed.
        for(int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++)
        {
            View row = adapter.getView(i, null, list);
            // Joins the fields with "|", giving for example "…|4YX11LA|4|2|1".
            rows.add(text(row, R.id.inventory_marketing_name_product) + "|" + text(row, R.id.inventory_sku_product) + "|" + text(row, R.id.quantity_bod)
                    + "|" + text(row, R.id.quantity_exhibition) + "|" + text(row, R.id.quantity_doa));
        }
        return rows;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the inventory from the tile and waits for the back end's answer. */
    static InventoryActivity open(String pos) throws Exception
    {
        // Built from the intent the visit tile would send for this store code and Store.SUBRETAIL.
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, Store.tile(InventoryActivity.class, pos, Store.SUBRETAIL)).setup().get();
        android.app.ProgressDialog loading = (android.app.ProgressDialog) field(inventory, "progressDialog");
        // The private progressDialog stops showing once loading ends, so its hiding marks that the
        // back end has answered.
        Ui.waitFor(() -> !loading.isShowing());
        return inventory;
    }

    static Object field(Object object, String name) throws Exception
    {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException if the name is absent there.
        Field field = object.getClass().getDeclaredField(name);
        // Needed because the fields read this way are private.
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void theStoresInventoryIsListedAndSearchedByNameOrSku() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        int sent = backend.received.size();
        InventoryActivity inventory = open(Store.POS);

        // The first request after the noted count is the inventory fetch, carrying the store code.
        Map<String, String> request = backend.received.get(sent);
        assertEquals("get_user_inventory", request.get("operation"));
        assertEquals(Store.POS, request.get("poscode"));
        ListView list = inventory.findViewById(R.id.list_inventory);
        assertEquals(List.of("HP Pavilion 15|4YX11LA|4|2|1", "HP LaserJet M15w|7RR22LT|0|3|0"), rows(list));

        SearchView search = inventory.findViewById(R.id.search_inventory);
        // Lowercase queries match the mixed-case name here and the SKU prefix "4YX" below.
        search.setQuery("laserjet", false);
        assertEquals(List.of("HP LaserJet M15w|7RR22LT|0|3|0"), rows(list));
        search.setQuery("4yx", false);
        assertEquals(List.of("HP Pavilion 15|4YX11LA|4|2|1"), rows(list));
    }

    @Test
    public void aStoreWithoutInventoryClearsTheStagedRowsAndARefreshShowsWhatTheBackEndNowHolds() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        // Stages a leftover row for POS-300, which opening the screen must delete because the back
        // end holds no inventory for that store.
        LocalDb.exec("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (701, 'POS-300', 8888, 'X1', 1, 'Left over')");
        InventoryActivity inventory = open("POS-300");
        ListView list = inventory.findViewById(R.id.list_inventory);
        assertEquals(List.of(), rows(list));
        assertEquals(0, Store.rows("SELECT * FROM T_INVENTORY_listInventoryActivity").size());

        // Another phone registers a product of the store.
        SoapRequest otherPhone = new SoapRequest(WebServiceName.WEB_SERVICES_REGISTER_INVENTORY.toString(), SoapActionName.WEB_SERVICES_REGISTER_INVENTORY.toString());
        // A direct SOAP call made outside the screen, so the screen can only learn of it by
        // reloading.
        otherPhone.addProperty("pos_code", "POS-300");
        otherPhone.addProperty("sku", "HPCOL-B2");
        otherPhone.addProperty("quantity", "2");
        otherPhone.addProperty("inventory_type", "1");
        otherPhone.callPrimitive();

        ((SwipeRefreshLayout.OnRefreshListener) field(inventory.findViewById(R.id.refreshInventory), "mListener")).onRefresh();
        Ui.waitFor(() -> rows(list).size() == 1);
        // Inventory type 1 with quantity 2 appears in the BOD column; the exhibition and DOA
        // columns show 0.
        assertEquals(List.of("HP Laptop 15 B2|HPCOL-B2|2|0|0"), rows(list));
    }

    @Test
    public void offlineTheLoadingDialogIsDismissedOnceTheLoadEnds() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        // The network is switched off app-wide before the screen is built, so its first load
        // starts offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, Store.tile(InventoryActivity.class, Store.POS, Store.SUBRETAIL)).setup().get();
        Ui.settle();

        // The dialog must be hidden even though the load could not reach the back end.
        assertFalse(((ProgressDialog) field(inventory, "progressDialog")).isShowing());
    }
}
