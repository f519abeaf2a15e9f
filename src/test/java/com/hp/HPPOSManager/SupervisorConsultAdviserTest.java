/*
 * Checks the read-only adviser screen as a second supervisor reaches it. The supervisor signs in,
 * opens the team list from drawer item menu_createAdvisor2 through
 * SupervisorEditActivityTest.openTeam and taps Sara's row, and the test builds the activity from
 * the intent that tap started. It then checks that the fields show Sara's stored data and that the
 * name field and the active checkbox cannot be edited. The back end is started before the test and
 * settled after it, so pending tasks do not reach the next test.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupervisorConsultAdviserTest
{
    @Before
    public void startBackend() throws Exception
    {
        // The returned back end is not kept, since this test checks only the screen and no sent
        // requests.
        Backend.get();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    @Test
    public void supervisorWhoConsultsSeesAnAdviserReadOnly() throws Exception
    {
        SupervisorEditActivity team = SupervisorEditActivityTest.openTeam("supervisor2@example.com", "super2", R.id.menu_createAdvisor2).get();
        SupervisorEditActivityTest.row(team, "Sara").performClick();
        // Under Robolectric the tap records the intent instead of launching it, so the test checks
        // the target and builds the next activity from that intent.
        Intent intent = shadowOf(team).getNextStartedActivity();
        assertEquals(SupervisorConsultAdviser.class.getName(), intent.getComponent().getClassName());

        SupervisorConsultAdviser adviser = Robolectric.buildActivity(SupervisorConsultAdviser.class, intent).setup().get();

        EditText name = adviser.findViewById(R.id.adviser_name);
        assertEquals("Sara", name.getText().toString());
        assertEquals("Nieto", ((EditText) adviser.findViewById(R.id.adviser_last_name)).getText().toString());
        assertEquals("sara@example.com", ((EditText) adviser.findViewById(R.id.adviser_email)).getText().toString());
        assertEquals("Adviser", ((EditText) adviser.findViewById(R.id.adviser_role)).getText().toString());
        assertEquals("Juan Soto", ((EditText) adviser.findViewById(R.id.adviser_supervisor)).getText().toString());
        CheckBox active = adviser.findViewById(R.id.active_user);
        // Sara shows as inactive, and the disabled name and checkbox below mean this supervisor
        // can look but not change anything.
        assertFalse(active.isChecked());
        assertFalse(name.isEnabled());
        assertFalse(active.isEnabled());
    }
}
