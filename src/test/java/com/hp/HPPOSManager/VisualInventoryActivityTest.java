/*
 * Tests the visual inventory: VisualInventoryActivity lists the brands of a point of sale and
 * VisualInventoryMaterialRegisterActivity takes the quantities of one brand's materials. Before
 * each test a Brazilian adviser is signed in and synced, and the register screen's static quantity
 * arrays are cleared. openBrand builds the brand screen from tile()'s extras, waits for its three
 * brands, taps one and builds the register screen from the intent started; save types a quantity
 * into one material row, presses save and waits for the confirmation dialog. Results are read from
 * the local database through LocalDb, from the requests the back end received and from shared
 * preferences.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import backend.SoapBackend;

/** The visual inventory of materials at the POS (tile 13), by a Brazilian adviser. */
@RunWith(RobolectricTestRunner.class)
public class VisualInventoryActivityTest
{
    /**
     * The POS code sent in tile() and expected back in T_ACTIVITIES_COMPLETED.
     */
    static final String POS = "POS-200";
    SoapBackend backend;
    /**
     * Base of the manual URLs, read from the hpposmanager.manuals.url system property.
     */
    String manuals;

    @Before
    public void signInAndSync() throws Exception
    {
        backend = Backend.get();
        manuals = System.getProperty("hpposmanager.manuals.url");
        Session.signInAndSync("brasil@example.com", "brasil1");
        // The quantities the screen keeps between visits start empty, as in a new process.
        VisualInventoryMaterialRegisterActivity.highQuantities = null;
        // Being static, these arrays outlive one screen instance, so earlier tests could otherwise
        // leave quantities behind.
        VisualInventoryMaterialRegisterActivity.mediumQuantities = null;
        VisualInventoryMaterialRegisterActivity.lowQuantities = null;
    }

    /** The intent ActivitiesActivity.openVisualInventory builds for tile 13. */
    static Intent tile()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualInventoryActivity.class);
        intent.putExtra("activityName", "Visual inventory");
        intent.putExtra("pointOfSale", "Store Centro");
        // Stored as ID_APPOINTMENT_ACTIVITY with each material row.
        intent.putExtra("idAppointmentActivity", 83);
        // Stored as ID_APPOINTMENT with the completion.
        intent.putExtra("idAppointment", 70);
        intent.putExtra("posCode", POS);
        intent.putExtra("idSubretail", 12);
        return intent;
    }

    /**
     * row is the index of the brand in the list; the screen waits for at least one material before
     * it is returned.
     */
    VisualInventoryMaterialRegisterActivity openBrand(int row) throws Exception
    {
        VisualInventoryActivity brands = Robolectric.buildActivity(VisualInventoryActivity.class, tile()).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsVisualInventory);
        Ui.waitFor(() -> Screens.rows(list) == 3);
        Screens.tapRow(list, row);
        // Screens.next gives the intent the brand screen started for the register class.
        VisualInventoryMaterialRegisterActivity register = Robolectric.buildActivity(VisualInventoryMaterialRegisterActivity.class, Screens.next(brands, VisualInventoryMaterialRegisterActivity.class)).setup().get();
        ListView materials = register.findViewById(R.id.listVisualInventoryMaterials);
        Ui.waitFor(() -> Screens.rows(materials) > 0);
        return register;
    }

    /** Types the quantity into the material row and saves, up to the save's confirmation. */
    static void save(VisualInventoryMaterialRegisterActivity register, int row, String quantity) throws Exception
    {
        ListView materials = register.findViewById(R.id.listVisualInventoryMaterials);
        // getView with no convertView builds a fresh row view, and the quantity is typed into its
        // box.
        EditText box = materials.getAdapter().getView(row, null, materials).findViewById(R.id.visual_trade_material_quantity_notebook);
        // Taps.type focuses, sets the text and clears focus, so anything the row does when focus
        // leaves runs as it does for a user.
        Taps.type(box, quantity);
        Device.onTop(register.getClass());
        register.findViewById(R.id.saveVisualInventory).performClick();
        // Waits until the dialog on screen carries confirmationSave, so the stored rows are read
        // only after the save ran.
        Ui.waitFor(() -> register.getString(R.string.confirmationSave).equals(Ui.dialogMessage()));
    }

    @Test
    public void quantitiesOfTheMaterialsFetchedAreStoredWithTheVisit() throws Exception
    {
        VisualInventoryMaterialRegisterActivity register = openBrand(0);
        // The materials were fetched with getMaterialByCampaign and campaign 0.
        assertEquals("getMaterialByCampaign", backend.received.get(backend.received.size() - 1).get("operation"));
        assertEquals("0", backend.received.get(backend.received.size() - 1).get("IdCampaign"));
        save(register, 0, "4");
        Screens.accept();
        // Accepting the confirmation closes the register screen.
        assertTrue(register.isFinishing());
        // One row per material category, 1, 3 and 4, for brand 1 and appointment activity 83; only
        // the typed material holds 4, the rest hold 0.
        assertEquals(Arrays.asList(Arrays.asList("402", "4", "1", "83", "1"), Arrays.asList("402", "0", "3", "83", "1"), Arrays.asList("402", "0", "4", "83", "1")),
                LocalDb.rows("SELECT ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, ID_BRAND FROM T_VISUAL_INVENTORY_MATERIALS ORDER BY ID_CATEGORY"));
        // Exactly one completion, for activity 13, appointment 70 and this POS.
        assertEquals(Arrays.asList(Arrays.asList("13", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
        // The completion date equals the visualInventory preference.
        assertEquals(LocalDb.rows("SELECT COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED").get(0).get(0), Session.preferences().getString("visualInventory", null));
    }

    @Test
    public void theSearchStillFiltersTheBrandsAfterOneIsVisited() throws Exception
    {
        ActivityController<VisualInventoryActivity> screen = Robolectric.buildActivity(VisualInventoryActivity.class, tile()).setup();
        ListView list = screen.get().findViewById(R.id.listBrandsVisualInventory);
        Ui.waitFor(() -> Screens.rows(list) == 3);
        ((SearchView) screen.get().findViewById(R.id.searchBrandsVisualInventory)).setQuery("len", false);
        Ui.waitFor(() -> Screens.rows(list) == 1);
        Screens.tapRow(list, 0);
        assertEquals(2, Screens.next(screen.get(), VisualInventoryMaterialRegisterActivity.class).getIntExtra("idBrand", 0));

        // Pausing and resuming reloads the brand screen; the tap afterwards must still land on
        // brand 2, so the "len" filter survives the reload.
        screen.pause().resume();
        Ui.settle();
        Screens.tapRow(list, 0);
        assertEquals(2, Screens.next(screen.get(), VisualInventoryMaterialRegisterActivity.class).getIntExtra("idBrand", 0));
    }

    @Test
    public void aSecondBrandStoresOnlyItsOwnQuantities() throws Exception
    {
        // Brand row 0 and then row 1 are saved, each with 2 in the material row of the same index.
        for(int row = 0; row < 2; row++)
        {
            save(openBrand(row), row, "2");
            Screens.accept();
        }
        // The second brand's three rows, material 403, hold 2 only in category 1 and 0 elsewhere,
        // so the first brand's quantities were not carried over.
        assertEquals(Arrays.asList(Arrays.asList("403", "2", "1"), Arrays.asList("403", "0", "3"), Arrays.asList("403", "0", "4")),
                LocalDb.rows("SELECT ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY FROM T_VISUAL_INVENTORY_MATERIALS WHERE ID_BRAND <> 1 ORDER BY ID_CATEGORY"));
    }

    @Test
    public void anEarlierVisitToTheShopDoesNotHideThisCompletion() throws Exception
    {
        // An older completion of activity 13 at the same POS, under appointment 650.
        LocalDb.exec("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", "13", "650", "01-01-2024", "08:00:00", POS);
        save(openBrand(0), 0, "4");
        // The save must still add a completion for appointment 70, dated as in the visualInventory
        // preference.
        assertEquals(Arrays.asList(Arrays.asList(Session.preferences().getString("visualInventory", null))),
                LocalDb.rows("SELECT COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 13 AND ID_APPOINTMENT = 70"));
    }

    @Test
    public void savingWithNoQuantityIsRefused() throws Exception
    {
        VisualInventoryMaterialRegisterActivity register = openBrand(1);
        // Saving with no quantity typed shows msgFillOneMaterial and stores no rows.
        register.findViewById(R.id.saveVisualInventory).performClick();
        assertEquals(register.getString(R.string.msgFillOneMaterial), Ui.dialogMessage());
        assertTrue(LocalDb.rows("SELECT * FROM T_VISUAL_INVENTORY_MATERIALS").isEmpty());
    }

    @Test
    public void theManualOpensFromTheManualsStandIn() throws Exception
    {
        VisualInventoryMaterialRegisterActivity register = openBrand(0);
        register.findViewById(R.id.manualExecution).performClick();
        Intent manual = Screens.next(register, MaterialWebViewActivity.class);
        // The address is the manuals base plus the Brazilian glossary's path.
        String address = manuals + "/visual-trade/Glosario-Brazil.pdf";
        assertEquals(address, manual.getStringExtra("UrlMaterial"));
        MaterialWebViewActivity page = Robolectric.buildActivity(MaterialWebViewActivity.class, manual).setup().get();
        // The web view loads a viewer URL whose url parameter ends with the manual's address.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.materialWebView)).getLastLoadedUrl().endsWith("url=" + address));
        try(InputStream pdf = new URL(address).openStream())
        {
            // Fetching the address must return a document that starts with the PDF signature
            // "%PDF".
            assertTrue(new String(pdf.readAllBytes(), StandardCharsets.US_ASCII).startsWith("%PDF"));
        }
    }
}
