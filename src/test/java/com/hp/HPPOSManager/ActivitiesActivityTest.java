/*
 * Tests the visit screen that a tapped agenda row opens. It covers the grid of activity tiles,
 * each tile's date from the local completed-activities table, the extras each tile's screen
 * receives, the block on reopening an audit that awaits sync, and, for Brazil, holding check-out
 * until the mandatory activities are done. Rows are written into the signed-in user's local
 * database before the screen opens, so the screen reads them. Visit.done runs after every test.
 * date finds a tile by its label and reads its date line.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @After
    public void settle() throws Exception
    {
        // Runs after each test, whether it passed or failed.
        Visit.done();
    }

    /** The signed-in user's country database, as the screens open it. */
    static SQLiteDatabase database()
    {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Builds each tile view from the adapter and returns the date text of the tile whose label
     * matches. Throws when no tile has that label.
     */
    static String date(ActivitiesActivity visit, String label)
    {
        GridView grid = visit.findViewById(R.id.gridView1);
        for(int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            View tile = grid.getAdapter().getView(i, null, grid);
            if(((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString().equals(label))
                return ((TextView) tile.findViewById(R.id.grid_item_label_date)).getText().toString();
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void checkedInVisitShowsItsActivitiesWithTheLastDoneDate() throws Exception
    {
        Intent intent = Visit.fromAgenda("adviser@example.com", "adviser1", "Tienda Chapinero");
        // Inserted after the agenda is reached but before the visit opens, so the screen reads it.
        // The second value, 10202, is the sales tile's id, which is why only the sales tile gets
        // the date.
        database().execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", new Object[] {2, 10202, "2025-01-05", "10:40:00", "CO002"});

        ActivitiesActivity visit = Visit.open(intent);

        // Twelve tiles: the eleven in the table below plus check-out.
        assertEquals(12, ((GridView) visit.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals("2025-01-05", date(visit, "Sales"));
        // A tile with no completed row shows the placeholder text instead of a date.
        assertEquals("No records yet.", date(visit, "Inventory"));
        assertEquals("No records yet.", date(visit, "Check-out"));
        // The screen also stores its 12 activities locally under appointment 102.
        Cursor cached = database().rawQuery("SELECT COUNT(*) FROM T_ACTIVITIES WHERE ID_APPOINTMENT = ?", new String[] {"102"});
        cached.moveToFirst();
        assertEquals(12, cached.getInt(0));
        cached.close();
    }

    @Test
    public void eachTileOpensItsScreenWithTheExtrasItReads() throws Exception
    {
        ActivitiesActivity visit = Visit.open(Visit.fromAgenda("adviser@example.com", "adviser1", "Tienda Chapinero"));

        // Each row holds the tile label, the screen class, the extra's name and its expected
        // value. Values are Strings or Integers depending on how each screen's extra is put, and
        // assertEquals uses equals, so a String "10204" would not match an Integer 10204.
        Object[][] tiles = {
                {"Sales", SalesActivity.class, "AppointmentID", "10202"},
                {"Inventory", InventoryActivity.class, "AppointmentID", "10203"},
                {"Share of shelf", ShareOfShellActivity.class, "idAppointmentActivity", 10204},
                {"Competition", ESFCompetitionActivity.class, "idAppointmentActivity", 10206},
                {"Survey", SurveyActivity.class, "idAppointmentActivity", "10207"},
                {"Visual trade", VisualTradeActivity.class, "idAppointmentActivity", 10208},
                {"Price registration", PriceRegistrationActivity.class, "AppointmentID", "10209"},
                {"Product coverage", ProductCoverageActivity.class, "idAppointmentActivity", 10210},
                {"POS layout", POSLayoutActivity.class, "idAppointmentActivity", "10211"},
                {"Feedback", FeedbackUserActivity.class, "AppointmentID", "10212"},
                {"Visual inventory", VisualInventoryActivity.class, "idAppointmentActivity", 10213}};
        for(Object[] tile : tiles)
        {
            Intent screen = Visit.tap(visit, (String) tile[0]);
            assertEquals(((Class<?>) tile[1]).getName(), screen.getComponent().getClassName());
            // The tile label is the failure message, so a failing row names its tile.
            assertEquals((String) tile[0], tile[3], screen.getExtras().get((String) tile[2]));
            assertEquals("CO002", screen.getStringExtra("posCode"));
        }
        assertEquals("Tienda Chapinero", Visit.tap(visit, "Feedback").getStringExtra("namePos"));

        // Check-out carries id 10205, the gap in the tiles' ids. It opens the check-in screen and
        // finishes the visit screen, as the last assert shows.
        Intent checkOut = Visit.tap(visit, "Check-out");
        assertEquals(CheckInNewActivity.class.getName(), checkOut.getComponent().getClassName());
        assertEquals(5, checkOut.getIntExtra("idActivity", 0));
        assertEquals(10205, checkOut.getIntExtra("idAppointmentActivity", 0));
        assertEquals(10, checkOut.getIntExtra("idSubretail", 0));
        assertEquals("Not Started", checkOut.getStringExtra("statusActivity"));
        assertEquals("10:00:00", checkOut.getStringExtra("assignedHourIn"));
        assertEquals(4.6486, checkOut.getDoubleExtra("latitude", 0), 1e-9);
        assertTrue(visit.isFinishing());
    }

    @Test
    public void auditWaitingForSyncCannotBeReopened() throws Exception
    {
        Intent intent = Visit.fromAgenda("adviser@example.com", "adviser1", "Tienda Chapinero");
        // A completed share-of-shelf row for appointment activity 10204 marks that audit as
        // waiting to sync.
        database().execSQL("INSERT INTO T_SOS (FACES, ID_APPOINTMENT_ACTIVITY, STATUS, POS_CODE) VALUES (?, ?, ?, ?)", new Object[] {4, 10204, "Completed", "CO002"});
        ActivitiesActivity visit = Visit.open(intent);

        // A null intent means the tile started nothing, and the dialog explains why.
        assertNull(Visit.tap(visit, "Share of shelf"));
        assertEquals("Synchronize the information before continuing.", Ui.dialogMessage());
    }

    @Test
    public void brazilCheckOutWaitsForTheMandatoryActivities() throws Exception
    {
        MainActivity agenda = Visit.agenda("brasil@example.com", "brasil1");

        // Tapping an agenda row records the visit intent, and the visit screen is built from it.
        Visit.row(agenda, "Loja Pinheiros").performClick();
        ActivitiesActivity notReady = Visit.open(shadowOf(agenda).getNextStartedActivity());
        assertNull(Visit.tap(notReady, "Check-out"));
        // Lets the status request finish and its dialog appear.
        Ui.settle();
        assertEquals("Register the inventory and the prices before the check-out.", Ui.dialogMessage());
        // The last recorded request is the status check sent by the check-out tap. It carries the
        // visit's appointment and point-of-sale code.
        Map<String, String> request = backend.received.get(backend.received.size() - 1);
        assertEquals("getMandatoryActivitiesStatus", request.get("operation"));
        assertEquals("203", request.get("idAppointment"));
        assertEquals("BR003", request.get("posCode"));

        // This row's mandatory activities are complete, so its check-out goes ahead.
        Visit.row(agenda, "Loja Paulista").performClick();
        ActivitiesActivity ready = Visit.open(shadowOf(agenda).getNextStartedActivity());
        // Here check-out starts its screen only after the status request returns. The intent is
        // therefore read from the visit after settling, not taken from tap's result.
        Visit.tap(ready, "Check-out");
        Ui.settle();
        Intent checkOut = shadowOf(ready).getNextStartedActivity();
        assertEquals(CheckInNewActivity.class.getName(), checkOut.getComponent().getClassName());
        assertEquals(5, checkOut.getIntExtra("idActivity", 0));
        assertEquals(20105, checkOut.getIntExtra("idAppointmentActivity", 0));
    }
}
