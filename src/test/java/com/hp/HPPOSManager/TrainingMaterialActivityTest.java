/*
 * Drives TrainingMaterialActivity against the back end from Backend.get(), signing in as the
 * adviser before each test. Most tests open category 3 of material type 41 through laptops(), then
 * act through the SearchView, the options menu and list taps, and read the row names with the
 * texts helper of TrainingMaterialTypeActivityTest. The category 4 tests wait for the AlertDialog
 * the screen raises and read its text through message(). The last test removes the active network
 * through the ConnectivityManager shadow before a tap and restores it before tapping the dialog's
 * positive button.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.TrainingMaterialTypeActivityTest.open;
import static com.hp.HPPOSManager.TrainingMaterialTypeActivityTest.texts;
import static com.hp.HPPOSManager.TrainingMaterialTypeActivityTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.SoapBackend;

/** The material list of a category: search, sort, an empty category and a failed audit log. */
@RunWith(RobolectricTestRunner.class)
public class TrainingMaterialActivityTest
{
    /**
     * Tests read its AUDIT_LOG table to find the entry a material tap wrote.
     */
    SoapBackend backend;

    /**
     * Runs before each test, so every screen opened here finds the adviser signed in.
     */
    @Before
    public void signIn() throws Exception
    {
        backend = Backend.get();
        TrainingMaterialTypeActivityTest.signInAsAdviser();
    }

    @Test
    public void searchFindsByDescriptionAndATapOpensTheMaterialShown() throws Exception
    {
        TrainingMaterialActivity materials = laptops();
        ListView list = materials.findViewById(R.id.materialTrainingList);
        SearchView search = materials.findViewById(R.id.searchMaterial);

        // Neither row name contains "TWO MINUTES", so the single row left shows the filter also
        // matches text beyond the name; passing false sets the query without submitting it.
        search.setQuery("TWO MINUTES", false);
        assertEquals(List.of("EliteBook video"), texts(list, R.id.MaterialName));
        // Row 0 of the filtered list is the EliteBook, not row 0 of the full list, so the material
        // ID 22 in the log and the video URL prove the tap reads the filtered rows.
        shadowOf(list).performItemClick(0);
        // The tap's result arrives from background work, so the looper is run until a started
        // intent shows up.
        Intent page = waitForStart(materials);
        assertEquals("http://127.0.0.1/Materials/elitebook.mp4", page.getStringExtra("UrlMaterial"));
        // The newest AUDIT_LOG row is the one this tap wrote.
        SoapBackend.Table log = backend.tables.get("AUDIT_LOG");
        assertEquals("Material Consulted ID: 22", log.get(log.rows.get(log.rows.size() - 1), "DESCRIPTION"));
        // A video is played as it is, not through the document viewer.
        MaterialWebViewActivity web = open(MaterialWebViewActivity.class, page);
        assertEquals("http://127.0.0.1/Materials/elitebook.mp4", shadowOf(web.webView).getLastLoadedUrl());

        // An empty query brings back both rows in the order the server sent them.
        search.setQuery("", false);
        assertEquals(List.of("ProBook 450 datasheet", "EliteBook video"), texts(list, R.id.MaterialName));
    }

    @Test
    public void sortingByNameOrDateReordersTheList() throws Exception
    {
        TrainingMaterialActivity materials = laptops();
        ListView list = materials.findViewById(R.id.materialTrainingList);

        // clickMenuItem runs the menu handler; A-Z puts the EliteBook first and shows the sortAZ
        // toast.
        shadowOf(materials).clickMenuItem(R.id.menu_aToz);
        assertEquals(List.of("EliteBook video", "ProBook 450 datasheet"), texts(list, R.id.MaterialName));
        assertEquals(materials.getString(R.string.sortAZ), ShadowToast.getTextOfLatestToast());

        shadowOf(materials).clickMenuItem(R.id.menu_zToa);
        assertEquals(List.of("ProBook 450 datasheet", "EliteBook video"), texts(list, R.id.MaterialName));

        // Ascending date also puts the EliteBook first, so in the back end's data its date is the
        // earlier of the two.
        shadowOf(materials).clickMenuItem(R.id.menu_dateAscending);
        assertEquals(List.of("EliteBook video", "ProBook 450 datasheet"), texts(list, R.id.MaterialName));
        shadowOf(materials).clickMenuItem(R.id.menu_dateDescending);
        assertEquals(List.of("ProBook 450 datasheet", "EliteBook video"), texts(list, R.id.MaterialName));
    }

    @Test
    public void sortingKeepsTheSearchAndOrdersWhatItFound() throws Exception
    {
        TrainingMaterialActivity materials = laptops();
        ListView list = materials.findViewById(R.id.materialTrainingList);

        ((SearchView) materials.findViewById(R.id.searchMaterial)).setQuery("book", false);
        // "book" matches both names, so this checks that sorting orders the filtered rows and does
        // not reset the query.
        shadowOf(materials).clickMenuItem(R.id.menu_aToz);
        assertEquals(List.of("EliteBook video", "ProBook 450 datasheet"), texts(list, R.id.MaterialName));
    }

    @Test
    public void anEmptyCategoryCanStillBeSorted() throws Exception
    {
        Device.onTop(TrainingMaterialActivity.class);
        // Category 4 has no material in the back end, so the screen raises a dialog instead of
        // filling the list.
        TrainingMaterialActivity materials = open(TrainingMaterialActivity.class, intent(4));
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the menu is used on the screen itself.
        ShadowDialog.getLatestDialog().dismiss();

        // Sorting the empty list must still reach the toast without failing.
        shadowOf(materials).clickMenuItem(R.id.menu_aToz);
        assertEquals(materials.getString(R.string.sortAZ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryWithoutMaterialSaysSo() throws Exception
    {
        Device.onTop(TrainingMaterialActivity.class);
        TrainingMaterialActivity materials = open(TrainingMaterialActivity.class, intent(4));

        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(materials.getString(R.string.noMaterial), message());
    }

    @Test
    public void aMaterialWhoseVisitCantBeLoggedOffersARetryBeforeOpening() throws Exception
    {
        TrainingMaterialActivity materials = laptops();
        Device.onTop(TrainingMaterialActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) materials.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original NetworkInfo is kept in network so the connection can be restored for the
        // retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf((ListView) materials.findViewById(R.id.materialTrainingList)).performItemClick(0);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Without a network the tap cannot log the visit, so the msgVerifyConn dialog shows and no
        // screen starts.
        assertEquals(materials.getString(R.string.msgVerifyConn), message());
        assertNull(shadowOf(materials).getNextStartedActivity());

        // The network comes back before the positive button, so the retry logs the visit and opens
        // row 0, the ProBook.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ProBook 450 datasheet", waitForStart(materials).getStringExtra("nameMaterial"));
    }

    /** The laptops (category 3) of the product training (type 41), as the category screen opens them. */
    private TrainingMaterialActivity laptops() throws Exception
    {
        TrainingMaterialActivity materials = open(TrainingMaterialActivity.class, intent(3));
        ListView list = materials.findViewById(R.id.materialTrainingList);
        // The adapter is set once the fetch returns; one more idle of the main looper then runs
        // what was posted with it before the rows are read.
        Ui.waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        return materials;
    }

    private static Intent intent(int category)
    {
        // Category type 41 with the given category, the extras the material screen expects.
        return new Intent(RuntimeEnvironment.getApplication(), TrainingMaterialActivity.class).putExtra("idCategoryType", 41).putExtra("idCategory", category);
    }

    private static String message()
    {
        // Reads the message view of the latest dialog; it fails with an exception when no dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
