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
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SupervisorEditEditAdvisorTest
{
    SoapBackend backend;
    SupervisorEditEditAdvisor form;

    /** Taps Pedro in the supervisor's team list and waits for the role and supervisor pickers. */
    @Before
    public void openPedroFromTheTeamList() throws Exception
    {
        backend = Backend.get();
        SupervisorEditActivity team = SupervisorEditActivityTest.openTeam("supervisor@example.com", "super1", R.id.menu_createAdvisor).get();
        SupervisorEditActivityTest.row(team, "Pedro").performClick();
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(SupervisorEditEditAdvisor.class.getName(), intent.getComponent().getClassName());
        form = Robolectric.buildActivity(SupervisorEditEditAdvisor.class, intent).setup().get();
        Spinner roles = form.findViewById(R.id.spinner_roles), supervisors = form.findViewById(R.id.spinner_supervisor);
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
        active.performClick();
        form.findViewById(R.id.btnSaveUser).performClick();

        assertTrue(form.isFinishing());
        Ui.waitFor(() -> "updateUser".equals(backend.received.get(backend.received.size() - 1).get("operation")));
        Map<String, String> sent = backend.received.get(backend.received.size() - 1);
        assertEquals("8", sent.get("id_user"));
        assertEquals("3109990000", sent.get("phone"));
        assertEquals("false", sent.get("active"));
        assertEquals("3", sent.get("roleId"));
        assertEquals("2", sent.get("supervisorId"));
    }

    @Test
    public void anAdviserWithoutLastNameIsNotSaved() throws Exception
    {
        field(R.id.adviser_last_name).setText(" ");
        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveUser).performClick();

        assertTrue(Picker.messages().contains(form.getString(R.string.help_message_no_send)));
        assertFalse(form.isFinishing());
        assertEquals(sent, backend.received.size());
    }
}
