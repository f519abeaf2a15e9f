package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.HelpOptionsActivityTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.SoapBackend;

/** A message topic sends what the adviser writes to support. */
@RunWith(RobolectricTestRunner.class)
public class HelpMessageActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void theMessageReachesSupport() throws Exception
    {
        HelpMessageActivity message = HelpActivityTest.topic(HelpMessageActivity.class, "Write to support");
        EditText input = message.findViewById(R.id.txtHelpMessage);

        input.setText("My agenda shows yesterday's visits");
        message.findViewById(R.id.btnHelpMessageSend).performClick();

        Ui.waitFor(() -> showing(message.getString(R.string.help_message_send_no_id)));
        assertEquals("5", sent("ID_HELP"));
        assertEquals("1", sent("ID_ADVISOR"));
        assertEquals("My agenda shows yesterday's visits", sent("COMMENTS"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void charactersXmlCantCarryAreLeftOut() throws Exception
    {
        HelpMessageActivity message = HelpActivityTest.topic(HelpMessageActivity.class, "Write to support");

        ((EditText) message.findViewById(R.id.txtHelpMessage)).setText("Sync \u0007fails\u0000\nsince Monday");
        message.findViewById(R.id.btnHelpMessageSend).performClick();

        Ui.waitFor(() -> showing(message.getString(R.string.help_message_send_no_id)));
        assertEquals("Sync fails\nsince Monday", sent("COMMENTS"));
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception
    {
        HelpMessageActivity message = HelpActivityTest.topic(HelpMessageActivity.class, "Write to support");
        int sent = backend.received.size();

        ((EditText) message.findViewById(R.id.txtHelpMessage)).setText("   ");
        message.findViewById(R.id.btnHelpMessageSend).performClick();

        assertTrue(showing(message.getString(R.string.help_message_no_send)));
        assertEquals(sent, backend.received.size());
    }

    private String sent(String column)
    {
        SoapBackend.Table sent = backend.tables.get("HELP_NOTIFICATIONS");
        return sent.get(sent.rows.get(sent.rows.size() - 1), column);
    }
}
