/*
 * Robolectric tests walk a visit's visual trade flow: the brand list, a brand's campaigns, then
 * the execution form. The form's sub-screens (products, sub-categories, materials, camera) are
 * built from the intents the form starts, and their results are handed back by hand through
 * receiveResult. Setup signs in and syncs, keeps the first campaign's URL, and sets the static
 * visit fields of ActivitiesActivity that these screens read. The tests read the form's static
 * products and subcategories lists to tell whether a pick was recorded, and they check saves
 * through local database rows.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.SoapBackend;

/** A visual execution of a campaign at the POS (tile 8): products or sub-categories, materials, photos, partners. */
@RunWith(RobolectricTestRunner.class)
public class VisualTradeActivityTest
{
    /**
     * The store code goes into the tile intent and the static visit fields, and the
     * completed-activity rows are checked against it.
     */
    static final String POS = "POS-100";
    SoapBackend backend;
    String instructions;

    @Before
    public void signInAndSync() throws Exception
    {
        // The back end object is kept so the first test can check the last request it received on
        // save.
        backend = Backend.get();
        Session.signInAndSync("adviser@example.com", "adviser1");
        // The URL in the first row of the campaigns table is what the instructions link of
        // campaign 0 is expected to carry.
        SoapBackend.Table campaigns = backend.tables.get("VISUAL_CAMPAIGNS");
        instructions = campaigns.get(campaigns.rows.get(0), "URL");
        // What ActivitiesActivity.readIntentExtras leaves for the screens of the visit it opened.
        ActivitiesActivity.posCode = POS;
        ActivitiesActivity.idSubretail = 1;
        // Camera and storage permissions are granted before any screen starts, so taking and
        // saving photos runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent ActivitiesActivity.openVisualTrade builds for tile 8. */
    static Intent tile()
    {
        // Appointment activity 78 and appointment 70 come back in the asserts: 78 in the stored
        // execution, 70 in the completed-activity row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualTradeActivity.class);
        intent.putExtra("activityName", "Visual trade");
        intent.putExtra("pointOfSale", "Store Centro");
        intent.putExtra("idAppointmentActivity", 78);
        intent.putExtra("idAppointment", 70);
        intent.putExtra("posCode", POS);
        intent.putExtra("idSubretail", 1);
        return intent;
    }

    /** Brand row, then the campaign: the execution form of that brand and campaign. */
    ActivityController<VisualTradeMaterialActivity> openCampaign(int brandRow) throws Exception
    {
        VisualTradeActivity brands = Robolectric.buildActivity(VisualTradeActivity.class, tile()).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsVisualTrade);
        // Brands arrive after setup, so the wait polls until all four rows are in before a row is
        // tapped.
        Ui.waitFor(() -> Screens.rows(list) == 4);
        Screens.tapRow(list, brandRow);
        // Each next screen is built from the intent the previous one started, so it gets the
        // extras the app passed on.
        VisualTradeSeasonActivity campaigns = Robolectric.buildActivity(VisualTradeSeasonActivity.class, Screens.next(brands, VisualTradeSeasonActivity.class)).setup().get();
        ListView campaignList = campaigns.findViewById(R.id.listBrandsVisualTrade);
        Ui.waitFor(() -> Screens.rows(campaignList) == 2);
        // Campaign row 0 must be Back to school for both brands used here, so a different order
        // fails here rather than in later asserts.
        assertEquals("Back to school", ((TextView) campaignList.getAdapter().getView(0, null, campaignList).findViewById(R.id.nameCampaign)).getText().toString());
        Screens.tapRow(campaignList, 0);
        ActivityController<VisualTradeMaterialActivity> form = Robolectric.buildActivity(VisualTradeMaterialActivity.class, Screens.next(campaigns, VisualTradeMaterialActivity.class)).setup();
        Spinner comments = form.get().findViewById(R.id.spinnerOptionsComments);
        // The form counts as ready once the comments spinner has an adapter.
        Ui.waitFor(() -> comments.getAdapter() != null);
        return form;
    }

    /** Opens the campaign's materials, ticks the first one and goes back. */
    static void addMaterial(VisualTradeMaterialActivity form) throws Exception
    {
        form.findViewById(R.id.btnAddMaterial).performClick();
        // forResult gives the intent the form started for the material screen, which is needed
        // again to hand the result back.
        Intent opened = Screens.forResult(form, VisualTradeMaterialRegisterActivity.class.getName());
        ActivityController<VisualTradeMaterialRegisterActivity> screen = Robolectric.buildActivity(VisualTradeMaterialRegisterActivity.class, opened).setup();
        ListView materials = screen.get().findViewById(R.id.listVisualTradeMaterials);
        Ui.waitFor(() -> Screens.rows(materials) == 1);
        ((CheckBox) materials.getAdapter().getView(0, null, materials).findViewById(R.id.visual_trade_material_quantity)).performClick();
        screen.get().onBackPressed();
        // receiveResult matches the opening intent to its request code and passes the register
        // screen's result code and intent to the form, as returning to it would.
        shadowOf(form).receiveResult(opened, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    /** Opens the sub-categories, ticks the first one and goes back. */
    static void pickSubCategory(VisualTradeMaterialActivity form) throws Exception
    {
        form.findViewById(R.id.btnSubcategory).performClick();
        Intent opened = Screens.forResult(form, VisualTradeAddSubcategory.class.getName());
        VisualTradeAddSubcategory subCategories = Robolectric.buildActivity(VisualTradeAddSubcategory.class, opened).setup().get();
        ListView list = subCategories.findViewById(R.id.list_pr_products);
        Ui.waitFor(() -> Screens.rows(list) == 3);
        Screens.tapRow(list, 0);
        subCategories.onBackPressed();
        // No result intent is passed, because the pick is read back from the form's static
        // subcategories list, as the second test does.
        shadowOf(form).receiveResult(opened, shadowOf(subCategories).getResultCode(), null);
    }

    static void takePhoto(VisualTradeMaterialActivity form) throws Exception
    {
        form.findViewById(R.id.btnTakePicture1).performClick();
        Intent camera = Screens.forResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        // Camera.writePhoto gets the capture intent and a 64 by 48 size, and the result then comes
        // back as RESULT_OK with no data intent.
        Camera.writePhoto(form, camera, 64, 48);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void anHpExecutionWithProductsMaterialPhotoAndPartnerIsStoredForTheUpload() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(0).get();

        form.findViewById(R.id.btnProducts).performClick();
        Intent opened = Screens.forResult(form, VisualTradeAddProduct.class.getName());
        VisualTradeAddProduct products = Robolectric.buildActivity(VisualTradeAddProduct.class, opened).setup().get();
        ((SearchView) products.findViewById(R.id.search_product_pr)).setQuery("Pavilion", false);
        ListView found = products.findViewById(R.id.list_pr_products);
        // The wait also needs the form's static products list to be empty, so the tap below is the
        // first pick of the single Pavilion match.
        Ui.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && VisualTradeMaterialActivity.products.isEmpty());
        Screens.tapRow(found, 0);
        products.onBackPressed();
        shadowOf(form).receiveResult(opened, shadowOf(products).getResultCode(), null);

        addMaterial(form);
        takePhoto(form);
        assertEquals("1 " + form.getString(R.string.photosOf), ((TextView) form.findViewById(R.id.labelPhotosVisualTrade)).getText().toString());
        form.findViewById(R.id.checkBoxIntel).performClick();

        Device.onTop(form.getClass());
        form.findViewById(R.id.btnSaveVisualTrade).performClick();
        // Save asks for confirmation first, and only after accepting it is the form finishing.
        Ui.waitFor(() -> form.getString(R.string.confirmationSave).equals(Ui.dialogMessage()));
        Screens.accept();
        assertTrue(form.isFinishing());

        // One execution row: campaign, type and brand 1, appointment activity 78 from the intent,
        // quantity 1, the store name and no change required.
        assertEquals(Arrays.asList(Arrays.asList("1", "1", "1", "78", "1", "Store Centro", "0")),
                LocalDb.rows("SELECT ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_ACTIVITY_APPOINTMENT, QUANTITY, POINT_OF_SALE, REQUIRES_CHANGE FROM T_VISUAL_EXECUTIONS"));
        // This id links the execution to its product, material, partner and photo rows below.
        String id = LocalDb.rows("SELECT ID_MATERIAL_VISUALTRADE FROM T_VISUAL_EXECUTIONS").get(0).get(0);
        // The Pavilion match is stored as product 5Q7L2LA, and material 14 is stored with quantity
        // 1.
        assertEquals(Arrays.asList(Arrays.asList(id, "5Q7L2LA")), LocalDb.rows("SELECT * FROM T_VISUAL_EXECUTION_PRODUCTS"));
        assertEquals(Arrays.asList(Arrays.asList(id, "14", "1")), LocalDb.rows("SELECT * FROM T_VISUAL_EXECUTION_MATERIALS"));
        assertEquals(Arrays.asList(Arrays.asList(id, "1")), LocalDb.rows("SELECT * FROM T_VISUAL_EXECUTION_PARTNERS"));
        List<List<String>> photos = LocalDb.rows("SELECT PATH FROM T_VISUAL_EXECUTION_PHOTOS WHERE ID_VISUAL_EXECUTION = ?", id);
        assertEquals(1, photos.size());
        // The stored path must point at a non-empty file, so the photo was written, not just
        // listed.
        assertTrue(new File(photos.get(0).get(0)).length() > 0);
        // Activity 8 is the tile, and it is marked done for appointment 70 at this store.
        assertEquals(Arrays.asList(Arrays.asList("8", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
        assertEquals(LocalDb.rows("SELECT COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED").get(0).get(0), Session.preferences().getString("visualDate", null));
        // The last request the back end received carries campaign 1.
        assertEquals("1", backend.received.get(backend.received.size() - 1).get("IdCampaign"));
    }

    @Test
    public void anotherBrandNeedsASubCategoryThenAMaterialThenAPhoto() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(1).get();
        // With nothing picked, save asks first for a product or sub-category, then for a material,
        // then for a photo, with one message per press.
        form.findViewById(R.id.btnSaveVisualTrade).performClick();
        assertEquals(form.getString(R.string.msgSelectOnProduct), Ui.dialogMessage());

        pickSubCategory(form);
        assertEquals("21", VisualTradeMaterialActivity.subcategories.get(0).getSubcategoryId());

        form.findViewById(R.id.btnSaveVisualTrade).performClick();
        assertEquals(form.getString(R.string.selectVisualTrade), Ui.dialogMessage());
        addMaterial(form);
        form.findViewById(R.id.btnSaveVisualTrade).performClick();
        assertEquals(form.getString(R.string.msgTakeOnePhoto), Ui.dialogMessage());
        // None of the refused saves stored an execution.
        assertTrue(LocalDb.rows("SELECT * FROM T_VISUAL_EXECUTIONS").isEmpty());
    }

    @Test
    public void aBrandSearchStaysWhenTheUserComesBackFromTheBrand() throws Exception
    {
        ActivityController<VisualTradeActivity> screen = Robolectric.buildActivity(VisualTradeActivity.class, tile()).setup();
        ListView list = screen.get().findViewById(R.id.listBrandsVisualTrade);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        ((SearchView) screen.get().findViewById(R.id.searchBrandsVisualTrade)).setQuery("Len", false);
        Ui.waitFor(() -> Screens.rows(list) == 1);
        Screens.tapRow(list, 0);
        assertEquals("Lenovo", Screens.next(screen.get(), VisualTradeSeasonActivity.class).getStringExtra("brandName"));
        // This lifecycle run matches leaving for the campaign screen and coming back, and the
        // filtered list must still have one row after it.
        screen.pause().stop().restart().start().resume();
        Ui.settle();
        assertEquals(1, Screens.rows(list));
    }

    @Test
    public void aPickedSubCategoryIsUntickedWhileASearchStillRuns() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(1).get();
        form.findViewById(R.id.btnSubcategory).performClick();
        VisualTradeAddSubcategory subCategories = Robolectric.buildActivity(VisualTradeAddSubcategory.class, Screens.forResult(form, VisualTradeAddSubcategory.class.getName())).setup().get();
        ListView list = subCategories.findViewById(R.id.list_pr_products);
        Ui.waitFor(() -> Screens.rows(list) == 3);
        Screens.tapRow(list, 0);
        // A typed letter shows the picked one until the search ends.
        ((SearchView) subCategories.findViewById(R.id.search_product_pr)).setQuery("a", false);
        Screens.tapRow(list, 0);
        // The second tap lands on the picked one, so the static list is empty again.
        assertTrue(VisualTradeMaterialActivity.subcategories.isEmpty());
    }

    @Test
    public void backFromTheProductSearchShowsThePickedProducts() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(0).get();
        form.findViewById(R.id.btnProducts).performClick();
        VisualTradeAddProduct products = Robolectric.buildActivity(VisualTradeAddProduct.class, Screens.forResult(form, VisualTradeAddProduct.class.getName())).setup().get();
        SearchView search = products.findViewById(R.id.search_product_pr);
        search.performClick();
        search.setQuery("Pavilion", false);
        ListView found = products.findViewById(R.id.list_pr_products);
        Ui.waitFor(() -> Screens.rows(found) == 1 && VisualTradeMaterialActivity.products.isEmpty());
        Screens.tapRow(found, 0);
        products.onBackPressed();
        // With the search open, the back press does not finish the screen, and the list keeps its
        // one row.
        assertFalse(products.isFinishing());
        assertEquals(1, Screens.rows(found));
    }

    @Test
    public void anExecutionAtAStoreDoneOnAnEarlierVisitIsRecordedForThisVisitToo() throws Exception
    {
        // Visual trade was already done at this store on an earlier visit (appointment 60).
        LocalDb.exec("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", "8", "60", "01-01-2024", "08:00:00", POS);
        VisualTradeMaterialActivity form = openCampaign(1).get();
        pickSubCategory(form);
        addMaterial(form);
        takePhoto(form);

        Device.onTop(form.getClass());
        form.findViewById(R.id.btnSaveVisualTrade).performClick();
        // The row for this visit is already stored while the confirmation is showing, and the
        // dialog is not accepted here.
        Ui.waitFor(() -> form.getString(R.string.confirmationSave).equals(Ui.dialogMessage()));
        // Both rows remain, ordered by appointment: 60 with its old date, and 70 dated today in
        // dd-MM-yyyy.
        assertEquals(Arrays.asList(Arrays.asList("60", "01-01-2024"), Arrays.asList("70", new SimpleDateFormat("dd-MM-yyyy").format(new Date()))),
                LocalDb.rows("SELECT ID_APPOINTMENT, COMPLETED_DATE FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 8 AND POS_CODE = ? ORDER BY ID_APPOINTMENT", POS));
    }

    @Test
    public void deletingTheFirstThenTheSecondOfThreePhotosKeepsTheThirdOne() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(0).get();
        for(int i = 0; i < 3; i++)
        {
            takePhoto(form);
            Thread.sleep(2); // the compressed copy is named by the millisecond
        }
        // A copy is kept because photoPaths changes as photos are deleted.
        List<String> taken = new ArrayList<>(form.photoPaths);
        for(int deleteButton : new int[]{R.id.deleteImage1, R.id.deleteImage2})
        {
            form.findViewById(deleteButton).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Only the third path remains, so between them the two buttons removed the first and
        // second photos taken.
        assertEquals(Arrays.asList(taken.get(2)), form.photoPaths);
    }

    @Test
    public void goingBackFromACampaignWithoutMaterialsAsksForOne() throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualTradeMaterialRegisterActivity.class);
        // The register screen is opened directly for campaign 4, with no material ticked.
        intent.putExtra("idCampaign", 4);
        VisualTradeMaterialRegisterActivity screen = Robolectric.buildActivity(VisualTradeMaterialRegisterActivity.class, intent).setup().get();
        Ui.settle();
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.msgFillOneMaterial), Ui.dialogMessage());
    }

    @Test
    public void theCampaignInstructionsOpenInTheMaterialPage() throws Exception
    {
        VisualTradeMaterialActivity form = openCampaign(0).get();
        form.findViewById(R.id.instructionsVisualTrade).performClick();
        Intent page = Screens.next(form, MaterialWebViewActivity.class);
        // The page gets the URL kept in setup, and the instructions string as its name.
        assertEquals(instructions, page.getStringExtra("UrlMaterial"));
        assertEquals(form.getString(R.string.instructionsVisualTrade), page.getStringExtra("nameMaterial"));
    }
}
