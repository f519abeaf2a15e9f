/*
 * Opens the "Problems with the app" topic through HelpActivityTest.topic and checks that a chosen
 * option is sent to the backend as one HELP_NOTIFICATIONS row, while a send with nothing chosen
 * only shows a warning. The static showing helper is imported by the other help tests to check the
 * dialog each screen ends with.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.SoapBackend;

/** An options topic sends the option the adviser picks to support. */
@RunWith(RobolectricTestRunner.class)
public class HelpOptionsActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void theChosenOptionReachesSupport() throws Exception
    {
        HelpOptionsActivity options = HelpActivityTest.topic(HelpOptionsActivity.class, "Problems with the app");
        Spinner spinner = options.findViewById(R.id.lstHelpOptions);
        Ui.waitFor(() -> spinner.getAdapter() != null);
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("The agenda is empty", spinner.getAdapter().getItem(2));

        // Position 0 is what the spinner holds when nothing is chosen, as the second test and the
        // reset after sending show; idling the main looper lets the selection listener run before
        // the click.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        options.findViewById(R.id.btnHelpOptionsSend).performClick();

        Ui.waitFor(() -> showing(options.getString(R.string.help_message_send_no_id)));
        SoapBackend.Table sent = backend.tables.get("HELP_NOTIFICATIONS");
        String[] row = sent.rows.get(sent.rows.size() - 1);
        assertEquals("1", sent.get(row, "ID_ADVISOR"));
        // ID_HELP 4 is this topic's id, and COMMENTS carries the option's text, not its position.
        assertEquals("4", sent.get(row, "ID_HELP"));
        assertEquals("The agenda is empty", sent.get(row, "COMMENTS"));
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void sendingWithoutChoosingAnOptionSendsNothing() throws Exception
    {
        HelpOptionsActivity options = HelpActivityTest.topic(HelpOptionsActivity.class, "Problems with the app");
        Spinner spinner = options.findViewById(R.id.lstHelpOptions);
        Ui.waitFor(() -> spinner.getAdapter() != null);
        // Requests received so far; a request sent by the click would raise this count.
        int sent = backend.received.size();

        options.findViewById(R.id.btnHelpOptionsSend).performClick();

        assertTrue(showing(options.getString(R.string.help_message_no_send)));
        assertEquals(sent, backend.received.size());
    }

    /**
     * True only if the newest dialog is an AlertDialog that is still showing exactly this message;
     * an earlier dialog with the same text does not count.
     */
    static boolean showing(String message)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
