/*
 * Opens two settings topics from the help list and checks which system settings screen the send
 * button starts. The button's action depends on locationSettingType, which the screen fills in
 * after its getTypeSetting request, so each test waits for it to become non-zero before clicking.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A settings topic opens the settings page the server names for it. */
@RunWith(RobolectricTestRunner.class)
public class HelpSettingsActivityTest
{
    @Before
    public void startBackend() throws Exception
    {
        // Called only so the backend is ready; the tests read its requests through Backend's
        // static methods.
        Backend.get();
    }

    @Test
    public void aSettingsTopicOpensThePageTheServerNames() throws Exception
    {
        HelpSettingsActivity settings = HelpActivityTest.topic(HelpSettingsActivity.class, "Date and time");
        assertEquals("Set the phone's date and time automatically.", ((TextView) settings.findViewById(R.id.lblHelpSettings)).getText().toString());
        // 3 is the help id of "Date and time", sent as idHelp.
        assertEquals("3", Backend.lastRequest(0, "getTypeSetting").get("idHelp"));
        Ui.waitFor(() -> settings.locationSettingType != 0);

        settings.findViewById(R.id.btnHelpSettingsSend).performClick();
        // The type set for this topic leads to the general settings screen; the Location topic
        // below leads to LOCATION_SOURCE_SETTINGS.
        assertEquals("android.settings.SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void theLocationTopicOpensTheLocationSettings() throws Exception
    {
        HelpSettingsActivity settings = HelpActivityTest.topic(HelpSettingsActivity.class, "Location");
        Ui.waitFor(() -> settings.locationSettingType != 0);

        settings.findViewById(R.id.btnHelpSettingsSend).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }
}
