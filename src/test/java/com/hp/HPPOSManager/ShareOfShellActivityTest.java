/*
 * Robolectric tests of the share-of-shelf flow. They go from the category grid through the
 * sub-category grid to the brand list, where faces are entered per brand and stored in the local
 * T_SOS table. Closing the activity from the categories screen marks that store's rows Completed
 * and adds a row to T_ACTIVITIES_COMPLETED. Each test starts from a synced adviser session, builds
 * the screens from intents it writes itself or from those that Screens.next reads back, and checks
 * results through LocalDb queries. Several tests seed T_SOS first, to show that other stores' rows
 * and Completed rows are left as they were.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Share of shelf, from the visit's tile 4 down to the faces per brand, then closing the activity. */
@RunWith(RobolectricTestRunner.class)
public class ShareOfShellActivityTest
{
    /**
     * The point of sale every intent carries; rows seeded with POS-200 stand for another store.
     */
    static final String POS = "POS-100";

    /**
     * Signs in and syncs before each test, so the category, sub-category and brand catalogs are on
     * the phone.
     */
    @Before
    public void signInAndSync() throws Exception
    {
        Backend.get();
        Session.signInAndSync("adviser@example.com", "adviser1");
    }

    /** The intent ActivitiesActivity.openShareOfShell builds for tile 4. */
    static Intent tile()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareOfShellActivity.class);
        intent.putExtra("activityName", "Share of shelf");
        // 74 is the appointment activity that closing marks Completed, and 70 is the appointment
        // recorded in T_ACTIVITIES_COMPLETED.
        intent.putExtra("idAppointmentActivity", 74);
        intent.putExtra("posCode", POS);
        intent.putExtra("idAppointment", 70);
        return intent;
    }

    @Test
    public void facesEnteredPerBrandAreStoredAndClosingMarksThemCompleted() throws Exception
    {
        ActivityController<ShareOfShellActivity> screen = Robolectric.buildActivity(ShareOfShellActivity.class, tile()).setup();
        ShareOfShellActivity categories = screen.get();
        GridView grid = categories.findViewById(R.id.listCategoriesSoS);
        // The grid is filled asynchronously; three categories come from the synced catalog.
        Ui.waitFor(() -> Screens.rows(grid) == 3);
        assertEquals("Notebooks", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.sosCategoryName)).getText().toString());

        Screens.tapRow(grid, 0);
        // Builds the next screen from the intent the categories screen started, after checking
        // that it targets SubCategoriesActivity.
        SubCategoriesActivity subCategories = Robolectric.buildActivity(SubCategoriesActivity.class, Screens.next(categories, SubCategoriesActivity.class)).setup().get();
        GridView subGrid = subCategories.findViewById(R.id.listCategoriesSoS);
        Ui.waitFor(() -> Screens.rows(subGrid) == 2);
        Screens.tapRow(subGrid, 0);

        BrandsShareOfShellActivity brands = Robolectric.buildActivity(BrandsShareOfShellActivity.class, Screens.next(subCategories, BrandsShareOfShellActivity.class)).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsSoS);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        EditText hp = list.getAdapter().getView(0, null, list).findViewById(R.id.quantitySos);
        Taps.type(hp, "7");
        brands.findViewById(R.id.saveBrandsSOS).performClick();
        // Saving brings the user back, so the brand screen finishes at once while the insert is
        // still running.
        assertTrue(brands.isFinishing());
        Ui.waitFor(() -> !LocalDb.rows("SELECT * FROM T_SOS").isEmpty());
        // Faces 7 for sub-category 21 and brand 1 are stored as Started for this store; the
        // completion date is not part of the check.
        assertEquals(Arrays.asList(Arrays.asList("7", "21", "1", "Started", POS)),
                LocalDb.rows("SELECT FACES, ID_SUBCATEGORY, ID_BRAND, STATUS, POS_CODE FROM T_SOS"));

        // Back on the categories: the save button is now on; confirming closes the activity.
        Button save = categories.findViewById(R.id.saveSOS);
        // Pausing and resuming stands for coming back to the categories screen; the resume reloads
        // the grid and the state of the save button.
        screen.pause().resume();
        // The save button exposes its state through its tag, Enabled or Disabled, which the test
        // reads instead of the view's enabled flag.
        Ui.waitFor(() -> "Enabled".equals(save.getTag()));
        save.performClick();
        assertEquals(categories.getString(R.string.msgConfirmCloseActivity), Ui.dialogMessage());
        Screens.accept();
        Ui.waitFor(categories::isFinishing);
        // After confirming, the row carries appointment activity 74 and is Completed.
        assertEquals(Arrays.asList(Arrays.asList("74", "Completed")), LocalDb.rows("SELECT ID_APPOINTMENT_ACTIVITY, STATUS FROM T_SOS"));
        List<List<String>> completed = LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED");
        // The completed activity is recorded with activity id 4 for appointment 70 at this store.
        assertEquals(Arrays.asList(Arrays.asList("4", "70", POS)), completed);
    }

    @Test
    public void closingTheActivityLeavesTheSharesOfOtherStoresPending() throws Exception
    {
        // A Started row for another store must not be enough to enable closing this one.
        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 5, 21, 1, "Started", "2024-05-02T11:00:00", "POS-200");
        ActivityController<ShareOfShellActivity> screen = Robolectric.buildActivity(ShareOfShellActivity.class, tile()).setup();
        ShareOfShellActivity categories = screen.get();
        Button save = categories.findViewById(R.id.saveSOS);
        Ui.waitFor(() -> save.getTag() != null);
        assertEquals("Disabled", save.getTag());

        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 7, 21, 1, "Started", "2024-05-02T10:00:00", POS);
        screen.pause().resume();
        // Adding a Started row for this store and reloading turns the save button to Enabled.
        Ui.waitFor(() -> "Enabled".equals(save.getTag()));
        save.performClick();
        Screens.accept();
        Ui.waitFor(categories::isFinishing);
        // Ordered by DATE_START, this store's row (10:00) comes first and is Completed, while
        // POS-200's row (11:00) stays Started.
        assertEquals(Arrays.asList(Arrays.asList("7", "Completed", POS), Arrays.asList("5", "Started", "POS-200")),
                LocalDb.rows("SELECT FACES, STATUS, POS_CODE FROM T_SOS ORDER BY DATE_START"));
    }

    @Test
    public void aCategoryTappedWhileTheGridReloadsOpensThatCategory() throws Exception
    {
        ActivityController<ShareOfShellActivity> screen = Robolectric.buildActivity(ShareOfShellActivity.class, tile()).setup();
        ShareOfShellActivity categories = screen.get();
        GridView grid = categories.findViewById(R.id.listCategoriesSoS);
        Ui.waitFor(() -> Screens.rows(grid) == 3);

        // The phone is busy, so the reload on returning waits in the queue.
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks AsyncTask's serial executor until the latch opens, so the reload started by the
        // resume waits behind this task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch(InterruptedException e) { } });
        screen.pause().resume();
        try
        {
            Screens.tapRow(grid, 0);
        }
        finally
        {
            // Released in finally so that the executor is not left blocked for later tasks, even
            // if the tap fails.
            busy.countDown();
        }
        Ui.settle();
        // The tap made while the reload was waiting still opens the category it showed, Notebooks.
        assertEquals("Notebooks", Screens.next(categories, SubCategoriesActivity.class).getStringExtra("categoryName"));
    }

    /** The intent SubCategoriesActivity builds for the sub-category tapped. */
    static Intent brandsOf(int subCategory)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandsShareOfShellActivity.class);
        intent.putExtra("subCategoryName", "Consumer notebooks");
        intent.putExtra("posCode", POS);
        intent.putExtra("idCategory", 3);
        // Sub-category 21 is the one the seeded rows and the first-test insert use.
        intent.putExtra("idSubCategory", subCategory);
        return intent;
    }

    @Test
    public void savingWithNothingEnteredIsRefused() throws Exception
    {
        BrandsShareOfShellActivity brands = Robolectric.buildActivity(BrandsShareOfShellActivity.class, brandsOf(21)).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsSoS);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        brands.findViewById(R.id.saveBrandsSOS).performClick();
        // With no faces typed, the brand screen refuses to save and stays open.
        assertEquals(brands.getString(R.string.msgFillOneBrand), Ui.dialogMessage());
        assertTrue(!brands.isFinishing());

        ShareOfShellActivity categories = Robolectric.buildActivity(ShareOfShellActivity.class, tile()).setup().get();
        Button save = categories.findViewById(R.id.saveSOS);
        Ui.waitFor(() -> save.getTag() != null);
        save.performClick();
        // The categories screen refuses to close when nothing has been stored, and no completion
        // is recorded.
        assertEquals(categories.getString(R.string.msgFillOneCategory), Ui.dialogMessage());
        assertTrue(LocalDb.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").isEmpty());
    }

    @Test
    public void storedFacesShowAgainAndASecondSaveUpdatesThem() throws Exception
    {
        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 7, 21, 1, "Started", "2024-05-02T10:00:00", POS);
        BrandsShareOfShellActivity brands = Robolectric.buildActivity(BrandsShareOfShellActivity.class, brandsOf(21)).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsSoS);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        // Stored faces load asynchronously into the first brand's box, so the test waits for the 7
        // before editing it.
        Ui.waitFor(() -> "7".equals(faces(list, 0).getText().toString()));
        EditText hp = faces(list, 0);
        Taps.type(hp, "9");
        brands.findViewById(R.id.saveBrandsSOS).performClick();
        // The second save updates the one existing row instead of adding another, and leaves it
        // Started.
        Ui.waitFor(() -> LocalDb.rows("SELECT FACES FROM T_SOS").get(0).get(0).equals("9"));
        assertEquals(Arrays.asList(Arrays.asList("9", "Started")), LocalDb.rows("SELECT FACES, STATUS FROM T_SOS"));
    }

    @Test
    public void savingFacesLeavesOtherStoresAndCompletedSharesAsTheyWere() throws Exception
    {
        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 7, 21, 1, "Started", "2024-05-02T10:00:00", POS);
        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 4, 21, 1, "Completed", "2024-04-02T10:00:00", POS);
        LocalDb.exec("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", 5, 21, 1, "Started", "2024-05-02T11:00:00", "POS-200");
        BrandsShareOfShellActivity brands = Robolectric.buildActivity(BrandsShareOfShellActivity.class, brandsOf(21)).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsSoS);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        Ui.waitFor(() -> "7".equals(faces(list, 0).getText().toString()));
        EditText hp = faces(list, 0);
        Taps.type(hp, "9");
        brands.findViewById(R.id.saveBrandsSOS).performClick();
        Ui.settle();
        // Only this store's Started row changes to 9; the older Completed row and POS-200's row
        // keep their values.
        assertEquals(Arrays.asList(Arrays.asList("4", "Completed", POS), Arrays.asList("9", "Started", POS), Arrays.asList("5", "Started", "POS-200")),
                LocalDb.rows("SELECT FACES, STATUS, POS_CODE FROM T_SOS ORDER BY DATE_START"));
    }

    @Test
    public void aCountTooLargeForTheBoxIsNotTaken() throws Exception
    {
        BrandsShareOfShellActivity brands = Robolectric.buildActivity(BrandsShareOfShellActivity.class, brandsOf(21)).setup().get();
        ListView list = brands.findViewById(R.id.listBrandsSoS);
        Ui.waitFor(() -> Screens.rows(list) == 4);
        EditText hp = faces(list, 0);
        // Eleven digits, beyond the 32-bit int maximum of 2147483647; the save responds as if no
        // brand were filled.
        Taps.type(hp, "99999999999");
        brands.findViewById(R.id.saveBrandsSOS).performClick();
        assertEquals(brands.getString(R.string.msgFillOneBrand), Ui.dialogMessage());
    }

    /**
     * Builds a fresh row view through the adapter each time, so the box shows the adapter's
     * current value for that row.
     */
    static EditText faces(ListView list, int row)
    {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.quantitySos);
    }
}
