/*
 * Tests the POS layout flow started from a visit's tile. The layout screen lists three categories;
 * the first opens two sub-categories, and the first of those opens POSLayoutChecked, where a check
 * box picks a layout type and save stores it. Results are read from the local database through
 * LocalDb: T_POS_LAYOUT holds the chosen type and status, and T_ACTIVITIES_COMPLETED gains a row
 * once the whole layout is saved. Each test signs in and syncs first. After storing a type, tests
 * resume the layout screen and wait for its save button's tag to read Enabled before saving.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The POS layout, one layout type per sub-category, from the visit's tile 11. */
@RunWith(RobolectricTestRunner.class)
public class POSLayoutActivityTest
{
    /**
     * Rows are kept per store code, so another code has separate rows.
     */
    static final String POS = "POS-100";

    @Before
    public void signInAndSync() throws Exception
    {
        Backend.get();
        // The sync fills in the categories the screens list; it runs before every test.
        Session.signInAndSync("adviser@example.com", "adviser1");
    }

    /** The intent ActivitiesActivity.openPosLayout builds for tile 11 (the appointment activity as text). */
    static Intent tile()
    {
        // The appointment activity id goes in as text, and the appointment id as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), POSLayoutActivity.class);
        intent.putExtra("idAppointmentActivity", "81");
        intent.putExtra("activityName", "POS layout");
        intent.putExtra("posCode", POS);
        intent.putExtra("idAppointment", 70);
        return intent;
    }

    POSLayoutChecked openSubCategory(POSLayoutActivity layout) throws Exception
    {
        GridView categories = layout.findViewById(R.id.listCategoriesSoS);
        // Waits for all three category rows before tapping the first.
        Ui.waitFor(() -> Screens.rows(categories) == 3);
        Screens.tapRow(categories, 0);
        // Screens.next returns the intent the screen started for that class, and the next screen
        // is built from it.
        POSLayoutSubCategoriesActivity subCategories = Robolectric.buildActivity(POSLayoutSubCategoriesActivity.class, Screens.next(layout, POSLayoutSubCategoriesActivity.class)).setup().get();
        GridView grid = subCategories.findViewById(R.id.listCategoriesSoS);
        Ui.waitFor(() -> Screens.rows(grid) == 2);
        Screens.tapRow(grid, 0);
        return Robolectric.buildActivity(POSLayoutChecked.class, Screens.next(subCategories, POSLayoutChecked.class)).setup().get();
    }

    @Test
    public void theLayoutTypePickedIsStoredAndClosingMarksTheLayoutCompleted() throws Exception
    {
        ActivityController<POSLayoutActivity> screen = Robolectric.buildActivity(POSLayoutActivity.class, tile()).setup();
        POSLayoutActivity layout = screen.get();
        POSLayoutChecked checked = openSubCategory(layout);
        // SO102 picks layout type 3.
        checked.findViewById(R.id.checkBoxSO102).performClick();
        checked.findViewById(R.id.btnSavePOS).performClick();
        assertTrue(checked.isFinishing());
        // The stored row holds appointment activity 81, type 3, category 21, parent 3, status
        // NotComplete and store POS-100.
        assertEquals(Arrays.asList(Arrays.asList("81", "3", "21", "3", "NotComplete", POS)),
                LocalDb.rows("SELECT ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, ID_CATEGORY, PARENT, STATUS, POS_CODE FROM T_POS_LAYOUT"));

        // Pausing and resuming makes the layout screen re-read what was stored and enable saving.
        screen.pause().resume();
        Button save = layout.findViewById(R.id.saveSOS);
        Ui.waitFor(() -> "Enabled".equals(save.getTag()));
        save.performClick();
        // Confirms the dialog the save opened.
        Screens.accept();
        assertTrue(layout.isFinishing());
        Ui.waitFor(() -> !LocalDb.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").isEmpty());
        // Saving flips the row to Completed and records activity 11 as done for appointment 70 at
        // this store.
        assertEquals(Arrays.asList(Arrays.asList("Completed")), LocalDb.rows("SELECT STATUS FROM T_POS_LAYOUT"));
        assertEquals(Arrays.asList(Arrays.asList("11", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
    }

    @Test
    public void aSavedTypeOutlivesReopeningAndLeaving() throws Exception
    {
        POSLayoutActivity layout = Robolectric.buildActivity(POSLayoutActivity.class, tile()).setup().get();
        POSLayoutChecked checked = openSubCategory(layout);
        checked.findViewById(R.id.checkBoxSO102).performClick();
        checked.findViewById(R.id.btnSavePOS).performClick();
        // Saving again without a box checked, then leaving by back, keeps the first choice in a
        // single row.
        openSubCategory(layout).findViewById(R.id.btnSavePOS).performClick();
        openSubCategory(layout).onBackPressed();
        assertEquals(Arrays.asList(Arrays.asList("3", POS)), LocalDb.rows("SELECT ID_POS_LAYOUT_TYPE, POS_CODE FROM T_POS_LAYOUT"));
    }

    @Test
    public void anotherStoresLayoutKeepsItsTypeAndStatus() throws Exception
    {
        // The same tile, but for store POS-200.
        Intent otherStore = tile().putExtra("posCode", "POS-200");
        POSLayoutChecked there = openSubCategory(Robolectric.buildActivity(POSLayoutActivity.class, otherStore).setup().get());
        there.findViewById(R.id.checkBoxSO102).performClick();
        there.findViewById(R.id.btnSavePOS).performClick();

        ActivityController<POSLayoutActivity> screen = Robolectric.buildActivity(POSLayoutActivity.class, tile()).setup();
        POSLayoutChecked here = openSubCategory(screen.get());
        // SO101 picks layout type 1.
        here.findViewById(R.id.checkBoxSO101).performClick();
        here.findViewById(R.id.btnSavePOS).performClick();
        screen.pause().resume();
        Button save = screen.get().findViewById(R.id.saveSOS);
        Ui.waitFor(() -> "Enabled".equals(save.getTag()));
        save.performClick();
        Screens.accept();
        Ui.waitFor(() -> !LocalDb.rows("SELECT * FROM T_ACTIVITIES_COMPLETED").isEmpty());
        // Ordered by POS_CODE so POS-100 comes first; completing it leaves POS-200 with type 3 and
        // NotComplete.
        assertEquals(Arrays.asList(Arrays.asList(POS, "1", "Completed"), Arrays.asList("POS-200", "3", "NotComplete")),
                LocalDb.rows("SELECT POS_CODE, ID_POS_LAYOUT_TYPE, STATUS FROM T_POS_LAYOUT ORDER BY POS_CODE"));
    }

    @Test
    public void savingWithoutATypeIsRefused() throws Exception
    {
        POSLayoutActivity layout = Robolectric.buildActivity(POSLayoutActivity.class, tile()).setup().get();
        Button save = layout.findViewById(R.id.saveSOS);
        // A non-null tag means the button has been set up; it is not Enabled, since no type is
        // stored.
        Ui.waitFor(() -> save.getTag() != null);
        save.performClick();
        // Ui.dialogMessage reads the message of the dialog the click opened.
        assertEquals(layout.getString(R.string.msgFillAllCategories), Ui.dialogMessage());

        POSLayoutChecked checked = openSubCategory(layout);
        checked.findViewById(R.id.btnSavePOS).performClick();
        // Saving a sub-category with no box checked asks for the empty field and keeps the screen
        // open.
        assertEquals(checked.getString(R.string.sales_empty_field), Ui.dialogMessage());
        assertFalse(checked.isFinishing());
    }
}
