/*
 * Tests of the competition flow from tile 6 of a visit. ESFCompetitionActivity lists brands with
 * their totals, and ESFRegisterActivity stores adviser and merchant quantities for one brand at
 * one store in T_COMPETITION. Saving on the list asks for confirmation, sends
 * update_activity_status and records the tile in T_ACTIVITIES_COMPLETED. Before each test the user
 * signs in and syncs, so the brand list and the local tables are filled. tile builds the list's
 * intent, and register opens the form directly for any store. Results are checked in the requests
 * and tables the backend holds and, through LocalDb, in the local database.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import backend.SoapBackend;

/** Competition quantities per brand, from the visit's tile 6, closed with update_activity_status. */
@RunWith(RobolectricTestRunner.class)
public class ESFCompetitionActivityTest
{
    /**
     * Store code used by tile and most rows; "POS-200" serves as a second store that must stay
     * untouched.
     */
    static final String POS = "POS-100";
    SoapBackend backend;

    @Before
    public void signInAndSync() throws Exception
    {
        backend = Backend.get();
        // The sync fills the local tables the brand list reads, so it must run before any screen
        // opens.
        Session.signInAndSync("adviser@example.com", "adviser1");
    }

    /** The intent ActivitiesActivity.openCompetition builds for tile 6. */
    static Intent tile(int appointmentActivity)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESFCompetitionActivity.class);
        intent.putExtra("activityName", "Competition");
        intent.putExtra("idAppointmentActivity", appointmentActivity);
        intent.putExtra("posCode", POS);
        // Fixed appointment 70, which the close reports as id_appointment and stores in
        // T_ACTIVITIES_COMPLETED.
        intent.putExtra("idAppointment", 70);
        return intent;
    }

    static String quantityShown(ListView list, int row)
    {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so any row
        // can be read whether it is on screen or not.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.quantityBrand)).getText().toString();
    }

    @Test
    public void quantitiesOfABrandAreStoredAndClosingReportsTheActivityCompleted() throws Exception
    {
        ActivityController<ESFCompetitionActivity> screen = Robolectric.buildActivity(ESFCompetitionActivity.class, tile(76)).setup();
        ESFCompetitionActivity competition = screen.get();
        ListView brands = competition.findViewById(R.id.brandsESFCompetition);
        // The sync yields three brands, with "Lenovo" first.
        Ui.waitFor(() -> Screens.rows(brands) == 3);
        assertEquals("Lenovo", ((TextView) brands.getAdapter().getView(0, null, brands).findViewById(R.id.brandId)).getText().toString());

        Screens.tapRow(brands, 0);
        ESFRegisterActivity register = Robolectric.buildActivity(ESFRegisterActivity.class, Screens.next(competition, ESFRegisterActivity.class)).setup().get();
        EditText adviser = register.findViewById(R.id.adviserQuantity);
        adviser.setText("1500");
        assertEquals("1,500", adviser.getText().toString());
        ((EditText) register.findViewById(R.id.merchantQuantity)).setText("2.5");
        register.findViewById(R.id.saveESFRegister).performClick();
        assertTrue(register.isFinishing());
        // One row per filled field: register type 3 holds the adviser quantity 1500 and type 5
        // holds the merchant quantity 2.5, both for brand 2.
        Ui.waitFor(() -> LocalDb.rows("SELECT * FROM T_COMPETITION").size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("2", "3", "1500", POS), Arrays.asList("2", "5", "2.5", POS)),
                LocalDb.rows("SELECT ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY, POS_CODE FROM T_COMPETITION ORDER BY ID_COMPETITION_REG_TYPE"));

        // Pausing and resuming makes the list reload, and the brand total becomes 1500 + 2.5 =
        // 1502.5.
        screen.pause().resume();
        Ui.waitFor(() -> "1502.5".equals(quantityShown(brands, 0)));
        competition.findViewById(R.id.saveESFCompetition).performClick();
        // Accepts the confirmation dialog that the close button opens.
        Screens.accept();
        Ui.waitFor(competition::isFinishing);

        Map<String, String> sent = backend.received.get(backend.received.size() - 1);
        assertEquals("update_activity_status", sent.get("operation"));
        assertEquals("70", sent.get("id_appointment"));
        assertEquals("76", sent.get("id_activity"));
        SoapBackend.Table activities = backend.tables.get("APPOINTMENT_ACTIVITIES");
        // Only the row of appointment activity 76 is checked, which leaves any other rows in the
        // table unchecked.
        for(String[] row : activities.rows)
            if(activities.get(row, "ID_APPOINTMENT_ACTIVITY").equals("76"))
                assertEquals("Completed", activities.get(row, "STATUS"));
        // Closing stamps both competition rows with appointment activity 76.
        assertEquals(Arrays.asList(Arrays.asList("76"), Arrays.asList("76")), LocalDb.rows("SELECT ID_APPOINTMENT_ACTIVITY FROM T_COMPETITION"));
        // The completion row records activity 6, the tile, together with appointment 70 and the
        // store.
        assertEquals(Arrays.asList(Arrays.asList("6", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
    }

    /**
     * Opens the form for brand 2 ("Lenovo") at the given store; settling lets any quantities
     * already saved load into the fields.
     */
    static ESFRegisterActivity register(String posCode) throws Exception
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESFRegisterActivity.class);
        intent.putExtra("brandName", "Lenovo");
        intent.putExtra("posCode", posCode);
        intent.putExtra("idBrand", 2);
        ESFRegisterActivity register = Robolectric.buildActivity(ESFRegisterActivity.class, intent).setup().get();
        Ui.settle();
        return register;
    }

    @Test
    public void aStoresQuantitiesAreShownAsSavedAndChangedAndClosedWithoutTouchingAnotherStore() throws Exception
    {
        // Saves an adviser quantity of 20 at the other store first, which the close must leave
        // alone.
        ESFRegisterActivity register = register("POS-200");
        ((EditText) register.findViewById(R.id.adviserQuantity)).setText("20");
        register.findViewById(R.id.saveESFRegister).performClick();
        register = register(POS);
        ((EditText) register.findViewById(R.id.adviserQuantity)).setText("10");
        ((EditText) register.findViewById(R.id.merchantQuantity)).setText("2.05");
        register.findViewById(R.id.saveESFRegister).performClick();
        Ui.settle();

        // Reopening the form shows the saved merchant quantity as "2.05", unformatted.
        register = register(POS);
        assertEquals("2.05", ((EditText) register.findViewById(R.id.merchantQuantity)).getText().toString());
        ((EditText) register.findViewById(R.id.adviserQuantity)).setText("15");
        register.findViewById(R.id.saveESFRegister).performClick();
        ESFCompetitionActivity competition = Robolectric.buildActivity(ESFCompetitionActivity.class, tile(76)).setup().get();
        Ui.waitFor(() -> Screens.rows(competition.findViewById(R.id.brandsESFCompetition)) == 3);
        competition.findViewById(R.id.saveESFCompetition).performClick();
        Screens.accept();
        Ui.waitFor(competition::isFinishing);
        Ui.settle();
        // The POS row now holds 15 and carries activity 76, while the POS-200 row keeps 20 and a
        // null activity, because the close stamps only its own store.
        assertEquals(Arrays.asList(Arrays.asList(POS, "15", "76"), Arrays.asList("POS-200", "20", null)),
                LocalDb.rows("SELECT POS_CODE, QUANTITY, ID_APPOINTMENT_ACTIVITY FROM T_COMPETITION WHERE ID_COMPETITION_REG_TYPE = 3 ORDER BY POS_CODE"));
    }

    @Test
    public void nothingToCloseUntilABrandHasQuantitiesAndAnEmptyFormIsNotSaved() throws Exception
    {
        ESFCompetitionActivity competition = Robolectric.buildActivity(ESFCompetitionActivity.class, tile(76)).setup().get();
        ListView brands = competition.findViewById(R.id.brandsESFCompetition);
        Ui.waitFor(() -> Screens.rows(brands) == 3);
        // With no quantities saved for any brand, the close shows msgFillOneBrand instead of
        // asking to confirm.
        competition.findViewById(R.id.saveESFCompetition).performClick();
        assertEquals(competition.getString(R.string.msgFillOneBrand), Ui.dialogMessage());

        Screens.tapRow(brands, 1);
        ESFRegisterActivity register = Robolectric.buildActivity(ESFRegisterActivity.class, Screens.next(competition, ESFRegisterActivity.class)).setup().get();
        // Saving a form with both fields empty shows msgFillOneField, and the form stays open.
        register.findViewById(R.id.saveESFRegister).performClick();
        assertEquals(register.getString(R.string.msgFillOneField), Ui.dialogMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void offlineTheCloseIsOfferedAgainAndAnUnknownActivityKeepsTheScreenOpen() throws Exception
    {
        // Seeds a quantity for brand 4 directly, so that the close has something to report.
        LocalDb.exec("INSERT INTO T_COMPETITION (ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY, DATE, POS_CODE) VALUES ( ?, ?, ?, ?, ?)", 4, 3, 10.0, "2024-05-02", POS);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Appointment activity 99 is one the backend holds no row for.
        ESFCompetitionActivity competition = Robolectric.buildActivity(ESFCompetitionActivity.class, tile(99)).setup().get();
        // The screen shows its dialogs only when the task list reports it on top.
        Device.onTop(competition.getClass());
        ListView brands = competition.findViewById(R.id.brandsESFCompetition);
        Ui.waitFor(() -> Screens.rows(brands) == 3);

        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        competition.findViewById(R.id.saveESFCompetition).performClick();
        Screens.accept();
        // Offline, the close ends in the msgVerifyConn dialog, which offers the retry.
        Ui.waitFor(() -> competition.getString(R.string.msgVerifyConn).equals(Ui.dialogMessage()));

        // Back online, retry: the stand-in holds no appointment activity 99 and answers 0.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Accepting the dialog retries the close.
        Screens.accept();
        // Waits for the dialog to close, since the retry runs in the background.
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The retry reached the backend with id_activity "99".
        assertEquals("99", backend.received.get(backend.received.size() - 1).get("id_activity"));
        // The update comes back unsuccessful, so the screen does not finish.
        assertFalse(competition.isFinishing());
        // The tile's completion row is already recorded locally, even though the screen stayed
        // open.
        assertEquals(Arrays.asList(Arrays.asList("6", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));
    }
}
