/*
 * Drives the supervisor's product management screen through its pickers and checks what it asks of
 * the back end and sends to it. Each test starts from a signed-in, synced session whose drawer
 * opens the screen. products() then makes the three picks in the order the screen needs:
 * sub-retail, then sub-category, then brand. It waits until the list holds more than one row. The
 * row helpers read laid-out children, so the tests rely on the tall screen qualifier to keep both
 * products on screen, and they read the back end's last received request to see the latest call.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import backend.SoapBackend;

/** On a phone tall enough to show both products of the list at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SupervisorProductManagementActivityTest
{
    /**
     * Shared back end whose received list keeps every request as a map, in order; the tests
     * compare its newest entry with the picks made.
     */
    SoapBackend backend;
    SupervisorProductManagementActivity screen;

    /** Signs in as the supervisor and syncs (the brands), then opens product management from the drawer. */
    @Before
    public void open() throws Exception
    {
        backend = Backend.get();
        MainActivity main = Session.signInAndSync("supervisor@example.com", "super1");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_ProductManagement, 0);
        // Under Robolectric the drawer only records the intent it started, so the screen is built
        // from that intent and taken through setup here.
        screen = Robolectric.buildActivity(SupervisorProductManagementActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the screen's first loads finish before any test starts picking.
        Ui.settle();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    /** Picks sub-retail, sub-category and brand as the user does, and waits for the products. */
    ListView products() throws Exception
    {
        // Sub-retail comes first because the later pickers depend on the choice before them;
        // settling between picks lets each dependent list load before it is opened.
        Picker.tap(screen.findViewById(R.id.spinner_sub_retail));
        Picker.choose("Exito");
        Ui.settle();
        Picker.tap(screen.findViewById(R.id.spinner_subcategory));
        Picker.choose("Consumer notebooks");
        Ui.settle();
        Picker.tap(screen.findViewById(R.id.spinner_brand));
        Picker.choose("HP");
        ListView list = screen.findViewById(R.id.list_pr_products);
        // Two rows are awaited because the tests read two products; getCount here is the list's
        // own adapter, which may wrap the product adapter.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Runs the pending layout pass so getChildAt returns bound rows and not null.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /**
     * getChildAt counts laid-out children from the top, so position 0 is the first row shown only
     * while the list is not scrolled.
     */
    static View row(ListView list, int position)
    {
        return list.getChildAt(position);
    }

    static CheckBox box(ListView list, int position)
    {
        return row(list, position).findViewById(R.id.activate_product);
    }

    static String sku(ListView list, int position)
    {
        return ((TextView) row(list, position).findViewById(R.id.product_sku_spm)).getText().toString();
    }

    @Test
    public void supervisorSwitchesAProductOffForASubRetail() throws Exception
    {
        ListView list = products();
        assertEquals("4YV66A", sku(list, 0));
        assertTrue(box(list, 0).isChecked());
        assertFalse(box(list, 1).isChecked());
        // The newest request is the product query, and its ids must be the ones the back end holds
        // for the three picks.
        Map<String, String> asked = backend.received.get(backend.received.size() - 1);
        assertEquals("11", asked.get("idSubRetail"));
        assertEquals("21", asked.get("idSubcategory"));
        assertEquals("1", asked.get("idBrand"));

        // Unchecking the first product's box sends the switch-off for the chosen sub-retail.
        box(list, 0).performClick();

        // The update is sent in the background, so the test waits until it is the newest request
        // before reading it.
        Ui.waitFor(() -> "updateProductsManagementBySubretail".equals(backend.received.get(backend.received.size() - 1).get("operation")));
        Map<String, String> sent = backend.received.get(backend.received.size() - 1);
        assertEquals("4YV66A", sent.get("sku"));
        assertEquals("false", sent.get("active"));
        assertEquals("11", sent.get("idSubRetail"));
        // Chosen again, the list shows what the back end now holds.
        Picker.tap(screen.findViewById(R.id.spinner_brand));
        Picker.choose("HP");
        // Picking the same brand again makes the screen query the products afresh; waiting on that
        // query shows the reload started.
        Ui.waitFor(() -> "getProductsManagementBySubretail".equals(backend.received.get(backend.received.size() - 1).get("operation")));
        Ui.settle();
        // Binds the reloaded rows so the box reflects the stored state.
        ShadowLooper.idleMainLooper();
        assertFalse(box(list, 0).isChecked());
    }

    @Test
    public void theSearchKeepsTheProductsWhoseNameOrSkuMatches() throws Exception
    {
        ListView list = products();

        ((SearchView) screen.findViewById(R.id.search_products)).setQuery("envy", false);

        // The search filters the wrapped product adapter, so the count is read there rather than
        // on the header wrapper; one match means only the product whose name or sku contains the
        // query stayed.
        ProductManagementAdapter shown = (ProductManagementAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, shown.getCount());
        assertEquals("7ZB12B", shown.getProduct(0).getSku());
    }

    @Test
    public void anotherSubRetailAsksForASubcategoryAgainBeforeTheBrand() throws Exception
    {
        products();
        // Changing the sub-retail after a full pick must empty the brand picker until a
        // sub-category is picked again.
        Picker.tap(screen.findViewById(R.id.spinner_sub_retail));
        Picker.choose("Falabella");
        Ui.settle();

        Picker.tap(screen.findViewById(R.id.spinner_brand));
        Dialog brands = ShadowDialog.getLatestDialog();
        // The brand dialog opens with zero rows, which shows the earlier sub-category no longer
        // feeds it.
        assertEquals(0, Picker.first(brands.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
        brands.dismiss();
        Picker.tap(screen.findViewById(R.id.spinner_subcategory));
        Picker.choose("Consumer notebooks");
        Ui.settle();
        Picker.tap(screen.findViewById(R.id.spinner_brand));
        Picker.choose("HP");
        // Waits for the query carrying the new sub-retail id 12, then checks it went out together
        // with sub-category 21.
        Ui.waitFor(() -> "12".equals(backend.received.get(backend.received.size() - 1).get("idSubRetail")));
        assertEquals("21", backend.received.get(backend.received.size() - 1).get("idSubcategory"));
    }
}
