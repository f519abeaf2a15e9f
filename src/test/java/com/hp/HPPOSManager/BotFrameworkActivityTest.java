/*
 * Tests the assistant screen reached from the check-in screen, against the shared local back end.
 * openFromCheckIn builds the whole path: a visit's check-in intent, granted permissions, the
 * check-in screen, its assistant button, and then the assistant built from the intent that button
 * started. The tests read the page the WebView loaded and the BOT_LOGS, BOT_TOKENS and
 * BOT_ACCOUNTS tables to see what leaving the chat writes.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class BotFrameworkActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @After
    public void settle() throws Exception
    {
        Visit.done();
    }

    /** Opens the assistant from its button on the check-in screen. */
    static BotFrameworkActivity openFromCheckIn() throws Exception
    {
        Intent checkIn = CheckInNewActivityTest.checkInOf("Tienda Suba");
        Device.allowLocationAndCamera();
        Device.onTop(CheckInNewActivity.class);
        CheckInNewActivity screen = Robolectric.buildActivity(CheckInNewActivity.class, checkIn).setup().get();
        screen.findViewById(R.id.bot_activity).performClick();
        // A null action picks the first started intent that has no action, skipping the permission
        // requests.
        Intent bot = CheckInNewActivityTest.started(screen, null);
        assertEquals(BotFrameworkActivity.class.getName(), bot.getComponent().getClassName());
        return Robolectric.buildActivity(BotFrameworkActivity.class, bot).setup().get();
    }

    @Test
    public void chatPageIsTheUsersAndLeavingLogsTheEndOfTheConversation() throws Exception
    {
        BotFrameworkActivity bot = openFromCheckIn();
        String page = shadowOf((WebView) bot.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(page.contains("var user = {id: 'adviser@example.com', name: 'Ana'}"));
        // Tables live for the whole run, so the count is taken before acting and the new log is
        // the row at the old size.
        int logs = backend.tables.get("BOT_LOGS").rows.size();

        bot.onBackPressed();
        Ui.waitFor(bot::isFinishing);

        SoapBackend.Table table = backend.tables.get("BOT_LOGS");
        assertEquals(logs + 1, table.rows.size());
        String[] log = table.rows.get(logs);
        assertEquals("adviser@example.com", table.get(log, "email"));
        assertEquals("End", table.get(log, "intent"));
        assertEquals("1", table.get(log, "applicationType"));
        // The time stamp must have seconds and no zone, and the token must equal the second column
        // of the newest BOT_TOKENS row.
        assertTrue(table.get(log, "timeStamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        List<String[]> tokens = backend.tables.get("BOT_TOKENS").rows;
        assertEquals(table.get(log, "token"), tokens.get(tokens.size() - 1)[1]);
    }

    @Test
    public void refusedLoginLeavesWithoutALog() throws Exception
    {
        BotFrameworkActivity bot = openFromCheckIn();
        List<String[]> accounts = backend.tables.get("BOT_ACCOUNTS").rows;
        List<String[]> kept = new ArrayList<>(accounts);
        int logs = backend.tables.get("BOT_LOGS").rows.size();
        // Emptying the accounts makes the login fail; the change is made while holding the backend
        // object's lock, the same object Backend.lastRequest locks while reading.
        synchronized(backend)
        {
            accounts.clear();
        }
        try
        {
            bot.onBackPressed();
            Ui.waitFor(bot::isFinishing);
        }
        finally
        {
            // Restored in finally, because every later test shares this back end and needs its
            // accounts.
            synchronized(backend)
            {
                accounts.addAll(kept);
            }
        }

        // LoginApi is the last request and no log row is added, so leaving stops after the refused
        // login.
        assertEquals("LoginApi", backend.received.get(backend.received.size() - 1).get("operation"));
        assertEquals(logs, backend.tables.get("BOT_LOGS").rows.size());
    }
}
