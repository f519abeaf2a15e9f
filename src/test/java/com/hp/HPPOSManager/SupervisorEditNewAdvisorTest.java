/*
 * Tests the new-adviser form, SupervisorEditNewAdvisor, which is opened from the team list's add
 * button; setup waits until the role spinner has its adapter. One test fills in and saves a valid
 * adviser, reloads the team list through the kept controller, and checks her row and the
 * supervisor her edit form selects. The other test checks that an email without @ is refused on
 * the form and that no request is sent.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SupervisorEditNewAdvisorTest
{
    SoapBackend backend;
    ActivityController<SupervisorEditActivity> team;
    SupervisorEditNewAdvisor form;

    @Before
    public void openTheFormFromTheTeamList() throws Exception
    {
        backend = Backend.get();
        team = SupervisorEditActivityTest.openTeam("supervisor@example.com", "super1", R.id.menu_createAdvisor);
        SupervisorEditActivity list = team.get();
        list.findViewById(R.id.adviser_plus).performClick();
        // The add button's click only records an intent, so the form is built here from the intent
        // the list started.
        form = Robolectric.buildActivity(SupervisorEditNewAdvisor.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Spinner roles = form.findViewById(R.id.spinner_roles);
        Ui.waitFor(() -> roles.getAdapter() != null);
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    void fill(String name, String lastName, String document, String email, String phone)
    {
        ((EditText) form.findViewById(R.id.adviser_name)).setText(name);
        ((EditText) form.findViewById(R.id.adviser_last_name)).setText(lastName);
        ((EditText) form.findViewById(R.id.adviser_id)).setText(document);
        ((EditText) form.findViewById(R.id.adviser_email)).setText(email);
        ((EditText) form.findViewById(R.id.adviser_phone)).setText(phone);
    }

    @Test
    public void supervisorCreatesAnAdviser() throws Exception
    {
        fill("Lucia", "Gomez", "1060", "lucia@example.com", "3006667788");
        Spinner roles = form.findViewById(R.id.spinner_roles);
        // The test relies on position 1 holding Promoter before it selects that position.
        assertEquals("Promoter", ((MenuOption) roles.getAdapter().getItem(1)).getOptionName());
        roles.setSelection(1);
        // The idle lets the selection reach the form before save reads the role.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.btnSaveNewAdviser).performClick();

        // Finishing is awaited here rather than asserted right after the click.
        Ui.waitFor(() -> form.isFinishing());
        // Back on the team list, which loads again, the new adviser is there with the role and the
        // supervisor chosen, as her edit form shows them.
        team.pause().resume();
        Ui.waitFor(() -> SupervisorEditActivityTest.row(team.get(), "Lucia") != null);
        View row = SupervisorEditActivityTest.row(team.get(), "Lucia");
        assertEquals("Promoter", ((TextView) row.findViewById(R.id.adviser_role)).getText().toString());
        row.performClick();
        SupervisorEditEditAdvisor edit = Robolectric.buildActivity(SupervisorEditEditAdvisor.class, shadowOf(team.get()).getNextStartedActivity()).setup().get();
        Spinner supervisors = edit.findViewById(R.id.spinner_supervisor);
        Ui.waitFor(() -> supervisors.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        // The edit form must select Luis Mora as her supervisor, the same one Pedro shows under
        // this signed-in supervisor.
        assertEquals("Luis Mora", ((OptionItem) supervisors.getSelectedItem()).getLabel());
    }

    @Test
    public void anEmailWithoutAtIsRefused() throws Exception
    {
        fill("Mario", "Diaz", "1070", "mario.example.com", "3007778899");
        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveNewAdviser).performClick();

        // Picker.messages holds the messages shown, and the invalid-email message must be among
        // them.
        assertTrue(Picker.messages().contains(form.getString(R.string.error_invalid_email)));
        assertEquals(sent, backend.received.size());
        // The form stays open so the supervisor can correct the email.
        assertFalse(form.isFinishing());
    }
}
