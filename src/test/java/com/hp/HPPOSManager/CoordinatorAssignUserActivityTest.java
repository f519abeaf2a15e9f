/*
 * Tests the screen where a coordinator assigns users, one checkbox per listed user, against the
 * shared local back end. Clicking the unchecked box sends insertCoordinatorUser and clicking the
 * checked one sends deleteCoordinatorUser, while the role spinner reloads the list with
 * getCoordinatorUsers. When the back end faults, the boxes return to their earlier state and an
 * error toast is shown.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorAssignUserActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void coordinatorTakesOnOneAdviserAndLetsAnotherGo() throws Exception
    {
        Intent intent = DrawerItem.pick("coordinator@example.com", "coord1", R.id.menu_assignUser);
        CoordinatorAssignUserActivity activity = Robolectric.buildActivity(CoordinatorAssignUserActivity.class, intent).setup().get();
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_users_coordinator_assign, 1).equals("Pedro Lara Adviser"));
        assertTrue(check(activity, 0).isChecked());
        assertFalse(check(activity, 1).isChecked());

        // Requests are counted before the clicks so the wait can expect exactly two new ones, one
        // per checkbox.
        int sent = backend.received.size();
        check(activity, 1).performClick();
        check(activity, 0).performClick();
        Ui.waitFor(() -> backend.received.size() == sent + 2);
        Map<String, String> insert = Backend.lastRequest(0, "insertCoordinatorUser");
        assertEquals("3", insert.get("iD_COORDINATOR"));
        assertEquals("10", insert.get("iD_USER"));
        assertEquals("1", Backend.lastRequest(0, "deleteCoordinatorUser").get("iD_USER"));

        // The supervisors, then the advisers again as the back end now holds them.
        Spinner roleTypes = activity.findViewById(R.id.usersCoordinatorSpinner);
        // The second role entry reloads the list with roleTypeUserID 1; switching back reloads the
        // advisers from the back end, so the swapped boxes show that both changes were stored.
        roleTypes.setSelection(1, false);
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_users_coordinator_assign, 0).equals("Luis Mora Supervisor"));
        assertEquals("1", Backend.lastRequest(0, "getCoordinatorUsers").get("roleTypeUserID"));
        roleTypes.setSelection(0, false);
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_users_coordinator_assign, 0).equals("Ana Ruiz Adviser"));
        assertFalse(check(activity, 0).isChecked());
        assertTrue(check(activity, 1).isChecked());
    }

    @Test
    public void failedAssignmentPutsTheCheckboxBack() throws Exception
    {
        Intent intent = DrawerItem.pick("coordinator@example.com", "coord1", R.id.menu_assignUser);
        CoordinatorAssignUserActivity activity = Robolectric.buildActivity(CoordinatorAssignUserActivity.class, intent).setup().get();
        Ui.waitFor(() -> Taps.rowText(activity, R.id.list_users_coordinator_assign, 1).equals("Pedro Lara Adviser"));
        boolean first = check(activity, 0).isChecked();
        boolean second = check(activity, 1).isChecked();

        // withoutTable removes COORDINATOR_USERS for this block, so both requests get a SOAP
        // fault, and it puts the table back in finally for later tests.
        Backend.withoutTable("COORDINATOR_USERS", () ->
        {
            int sent = backend.received.size();
            check(activity, 1).performClick();
            check(activity, 0).performClick();
            Ui.waitFor(() -> backend.received.size() == sent + 2);
            // Settling after the requests arrive lets the screen handle both faults before the
            // boxes are read.
            Ui.settle();
        });
        assertEquals(first, check(activity, 0).isChecked());
        assertEquals(second, check(activity, 1).isChecked());
        assertEquals(activity.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }

    private static CheckBox check(CoordinatorAssignUserActivity activity, int position)
    {
        ListView list = activity.findViewById(R.id.list_users_coordinator_assign);
        // getView with no view to reuse inflates a fresh row from the adapter's data, so the
        // returned box reflects the stored state, and clicking it fires that row's listener.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.coordinator_assign_check);
    }
}
