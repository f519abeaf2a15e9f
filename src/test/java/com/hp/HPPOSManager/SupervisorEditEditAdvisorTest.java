/*
 * Tests the adviser edit form, SupervisorEditEditAdvisor, reached the way a supervisor reaches it.
 * Before each test the team list opens, and openPedro taps Pedro's row, builds the form from the
 * started intent and waits for both spinner adapters. Saves are checked through backend.received.
 * A good save closes the form and sends updateUser, a save the server fails still closes it and
 * shows a connection-error toast, and a blank last name keeps the form open and sends nothing.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SupervisorEditEditAdvisorTest
{
    SoapBackend backend;
    SupervisorEditEditAdvisor form;
    /**
     * The team list is kept as a controller rather than an activity so that the test can pause and
     * resume it to reload the list.
     */
    ActivityController<SupervisorEditActivity> team;

    /** Opens the supervisor's team list and Pedro's form from it. */
    @Before
    public void openPedroFromTheTeamList() throws Exception
    {
        backend = Backend.get();
        team = SupervisorEditActivityTest.openTeam("supervisor@example.com", "super1", R.id.menu_createAdvisor);
        openPedro();
    }

    /** Taps Pedro in the team list and waits for the role and supervisor pickers. */
    void openPedro() throws Exception
    {
        SupervisorEditActivityTest.row(team.get(), "Pedro").performClick();
        Intent intent = shadowOf(team.get()).getNextStartedActivity();
        assertEquals(SupervisorEditEditAdvisor.class.getName(), intent.getComponent().getClassName());
        form = Robolectric.buildActivity(SupervisorEditEditAdvisor.class, intent).setup().get();
        Spinner roles = form.findViewById(R.id.spinner_roles), supervisors = form.findViewById(R.id.spinner_supervisor);
        // Both pickers get adapters only once their options are loaded. The extra idle lets the
        // form select Pedro's current role and supervisor before anything is read.
        Ui.waitFor(() -> roles.getAdapter() != null && supervisors.getAdapter() != null);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    EditText field(int id)
    {
        return form.findViewById(id);
    }

    @Test
    public void supervisorChangesAnAdvisersPhoneAndDeactivatesHim() throws Exception
    {
        assertEquals("Pedro", field(R.id.adviser_name).getText().toString());
        assertEquals("1020", field(R.id.adviser_id).getText().toString());
        assertEquals("Promoter", ((MenuOption) ((Spinner) form.findViewById(R.id.spinner_roles)).getSelectedItem()).getOptionName());
        assertEquals("Luis Mora", ((OptionItem) ((Spinner) form.findViewById(R.id.spinner_supervisor)).getSelectedItem()).getLabel());
        CheckBox active = form.findViewById(R.id.active_user);
        assertTrue(active.isChecked());

        field(R.id.adviser_phone).setText("3109990000");
        // performClick toggles the box, so the checked state asserted above becomes unchecked.
        active.performClick();
        form.findViewById(R.id.btnSaveUser).performClick();

        // The form is already finishing right after the click, before the update reaches the back
        // end, so the request is awaited separately.
        assertTrue(form.isFinishing());
        Ui.waitFor(() -> "updateUser".equals(backend.received.get(backend.received.size() - 1).get("operation")));
        Ui.settle();

        // Opened again from the team list, which loads again, Pedro shows as saved.
        team.pause().resume();
        Ui.settle();
        openPedro();
        assertEquals("3109990000", field(R.id.adviser_phone).getText().toString());
        assertFalse(((CheckBox) form.findViewById(R.id.active_user)).isChecked());
        assertEquals("Promoter", ((MenuOption) ((Spinner) form.findViewById(R.id.spinner_roles)).getSelectedItem()).getOptionName());
        assertEquals("Luis Mora", ((OptionItem) ((Spinner) form.findViewById(R.id.spinner_supervisor)).getSelectedItem()).getLabel());
    }

    @Test
    public void aSaveTheServerFailsIsReportedAfterTheFormCloses() throws Exception
    {
        field(R.id.adviser_phone).setText("3109990001");
        // The request count before the save lets lastRequest consider only the requests sent after
        // this point.
        int sent = backend.received.size();
        // The save runs while the back end lacks the ADVISERS table. The form has already closed
        // by the time the update comes back, so any error can only appear as a toast.
        Backend.withoutTable("ADVISERS", () ->
        {
            form.findViewById(R.id.btnSaveUser).performClick();
            assertTrue(form.isFinishing());
            Ui.waitFor(() -> Backend.lastRequest(sent, "updateUser") != null);
            Ui.settle();
        });

        // The toast is read after the table is restored and must still be the connection error
        // from the failed save.
        assertEquals(form.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdviserWithoutLastNameIsNotSaved() throws Exception
    {
        // A single space must count as no last name.
        field(R.id.adviser_last_name).setText(" ");
        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveUser).performClick();

        assertTrue(Picker.messages().contains(form.getString(R.string.help_message_no_send)));
        assertFalse(form.isFinishing());
        // An unchanged request count shows the check stopped the save before any call was sent.
        assertEquals(sent, backend.received.size());
    }
}
