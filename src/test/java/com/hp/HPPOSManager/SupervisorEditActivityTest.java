/*
 * Drives the team list screen, SupervisorEditActivity. openTeam signs in, fires the drawer item of
 * the user's role, builds the list from the intent MainActivity started and waits until the
 * adviser adapter has rows. row finds an adviser by first name in the adapter and returns the
 * matching on-screen child view after scrolling to it. The tests cover search, delete, and which
 * supervisor gets the add and delete buttons, and they read backend.received to check the
 * operation and fields the app sent. The other supervisor test classes reuse openTeam, advisers
 * and row.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SupervisorEditActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    /** Signs in and opens the team list from the drawer item of the user's role, as MainActivity does. */
    static ActivityController<SupervisorEditActivity> openTeam(String email, String password, int drawerItem) throws Exception
    {
        // Session.signIn supplies the intent that MainActivity starts with, so the drawer shows
        // the items of that account's role.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // This fails early when the role does not show the item, instead of failing later on a
        // missing intent.
        assertTrue(drawer.getMenu().findItem(drawerItem).isVisible());
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<SupervisorEditActivity> team = Robolectric.buildActivity(SupervisorEditActivity.class, intent).setup();
        ListView list = team.get().findViewById(R.id.list_users);
        // setup returns before the list is filled. The wait ends only once the adapter is set and
        // holds at least one adviser, so callers never read an unfilled list.
        Ui.waitFor(() -> list.getAdapter() != null && advisers(list).getCount() > 0);
        return team;
    }

    static AdviserAdapter advisers(ListView list)
    {
        // The ListView wraps AdviserAdapter in a HeaderViewListAdapter, and this unwraps it. The
        // cast throws if the list adapter is not that wrapper.
        return (AdviserAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of that adviser as laid out on screen, scrolled to. */
    static View row(SupervisorEditActivity team, String firstName)
    {
        ListView list = team.findViewById(R.id.list_users);
        // The loop reads the adapter again on each pass, so after a search filter it walks only
        // the advisers that are still listed.
        for(int i = 0; i < advisers(list).getCount(); i++)
            if(advisers(list).getAdviser(i).getFirstName().equals(firstName))
            {
                // setSelection scrolls the row into view and the idle lays it out. getChildAt
                // counts only visible children, so the index is the adapter position minus the
                // first visible position; for example, adviser 12 with first visible 10 is child
                // 2.
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        // null means no adviser with that first name is in the adapter, and the delete test relies
        // on this to see the row gone.
        return null;
    }

    @Test
    public void supervisorSearchesHisAdvisers() throws Exception
    {
        SupervisorEditActivity team = openTeam("supervisor@example.com", "super1", R.id.menu_createAdvisor).get();
        ListView list = team.findViewById(R.id.list_users);
        // The last request received must be the role-type user query, which shows the list came
        // from the back end.
        assertEquals("getUserInformationRoleType", backend.received.get(backend.received.size() - 1).get("operation"));
        assertTrue(row(team, "Ana") != null && row(team, "Pedro") != null);

        ((SearchView) team.findViewById(R.id.search_users)).setQuery("LOP", false);
        // Idling lets the filter results reach the adapter before the count is read.
        ShadowLooper.idleMainLooper();

        // The upper-case query "LOP" still matches Lopez and leaves exactly one adviser.
        assertEquals(1, advisers(list).getCount());
        assertEquals("Pedro Lopez", ((TextView) row(team, "Pedro").findViewById(R.id.adviser_name)).getText().toString());
        assertEquals("Promoter", ((TextView) row(team, "Pedro").findViewById(R.id.adviser_role)).getText().toString());
    }

    @Test
    public void supervisorDeletesAnAdviser() throws Exception
    {
        SupervisorEditActivity team = openTeam("supervisor@example.com", "super1", R.id.menu_createAdvisor).get();
        row(team, "Tomas").findViewById(R.id.supervisor_advisers_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both conditions are awaited together because the row can disappear before the deleteUser
        // request is recorded, or the other way round.
        Ui.waitFor(() -> row(team, "Tomas") == null && "deleteUser".equals(backend.received.get(backend.received.size() - 1).get("operation")));
        Map<String, String> sent = backend.received.get(backend.received.size() - 1);
        assertEquals("11", sent.get("User_id"));
        // userId 2 is the signed-in supervisor's ID_USER, as the authentication reply in
        // SoapRequestTest shows; User_id 11 is the adviser being removed.
        assertEquals("2", sent.get("userId"));
        // Opened again, the list comes from the back end without him.
        SupervisorEditActivity again = Robolectric.buildActivity(SupervisorEditActivity.class, team.getIntent()).setup().get();
        ListView list = again.findViewById(R.id.list_users);
        // The test waits for Ana's row first, since checking only that Tomas is absent would pass
        // before the list loaded.
        Ui.waitFor(() -> list.getAdapter() != null && row(again, "Ana") != null);
        assertTrue(row(again, "Tomas") == null);
    }

    @Test
    public void onlySupervisorsWhoCreateGetTheAddAndDeleteButtons() throws Exception
    {
        SupervisorEditActivity team = openTeam("supervisor2@example.com", "super2", R.id.menu_createAdvisor2).get();

        // Checking for not VISIBLE accepts both INVISIBLE and GONE for the add button.
        assertTrue(team.findViewById(R.id.adviser_plus).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, row(team, "Sara").findViewById(R.id.supervisor_advisers_delete).getVisibility());
    }
}
