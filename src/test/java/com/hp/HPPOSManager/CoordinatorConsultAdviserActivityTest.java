/*
 * Robolectric tests of the coordinator's screen for consulting advisers by supervisor. Each test
 * gets its intent from DrawerItem.pick, builds the activity from it and waits with Ui.waitFor
 * until both the supervisor spinner and the adviser list have adapters. It then selects supervisor
 * index 1 and waits for that supervisor's advisers to fill the list. The first test follows an
 * adviser row into SupervisorConsultAdviser and checks its read-only fields. The second taps the
 * list's footer and expects no screen to start. Requests the screen sends land in
 * backend.received, and the first test reads the supervisor ID from the last of them.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorConsultAdviserActivityTest
{
    /**
     * Shared backend whose received list holds each request as a map, in arrival order, so its
     * last entry is the most recent call.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        // Fetched before every test so the assertions can read the requests that the screen sent.
        backend = Backend.get();
    }

    @Test
    public void coordinatorConsultsAnAdviserOfASupervisor() throws Exception
    {
        // pick asserts that the drawer item is visible for this user's role before it performs it,
        // so a role without the item fails here.
        Intent intent = DrawerItem.pick("coordinator2@example.com", "coord2", R.id.menu_consultAdvisors);
        // setup drives the activity through create, start and resume, which is what starts loading
        // the supervisors.
        CoordinatorConsultAdviserActivity activity = Robolectric.buildActivity(CoordinatorConsultAdviserActivity.class, intent).setup().get();
        Spinner supervisors = activity.findViewById(R.id.supervisorCoordinatorConsultSpinner);
        ListView advisers = activity.findViewById(R.id.list_advisers_by_supervisor_coordinator_consult);
        // The blank first supervisor is chosen at first, and the list stays empty.
        Ui.waitFor(() -> supervisors.getAdapter() != null && advisers.getAdapter() != null);
        // Index 0 is the blank entry, so the first real supervisor sits at index 1 and the real
        // count is getCount minus one, here 2.
        assertEquals("Luis Mora", supervisors.getAdapter().getItem(1));
        assertEquals(2, supervisors.getAdapter().getCount() - 1);
        // The list adapter counts footer views as well, so subtracting getFooterViewsCount leaves
        // only adviser rows, which is zero before any supervisor is chosen.
        assertEquals(0, advisers.getAdapter().getCount() - advisers.getFooterViewsCount());

        // Passing false selects without animation; the selection change is what makes the screen
        // request that supervisor's advisers.
        supervisors.setSelection(1, false);
        // Waits on the text of row 1, which holds name, last name and role, because the rows
        // arrive asynchronously.
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_advisers_by_supervisor_coordinator_consult, 1).equals("Pedro Lara Adviser"));
        assertEquals(2, advisers.getAdapter().getCount() - advisers.getFooterViewsCount());
        // The newest request must carry supervisorID "2", the ID behind the supervisor "Luis
        // Mora".
        assertEquals("2", backend.received.get(backend.received.size() - 1).get("supervisorID"));

        // openRow taps row 1 and returns the started SupervisorConsultAdviser screen, built from
        // the intent the list started.
        Activity adviser = Taps.openRow(activity, R.id.list_advisers_by_supervisor_coordinator_consult, 1, SupervisorConsultAdviser.class);
        assertEquals("Pedro", Taps.text(adviser, R.id.adviser_name));
        assertEquals("Lara", Taps.text(adviser, R.id.adviser_last_name));
        assertEquals("1020", Taps.text(adviser, R.id.adviser_id));
        assertEquals("pedro@example.com", Taps.text(adviser, R.id.adviser_email));
        assertEquals("Luis Mora", Taps.text(adviser, R.id.adviser_supervisor));
        // In this read-only view the active checkbox is unchecked for this adviser and the name
        // field cannot be edited.
        assertFalse(((CheckBox) adviser.findViewById(R.id.active_user)).isChecked());
        assertFalse(adviser.findViewById(R.id.adviser_name).isEnabled());
    }

    @Test
    public void tappingBelowTheAdvisersOnTheListsFooterOpensNothing() throws Exception
    {
        Intent intent = DrawerItem.pick("coordinator2@example.com", "coord2", R.id.menu_consultAdvisors);
        CoordinatorConsultAdviserActivity activity = Robolectric.buildActivity(CoordinatorConsultAdviserActivity.class, intent).setup().get();
        Spinner supervisors = activity.findViewById(R.id.supervisorCoordinatorConsultSpinner);
        ListView advisers = activity.findViewById(R.id.list_advisers_by_supervisor_coordinator_consult);
        Ui.waitFor(() -> supervisors.getAdapter() != null && advisers.getAdapter() != null);
        supervisors.setSelection(1, false);
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_advisers_by_supervisor_coordinator_consult, 1).equals("Pedro Lara Adviser"));
        // Lets layout finish, so that the list's children have real positions and heights for the
        // touch below.
        Ui.settle();

        // A finger down and up on the footer, the list's last row on screen.
        View footer = advisers.getChildAt(advisers.getChildCount() - 1);
        // Aims at the vertical middle of the footer; x of 1 keeps the touch just inside the left
        // edge.
        float y = footer.getTop() + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the list sees a tap rather than a long press.
        advisers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        advisers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
        // Runs up to one second of posted main-thread work, so any click the tap posted is handled
        // before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A null result means the tap on the footer started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
