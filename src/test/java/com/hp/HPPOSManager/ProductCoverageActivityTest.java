/*
 * Tests product coverage through Robolectric: a coverage screen lists brands, a register screen
 * for each brand lists categories to check, and checked categories are stored in
 * T_PRODUCT_COVERAGE. Each test opens the screen from the same tile intent, waits for the lists to
 * fill, and reads the local database through LocalDb. Saving a brand writes rows with no
 * appointment activity; closing the coverage screen then stamps the tile's activity id onto its
 * own POS's rows and records the tile in T_ACTIVITIES_COMPLETED. The coverage screen is paused and
 * resumed after a save, then the test waits for it to report coverage before closing.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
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
import java.util.Collections;

/** Product coverage, the categories each brand covers at the POS, from the visit's tile 10. */
@RunWith(RobolectricTestRunner.class)
public class ProductCoverageActivityTest
{
    /**
     * POS code put on the tile intent; rows stored for it are told apart from those saved for
     * POS-101.
     */
    static final String POS = "POS-100";

    @Before
    public void signInAndSync() throws Exception
    {
        Backend.get();
        Session.signInAndSync("adviser@example.com", "adviser1");
    }

    /** The intent ActivitiesActivity.openProductCoverage builds for tile 10. */
    static Intent tile()
    {
        // The tests expect activity id 80 to be stamped on closing, and appointment 70 to land in
        // the completion row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductCoverageActivity.class);
        intent.putExtra("activityName", "Product coverage");
        intent.putExtra("idAppointmentActivity", 80);
        intent.putExtra("posCode", POS);
        intent.putExtra("idAppointment", 70);
        return intent;
    }

    static CheckBox category(ListView list, int row)
    {
        // Each call asks the adapter for a new row view, with no view to recycle, so the box
        // returned is not the one on screen; the tests read and click it directly.
        return list.getAdapter().getView(row, null, list).findViewById(R.id.subCategoryCheck);
    }

    ProductCoverageRegisterActivity openBrand(ProductCoverageActivity coverage, int row) throws Exception
    {
        ListView brands = coverage.findViewById(R.id.brandsProductsCoverage);
        // Waits for the four brands before tapping, and for five categories on the brand's screen
        // before returning.
        Ui.waitFor(() -> Screens.rows(brands) == 4);
        Screens.tapRow(brands, row);
        ProductCoverageRegisterActivity register = Robolectric.buildActivity(ProductCoverageRegisterActivity.class, Screens.next(coverage, ProductCoverageRegisterActivity.class)).setup().get();
        ListView categories = register.findViewById(R.id.categoriesProductsCoverage);
        Ui.waitFor(() -> Screens.rows(categories) == 5);
        return register;
    }

    @Test
    public void categoriesCheckedForABrandAreStoredAndClosingStampsTheActivity() throws Exception
    {
        // The controller is kept so the screen can be paused and resumed after the brand is saved.
        ActivityController<ProductCoverageActivity> screen = Robolectric.buildActivity(ProductCoverageActivity.class, tile()).setup();
        ProductCoverageActivity coverage = screen.get();
        ProductCoverageRegisterActivity register = openBrand(coverage, 0);
        assertEquals("HP", ((TextView) register.findViewById(R.id.generic_bar_title)).getText().toString());
        ListView categories = register.findViewById(R.id.categoriesProductsCoverage);
        assertEquals("Consumer notebooks", category(categories, 0).getText().toString());
        category(categories, 1).performClick();
        register.findViewById(R.id.saveRegister).performClick();
        assertTrue(register.isFinishing());
        Ui.waitFor(() -> !LocalDb.rows("SELECT * FROM T_PRODUCT_COVERAGE").isEmpty());
        // Category row 1 of brand row 0 is saved as brand 1, category 22, with no appointment
        // activity yet.
        assertEquals(Arrays.asList(Arrays.asList("1", "22", POS, null)), LocalDb.rows("SELECT ID_BRAND, ID_CATEGORY, POS_CODE, ID_APPOINTMENT_ACTIVITY FROM T_PRODUCT_COVERAGE"));

        // Pausing and resuming comes before waiting for hasCoverage, which must be true before the
        // close button is tapped.
        screen.pause().resume();
        Ui.waitFor(() -> coverage.hasCoverage);
        coverage.findViewById(R.id.saveProductCoverage).performClick();
        assertEquals(coverage.getString(R.string.msgConfirmCloseActivity), Ui.dialogMessage());
        Screens.accept();
        Ui.waitFor(coverage::isFinishing);
        // Closing stamps 80 from the tile onto the stored row and adds a completion row for tile
        // 10, appointment 70, at POS.
        assertEquals(Arrays.asList(Arrays.asList("80")), LocalDb.rows("SELECT ID_APPOINTMENT_ACTIVITY FROM T_PRODUCT_COVERAGE"));
        assertEquals(Arrays.asList(Arrays.asList("10", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
    }

    @Test
    public void aStoredCategoryShowsCheckedAndUncheckingItDeletesIt() throws Exception
    {
        // A stored category for brand 2 makes the first category of brand row 1 show as checked.
        LocalDb.exec("INSERT INTO T_PRODUCT_COVERAGE (ID_BRAND, ID_CATEGORY, POS_CODE) VALUES ( ?, ?, ?)", 2, 21, POS);
        ProductCoverageRegisterActivity register = openBrand(Robolectric.buildActivity(ProductCoverageActivity.class, tile()).setup().get(), 1);
        ListView categories = register.findViewById(R.id.categoriesProductsCoverage);
        CheckBox consumer = category(categories, 0);
        assertTrue(consumer.isChecked());
        // Unchecking the stored category and checking the second one leaves only category 22 after
        // saving.
        consumer.performClick();
        category(categories, 1).performClick();
        register.findViewById(R.id.saveRegister).performClick();
        Ui.waitFor(() -> LocalDb.rows("SELECT ID_CATEGORY FROM T_PRODUCT_COVERAGE").equals(Collections.singletonList(Arrays.asList("22"))));
    }

    @Test
    public void nothingCheckedIsNotSavedAndNothingCoveredCannotBeClosed() throws Exception
    {
        ProductCoverageActivity coverage = Robolectric.buildActivity(ProductCoverageActivity.class, tile()).setup().get();
        ProductCoverageRegisterActivity register = openBrand(coverage, 0);
        register.findViewById(R.id.saveRegister).performClick();
        // An empty save is refused with a message, and the register screen stays open.
        assertEquals(register.getString(R.string.msgFillOneField), Ui.dialogMessage());
        assertFalse(register.isFinishing());

        coverage.findViewById(R.id.saveProductCoverage).performClick();
        // With nothing stored, closing the coverage screen is refused as well.
        assertEquals(coverage.getString(R.string.msgFillOneBrand), Ui.dialogMessage());
    }

    @Test
    public void closingStampsOnlyTheCoverageOfItsOwnPos() throws Exception
    {
        // A category is saved for POS-101 first, so closing at POS-100 must leave that row
        // unstamped.
        ProductCoverageRegisterActivity elsewhere = openBrand(Robolectric.buildActivity(ProductCoverageActivity.class, tile().putExtra("posCode", "POS-101")).setup().get(), 0);
        category(elsewhere.findViewById(R.id.categoriesProductsCoverage), 1).performClick();
        elsewhere.findViewById(R.id.saveRegister).performClick();
        ActivityController<ProductCoverageActivity> screen = Robolectric.buildActivity(ProductCoverageActivity.class, tile()).setup();
        ProductCoverageRegisterActivity register = openBrand(screen.get(), 0);
        category(register.findViewById(R.id.categoriesProductsCoverage), 0).performClick();
        register.findViewById(R.id.saveRegister).performClick();
        Ui.waitFor(() -> LocalDb.rows("SELECT * FROM T_PRODUCT_COVERAGE").size() == 2);

        screen.pause().resume();
        Ui.waitFor(() -> screen.get().hasCoverage);
        screen.get().findViewById(R.id.saveProductCoverage).performClick();
        Screens.accept();
        Ui.waitFor(screen.get()::isFinishing);
        // Ordered by POS code, so POS-100's stamped row comes before POS-101's, whose activity
        // stays null.
        assertEquals(Arrays.asList(Arrays.asList(POS, "80"), Arrays.asList("POS-101", null)),
                LocalDb.rows("SELECT POS_CODE, ID_APPOINTMENT_ACTIVITY FROM T_PRODUCT_COVERAGE ORDER BY POS_CODE"));
    }
}
