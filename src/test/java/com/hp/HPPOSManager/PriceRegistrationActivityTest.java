/*
 * Drives the price registration screens through Robolectric against a backend that records every
 * request it receives, then checks what was sent and what landed in the local database. Each test
 * signs in and syncs, then walks the screens by building each next activity from the intent the
 * previous one started, using the steps in PriceFeedbackSteps. The backend's request count is
 * taken before each test, so lookups see only that test's requests. The register controller is
 * kept in a field because chooseProduct must pause and resume the same screen that
 * openNewPriceScreen opened.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.PriceFeedbackSteps.confirm;
import static com.hp.HPPOSManager.PriceFeedbackSteps.cameraReady;
import static com.hp.HPPOSManager.PriceFeedbackSteps.lastPhotoUrl;
import static com.hp.HPPOSManager.PriceFeedbackSteps.message;
import static com.hp.HPPOSManager.PriceFeedbackSteps.takePhoto;
import static com.hp.HPPOSManager.PriceFeedbackSteps.text;
import static com.hp.HPPOSManager.PriceFeedbackSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/**
 * Price registration, activity 9 of a visit: register a new price, edit and delete a registered
 * one. Colombia (adviser) registers through the new-price screen; Brazil lists the store's
 * unregistered products and edits them.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceRegistrationActivityTest
{
    /**
     * Shared backend from Backend.get(); where the tests read its received list or tables
     * directly, they hold its monitor.
     */
    SoapBackend backend;
    /**
     * Size of the backend's received list when the test began; request lookups and the subList of
     * promotion requests start here, so earlier tests' requests are ignored.
     */
    int start;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openNewPriceScreen and used by chooseProduct, so chooseProduct only works after a
     * new-price screen has been opened in the same test.
     */
    ActivityController<PriceRegistrationRegisterBrazil> register;

    /**
     * Runs before each test: takes the backend and marks where this test's requests begin.
     */
    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        start = backend.received.size();
    }

    @Test
    public void registersANewPriceWithAPhoto() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        PriceRegistrationRegisterBrazil screen = openNewPriceScreen("10509", "CO005");
        // HPCOL-B2 is one of three unregistered products at CO005, so the picker is expected to
        // hold 3 rows.
        chooseProduct("HPCOL-B2", 3);

        // Colombia chooses MCA on or off; the product's promotion stands in for the reference price.
        assertEquals(screen.getString(R.string.promotionPrice), text(screen, R.id.reference_price_label));
        assertEquals("1,199", text(screen, R.id.reference_price));
        assertEquals("HP Laptop 15 B2", text(screen, R.id.btnAddPrd_br));
        screen.findViewById(R.id.offMca).performClick();
        // Typed one character at a time so the field formats as it goes: 1234.5 comes back with a
        // comma grouping separator, as 1,234.5.
        type(screen.findViewById(R.id.regular_price_br), "1234.5");
        assertEquals("1,234.5", text(screen, R.id.regular_price_br));
        ((EditText) screen.findViewById(R.id.comments_pr_br)).setText("Label missing on the shelf");
        // Permissions are granted before the camera button is tapped, so the tap starts the
        // capture intent that takePhoto then answers.
        cameraReady();
        screen.findViewById(R.id.camera_pr).performClick();
        takePhoto(screen);

        screen.findViewById(R.id.btnSavePrice).performClick();
        confirm(screen.getString(R.string.inventory_register_save_dialog));
        // Waits for both, because the screen finishes as soon as the save is confirmed while the
        // requests run on afterwards; waiting only for isFinishing could read the requests too
        // early.
        Ui.waitFor(() -> screen.isFinishing() && Backend.lastRequest(start, "update_activity_status") != null);

        Map<String, String> upload = Backend.lastRequest(start, "uploadImageToAWSServer");
        assertEquals("PriceShopping", upload.get("activity"));
        assertEquals("10509", upload.get("unique_id"));
        assertFalse(upload.get("imageBytes").isEmpty());
        // The insert's photo field must equal the URL the backend stored for the newest IMAGES
        // row, so the upload has to complete before the price insert is sent.
        assertEquals(lastPhotoUrl(backend), Backend.lastRequest(start, "insertProductShopping").get("photo"));
        // Exactly one completion row for activity 9 at this store is expected after the save.
        assertEquals(1, count("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 9 AND POS_CODE = 'CO005'"));
        // The store's list holds the new price.
        ListView list = openBrandProducts("10509", "CO005", 10).findViewById(R.id.list_pr_products);
        // priceRows unwraps the header adapter, so the count covers price rows only, here the
        // single new one.
        assertEquals(1, priceRows(list).getCount());
        assertEquals("HPCOL-B2", text(list.getChildAt(0), R.id.price_list_sku));
        // The stored price keeps a dot decimal and no grouping separator, unlike the formatted
        // field.
        assertEquals("1234.5", text(list.getChildAt(0), R.id.price_list_price));
    }

    @Test
    public void eachPriceOfTheVisitKeepsItsOneCompletionRow() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        String[] skus = {"HPCOL-B2", "HPCOL-C3"};
        for(int saved = 0; saved < skus.length; saved++)
        {
            PriceRegistrationRegisterBrazil screen = openNewPriceScreen("10209", "CO002");
            // After the first save HPCOL-B2 is registered, so the picker offers 3 - 0 = 3 rows the
            // first time and 3 - 1 = 2 the second.
            chooseProduct(skus[saved], 3 - saved);
            screen.findViewById(R.id.offMca).performClick();
            type(screen.findViewById(R.id.regular_price_br), "1000");
            screen.findViewById(R.id.btnSavePrice).performClick();
            confirm(screen.getString(R.string.inventory_register_save_dialog));
            Ui.waitFor(screen::isFinishing);
        }
        // Lets the remaining background work finish before the database is counted.
        Ui.settle();
        // Both saves mark the same appointment, and they must leave a single completion row
        // between them.
        assertEquals(1, count("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 9 AND ID_APPOINTMENT = 10209"));
    }

    @Test
    public void theFormAsksForAProductThenTheMcaChoiceThenTheRegularPrice() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        PriceRegistrationRegisterBrazil screen = openNewPriceScreen("10109", "CO001");

        // With nothing chosen, the first check to fail is the product.
        screen.findViewById(R.id.btnSavePrice).performClick();
        assertEquals(screen.getString(R.string.mandatory_product), message());

        chooseProduct("HPCOL-C3", 2);
        // For HPCOL-C3 the label reads as the reference price, not the promotion price shown for
        // HPCOL-B2.
        assertEquals(screen.getString(R.string.referencePrice), text(screen, R.id.reference_price_label));
        assertEquals("899", text(screen, R.id.reference_price));
        screen.findViewById(R.id.btnSavePrice).performClick();
        // A product alone is not enough: the MCA radios are checked next, then the regular price.
        assertEquals(screen.getString(R.string.mandatory_radios), message());

        screen.findViewById(R.id.offMca).performClick();
        screen.findViewById(R.id.btnSavePrice).performClick();
        assertEquals(screen.getString(R.string.mandatory_regular), message());

        // None of the failed checks sent an upload or an insert.
        assertEquals(null, Backend.lastRequest(start, "uploadImageToAWSServer"));
        assertEquals(null, Backend.lastRequest(start, "insertProductShopping"));
        // Leaving drops the chosen product, so the next new price starts without one.
        screen.onBackPressed();
        assertEquals(null, PriceRegistrationRegisterBrazil.sku);
    }

    @Test
    public void brazilEditsAStoreProductsPriceWithPromotions() throws Exception
    {
        Session.signInAndSync("brasil@example.com", "brasil1");
        PriceRegistrationProducts products = openBrandProducts("20109", "BR001", 20);

        // No new-price button in Brazil: the list adds the store's products that have no price yet.
        assertEquals(View.GONE, products.findViewById(R.id.prd_plus).getVisibility());
        ListView list = products.findViewById(R.id.list_pr_products);
        assertEquals(2, priceRows(list).getCount());
        // Row 0 is the registered price and shows a delete button; row 1 is a store product with
        // no price yet and hides it.
        View registered = list.getChildAt(0), local = list.getChildAt(1);
        assertEquals("HPBR-N1", text(registered, R.id.price_list_sku));
        assertEquals(View.VISIBLE, registered.findViewById(R.id.price_list_delete).getVisibility());
        assertEquals("HPBR-N2", text(local, R.id.price_list_sku));
        assertEquals(View.GONE, local.findViewById(R.id.price_list_delete).getVisibility());

        local.performClick();
        // The tap starts the edit screen, which is built from the intent it recorded, as every
        // next screen is in these tests.
        PriceRegistrationEditProduct edit = Robolectric.buildActivity(PriceRegistrationEditProduct.class, shadowOf(products).getNextStartedActivity()).setup().get();
        assertEquals("HP Notebook N2", text(edit, R.id.btnAddPrd_br));
        // An unregistered product opens with an empty regular price.
        assertEquals("", text(edit, R.id.regular_price_br));
        type(edit.findViewById(R.id.regular_price_br), "1234,5");
        // This formatting uses a comma decimal and dot grouping: 1234,5 shows as 1.234,5.
        assertEquals("1.234,5", text(edit, R.id.regular_price_br));
        edit.findViewById(R.id.btnPromoInclude).performClick();
        // The promotions button opens an appcompat AlertDialog; two boxes are checked and kept
        // with its positive button.
        AlertDialog promotions = (AlertDialog) ShadowDialog.getLatestDialog();
        promotions.findViewById(R.id.checkbox_mouse).performClick();
        promotions.findViewById(R.id.checkbox_other).performClick();
        promotions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        edit.findViewById(R.id.btnSavePrice).performClick();
        confirm(edit.getString(R.string.inventory_register_save_dialog));
        Ui.waitFor(() -> edit.isFinishing() && Backend.lastRequest(start, "update_activity_status") != null);

        List<String> promotionsSent = new ArrayList<>();
        // Collected under the backend's monitor, the same lock lastPhotoUrl takes to read its
        // tables.
        synchronized(backend)
        {
            for(Map<String, String> request : backend.received.subList(start, backend.received.size()))
                if("insertProductShoppingPromotions".equals(request.get("operation")))
                    promotionsSent.add(request.get("name"));
        }
        // Exactly two promotion requests, one per checked box, named 136 and 99; an extra or
        // repeated promotion fails the size check.
        assertTrue(promotionsSent.contains("136") && promotionsSent.contains("99") && promotionsSent.size() == 2);
        assertEquals(1, count("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 9 AND POS_CODE = 'BR001'"));
        // The store's list holds both prices now.
        list = openBrandProducts("20109", "BR001", 20).findViewById(R.id.list_pr_products);
        assertEquals(2, priceRows(list).getCount());
        assertEquals("HPBR-N2", text(list.getChildAt(1), R.id.price_list_sku));
        // Saved as 1234.5 although it was typed with a comma decimal; the row now counts as
        // registered and shows delete.
        assertEquals("1234.5", text(list.getChildAt(1), R.id.price_list_price));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.price_list_delete).getVisibility());
    }

    @Test
    public void aNewPriceTheServerFailsToSaveIsReportedAfterTheScreenCloses() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        // This register screen reads the product from its static sku and productName fields, so
        // they are set before the activity is built.
        Intent intent = new Intent(context, PriceRegistrationRegister.class);
        intent.putExtra("brandID", "1");
        intent.putExtra("AppointmentID", "10109");
        intent.putExtra("posCode", "CO001");
        intent.putExtra("idSubretail", 10);
        PriceRegistrationRegister.sku = "HPCOL-C3";
        PriceRegistrationRegister.productName = "HP Desktop C3";
        PriceRegistrationRegister screen = Robolectric.buildActivity(PriceRegistrationRegister.class, intent).setup().get();
        type(screen.findViewById(R.id.regular_price), "1000");
        screen.findViewById(R.id.na_pr).performClick();

        // Inside this block the backend has no PRICE_SHOPPING table, so the price insert fails on
        // the server.
        Backend.withoutTable("PRICE_SHOPPING", () ->
        {
            screen.findViewById(R.id.btnSavePrice).performClick();
            confirm(screen.getString(R.string.inventory_register_save_dialog));
            // The screen finishes right after the confirmation, before the insert has been sent,
            // which is why the failure can only arrive as a toast.
            assertTrue(screen.isFinishing());
            Ui.waitFor(() -> Backend.lastRequest(start, "insertProductShopping") != null);
            Ui.settle();
        });

        assertEquals(context.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        // No completion row: a failed insert must not mark the activity done.
        assertEquals(0, count("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 9 AND ID_APPOINTMENT = 10109"));
    }

    @Test
    public void offlineAnEditedPriceWithPromotionsSendsNothingAndTheScreenStaysUsable() throws Exception
    {
        Session.signInAndSync("brasil@example.com", "brasil1");
        PriceRegistrationProducts products = openBrandProducts("20109", "BR001", 20);
        ((ListView) products.findViewById(R.id.list_pr_products)).getChildAt(1).performClick();
        PriceRegistrationEditProduct edit = Robolectric.buildActivity(PriceRegistrationEditProduct.class, shadowOf(products).getNextStartedActivity()).setup().get();
        type(edit.findViewById(R.id.regular_price_br), "1234,5");
        edit.findViewById(R.id.btnPromoInclude).performClick();
        AlertDialog promotions = (AlertDialog) ShadowDialog.getLatestDialog();
        promotions.findViewById(R.id.checkbox_mouse).performClick();
        promotions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dropping the active network after the promotions are chosen makes the save run offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        edit.findViewById(R.id.btnSavePrice).performClick();
        confirm(edit.getString(R.string.inventory_register_save_dialog));
        Ui.settle();

        // Offline, the progress dialog is dismissed, the screen stays open, and neither promotions
        // nor the status update are sent.
        assertFalse(edit.progressDialog.isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(null, Backend.lastRequest(start, "insertProductShoppingPromotions"));
        assertEquals(null, Backend.lastRequest(start, "update_activity_status"));
    }

    @Test
    public void theOtherBrandsEntryOpensItsOwnBrand() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        Intent tile = new Intent(context, PriceRegistrationActivity.class);
        tile.putExtra("AppointmentID", "10109");
        tile.putExtra("posCode", "CO001");
        tile.putExtra("idSubretail", 10);
        PriceRegistrationActivity brands = Robolectric.buildActivity(PriceRegistrationActivity.class, tile).setup().get();
        Ui.settle();
        ListView brandList = brands.findViewById(R.id.list_brands);
        // Row 3 of the brand list is the other-brands entry; tapping it passes brandID 4 to the
        // next screen.
        assertEquals(brands.getString(R.string.otherBrands), ((IdLabel) brandList.getAdapter().getItem(3)).getLabel());
        shadowOf(brandList).performItemClick(3);
        assertEquals("4", shadowOf(brands).getNextStartedActivity().getStringExtra("brandID"));
    }

    @Test
    public void deletesARegisteredPrice() throws Exception
    {
        Session.signInAndSync("brasil@example.com", "brasil1");
        PriceRegistrationProducts products = openBrandProducts("20309", "BR003", 20);

        ((ListView) products.findViewById(R.id.list_pr_products)).getChildAt(0).findViewById(R.id.price_list_delete).performClick();
        confirm(products.getString(R.string.inventory_register_delete_dialog));
        // Confirming the delete starts PriceRegistrationDelete, which does its work once built.
        PriceRegistrationDelete delete = Robolectric.buildActivity(PriceRegistrationDelete.class, shadowOf(products).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> delete.isFinishing() && Backend.lastRequest(start, "update_activity_status") != null);

        // The status update carries the appointment activity that was passed as AppointmentID,
        // here 20309.
        assertEquals("20309", Backend.lastRequest(start, "update_activity_status").get("id_activity"));
        // The store's list holds no price: both products show as not registered.
        ListView list = openBrandProducts("20309", "BR003", 20).findViewById(R.id.list_pr_products);
        // Both products still appear, now with delete hidden, since neither has a price.
        assertEquals(2, priceRows(list).getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.price_list_delete).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.price_list_delete).getVisibility());
    }

    @Test
    public void aDeleteTheServerFailsIsReportedAndNotMarkedCompleted() throws Exception
    {
        Session.signInAndSync("brasil@example.com", "brasil1");
        PriceRegistrationProducts products = openBrandProducts("20109", "BR001", 20);
        ((ListView) products.findViewById(R.id.list_pr_products)).getChildAt(0).findViewById(R.id.price_list_delete).performClick();
        confirm(products.getString(R.string.inventory_register_delete_dialog));
        // The intent is taken before the table is removed, so only the delete screen itself runs
        // against the failing backend.
        Intent intent = shadowOf(products).getNextStartedActivity();

        Backend.withoutTable("PRICE_SHOPPING", () ->
        {
            PriceRegistrationDelete delete = Robolectric.buildActivity(PriceRegistrationDelete.class, intent).setup().get();
            Ui.waitFor(() -> Backend.lastRequest(start, "insertProductShopping") != null);
            Ui.settle();

            // The failure shows as a dialog message on the still-open delete screen, and no
            // completion status is sent.
            assertEquals(delete.getString(R.string.error_connection), message());
            assertFalse(delete.isFinishing());
            assertEquals(null, Backend.lastRequest(start, "update_activity_status"));
        });
    }

    @Test
    public void offlineTheDeleteWaitsForARetryAndSendsNothing() throws Exception
    {
        Session.signInAndSync("brasil@example.com", "brasil1");
        PriceRegistrationProducts products = openBrandProducts("20109", "BR001", 20);
        // The network is cut before the delete is confirmed, so the delete screen starts offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        ((ListView) products.findViewById(R.id.list_pr_products)).getChildAt(0).findViewById(R.id.price_list_delete).performClick();
        confirm(products.getString(R.string.inventory_register_delete_dialog));
        PriceRegistrationDelete delete = Robolectric.buildActivity(PriceRegistrationDelete.class, shadowOf(products).getNextStartedActivity()).setup().get();

        // Offline, the delete screen asks the user to verify the connection, stays open and sends
        // no insert.
        assertEquals(delete.getString(R.string.msgVerifyConn), message());
        assertFalse(delete.isFinishing());
        assertEquals(null, Backend.lastRequest(start, "insertProductShopping"));
    }

    // ---- the way through the screens

    /** Tile 9 of the visit (extras as ActivitiesActivity puts them), then the brand chosen. */
    private PriceRegistrationProducts openBrandProducts(String appointmentActivity, String posCode, int subretail) throws Exception
    {
        // Builds the brand list as the visit tile does; the settle after setup lets it load its
        // brands before they are read.
        Intent tile = new Intent(context, PriceRegistrationActivity.class);
        tile.putExtra("AppointmentID", appointmentActivity);
        tile.putExtra("posCode", posCode);
        tile.putExtra("idSubretail", subretail);
        PriceRegistrationActivity brands = Robolectric.buildActivity(PriceRegistrationActivity.class, tile).setup().get();
        Ui.settle();
        ListView brandList = brands.findViewById(R.id.list_brands);
        // Row 0 must be the first brand; tapping it starts the product list for that brand.
        assertEquals("HP", ((IdLabel) brandList.getAdapter().getItem(0)).getLabel());
        shadowOf(brandList).performItemClick(0);

        PriceRegistrationProducts products = Robolectric.buildActivity(PriceRegistrationProducts.class, shadowOf(brands).getNextStartedActivity()).setup().get();
        // Lets the product list load its rows before the caller reads them.
        Ui.settle();
        return products;
    }

    /** The brand's prices at the store (the visit's appointment activity), then the new-price button. */
    private PriceRegistrationRegisterBrazil openNewPriceScreen(String appointmentActivity, String posCode) throws Exception
    {
        // Always uses subretail 10; the controller is kept in register so chooseProduct can pause
        // and resume this screen.
        PriceRegistrationProducts products = openBrandProducts(appointmentActivity, posCode, 10);
        products.findViewById(R.id.prd_plus).performClick();
        register = Robolectric.buildActivity(PriceRegistrationRegisterBrazil.class, shadowOf(products).getNextStartedActivityForResult().intent).setup();
        Ui.settle();
        return register.get();
    }

    /** The product button lists the store's products of the brand not registered there; a tap on one brings it back. */
    private void chooseProduct(String sku, int unregistered) throws Exception
    {
        register.get().findViewById(R.id.btnAddPrd_br).performClick();
        Intent intent = shadowOf(register.get()).getNextStartedActivityForResult().intent;
        // Paused as the system would pause it when the picker covers it, and resumed after the
        // result below.
        register.pause();
        PriceRegistrationAddProduct add = Robolectric.buildActivity(PriceRegistrationAddProduct.class, intent).setup().get();
        Ui.settle();
        // Registered products and other stores' products are left out; prices are the store's.
        ListView list = add.findViewById(R.id.list_pr_products);
        // The picker holds only this store's products that are not yet registered, so its count is
        // the expected unregistered number.
        assertEquals(unregistered, list.getAdapter().getCount());
        View chosen = null;
        // Finds the row by SKU; if none matches, chosen stays null and the price check below
        // throws.
        for(int i = 0; i < list.getChildCount(); i++)
            if(text(list.getChildAt(i), R.id.pr_add_product_sku).equals(sku))
                chosen = list.getChildAt(i);
        // Prices are the store's: 1,349.5 for HPCOL-B2 and 0 for the other product chosen here.
        assertEquals("HPCOL-B2".equals(sku) ? "1,349.5" : "0", text(chosen, R.id.pr_add_product_price));
        chosen.performClick();
        assertTrue(add.isFinishing());

        // The result comes back canceled with no data, yet the chosen product still shows after
        // resume, so the choice does not travel in the result.
        shadowOf(register.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        register.resume();
        Ui.settle();
    }

    private int count(String query)
    {
        // Opens a new helper on each call and closes the cursor after counting, so only the row
        // count leaves the method.
        Cursor cursor = new DatabaseHelper(context).getWritableDatabase().rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static PriceListAdapter priceRows(ListView list)
    {
        // The list wraps its PriceListAdapter in a HeaderViewListAdapter; unwrapping counts price
        // rows without header or footer views.
        return (PriceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
