/*
 * Opens the reminder screen the way a user does, by tapping the link on the login screen and
 * building the activity from the intent that tap started. A valid email must lead to exactly one
 * SendPasswordReminder request and a new REMINDERS row. An email without "@" must be flagged on
 * the field, with nothing sent and the screen left open.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.SoapBackend;

/** Asking for a password reminder from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity_missed_credentialsTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /**
     * Building from the login screen's own intent keeps any extras it passes on.
     */
    private LoginActivity_missed_credentials openFromLogin()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.credentialsMissed).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity_missed_credentials.class, intent).setup().get();
    }

    @Test
    public void aReminderIsSentForTheEmailGiven() throws Exception
    {
        LoginActivity_missed_credentials screen = openFromLogin();
        ((EditText) screen.findViewById(R.id.email_missed_credentials)).setText("trainer@example.com");
        int sent = backend.received.size();

        screen.findViewById(R.id.email_missed_credentials_button).performClick();

        // The screen finishes once the reply is handled off the main thread, hence the wait.
        Ui.waitFor(screen::isFinishing);
        assertEquals("Enviado", ShadowToast.getTextOfLatestToast());
        SoapBackend.Table reminders = backend.tables.get("REMINDERS");
        // The backend's REMINDERS table gains a row for this email; it is polled because it may be
        // written after the screen closes.
        Ui.waitFor(() -> reminders.rows.stream().anyMatch(row -> reminders.get(row, "EMAIL").equals("trainer@example.com")));
        assertEquals("SendPasswordReminder", backend.received.get(backend.received.size() - 1).get("operation"));
        // settle drains pending background work, so the next check would also catch a request sent
        // late.
        Ui.settle();
        // operationsSent(sent) lists the operations received since the saved count; only one
        // reminder call is allowed.
        assertEquals(List.of("SendPasswordReminder"), Backend.operationsSent(sent));
    }

    @Test
    public void anEmailWithoutAtIsCaughtBeforeAnythingIsSent() throws Exception
    {
        LoginActivity_missed_credentials screen = openFromLogin();
        EditText email = screen.findViewById(R.id.email_missed_credentials);
        email.setText("trainer.example.com");
        int sent = backend.received.size();

        screen.findViewById(R.id.email_missed_credentials_button).performClick();

        assertEquals(screen.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(sent, backend.received.size());
        // The screen stays open so the user can correct the address.
        assertTrue(!screen.isFinishing());
    }
}
