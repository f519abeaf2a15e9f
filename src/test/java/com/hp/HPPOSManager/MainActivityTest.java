/*
 * Exercises the home screen's drawer and its once-a-minute background work against the backend.
 * Preferences are read through Session, and requests from backend.received starting at
 * firstRequest. Time moves forward through ShadowLooper.idleMainLooper, results produced off the
 * main thread are awaited with Ui.waitFor, and Ui.settle drains pending work before requests are
 * counted. open mirrors the handover from the login screen: it signs in, reports MainActivity as
 * the top task, then builds it. Tests that add an APP_VERSIONS row remove it in finally, so later
 * tests see the table as it was.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.SoapBackend;

/** The home screen's drawer and its background work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    SoapBackend backend;
    /**
     * Size of the request log when the test starts; lastRequest and operationsSent look only from
     * this index on, which skips earlier tests' traffic.
     */
    int firstRequest;

    @Before
    public void start() throws Exception
    {
        backend = Backend.get();
        firstRequest = backend.received.size();
        // Started before every test; the push-token checks compare against its TOKEN.
        FirebaseDevice.start();
    }

    /** Signs in and opens the home screen as LoginActivity does; the phone shows it on top. */
    private MainActivity open(String email, String password) throws Exception
    {
        Intent intent = Session.signIn(email, password);
        // The activity manager is given a task list with MainActivity on top, as after the login
        // screen started it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Runs a drawer item as if tapped, without opening the drawer.
     */
    private void drawer(MainActivity main, int item)
    {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static String message(AlertDialog dialog)
    {
        // Reads the dialog's body text from the framework message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logOutClearsTheUserButKeepsTheLanguageAndGoesBackToLogin() throws Exception
    {
        MainActivity main = open("supervisor@example.com", "super1");

        drawer(main, R.id.menu_logOut);

        // Logging out empties the user preferences entirely, while the separate language file
        // still holds "en".
        assertTrue(Session.preferences().getAll().isEmpty());
        assertEquals("en", main.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE).getString("language", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyMinuteTheSessionIsCheckedTheBadgesFilledAndThePushTokenRegistered() throws Exception
    {
        MainActivity main = open("coordinator@example.com", "coord1");
        TextView badge = main.findViewById(R.id.notification_counter_badge);
        assertEquals(View.GONE, badge.getVisibility());

        // Advancing the main looper by a minute fires the periodic work once.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Waits for the stored push token, one of the results of this cycle.
        Ui.waitFor(() -> !Session.preferences().getString("user_fbToken", "").isEmpty());

        assertEquals(Session.preferences().getString("userToken", ""), Backend.lastRequest(firstRequest, "validateSessionToken").get("token"));
        // A fresh token is only validated, so no generateSessionToken request appears.
        assertEquals(null, Backend.lastRequest(firstRequest, "generateSessionToken"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The coordinator has two unread notifications, so the badge shows "2" and preferences
        // keep the same count.
        assertEquals("2", badge.getText().toString());
        assertEquals(2, Session.preferences().getInt("notificationCounter", 0));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The training item's action view turns visible in the same cycle.
        assertEquals(View.VISIBLE, drawer.getMenu().findItem(R.id.menu_training).getActionView().getVisibility());
        // The token is registered for user 3, the coordinator.
        assertEquals("3", Backend.lastRequest(firstRequest, "createNotificationToken").get("idUser"));
        assertEquals(FirebaseDevice.TOKEN, Backend.lastRequest(firstRequest, "createNotificationToken").get("token"));
        assertEquals(FirebaseDevice.TOKEN, Session.preferences().getString("user_fbToken", ""));

        // The same count a minute later leaves the badge showing.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Waiting for a second counter request makes sure the second minute has run before the
        // badge is checked.
        Ui.waitFor(() -> Collections.frequency(Backend.operationsSent(firstRequest), "getNotificationCounter") == 2);
        Ui.settle();
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /** Coming back to the home screen keeps one check a minute, and none runs while it is away. */
    @Test
    public void theSessionCheckRunsOnceAMinuteAndNotWhileTheScreenIsAway() throws Exception
    {
        // After two pause and resume rounds, a minute still brings exactly one validation, so
        // resuming does not add a second schedule.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, Session.signIn("adviser@example.com", "adviser1")).setup();
        home.pause().resume().pause().resume();
        int sent = backend.received.size();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Ui.settle();
        assertEquals(1, Collections.frequency(Backend.operationsSent(sent), "validateSessionToken"));

        home.pause().stop();
        int away = backend.received.size();
        // Two minutes while stopped bring no validation at all.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        Ui.settle();
        assertEquals(0, Collections.frequency(Backend.operationsSent(away), "validateSessionToken"));

        // Restart, start and resume bring the screen back, and the checks resume at one per
        // minute.
        home.restart().start().resume();
        int back = backend.received.size();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Ui.settle();
        assertEquals(1, Collections.frequency(Backend.operationsSent(back), "validateSessionToken"));
    }

    @Test
    public void aTokenOlderThanTwoHoursIsRenewed() throws Exception
    {
        Intent intent = Session.signIn("adviser@example.com", "adviser1");
        String first = Session.preferences().getString("userToken", "");
        // Backdating dateToken by 121 minutes puts the token just past two hours, so the next
        // check generates a new token instead of validating the old one.
        Session.preferences().edit().putLong("dateToken", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(121)).commit();
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Polls until the stored token differs from the one saved at sign-in.
        Ui.waitFor(() -> !first.equals(Session.preferences().getString("userToken", "")));

        // User 1 is the adviser.
        assertEquals("1", Backend.lastRequest(firstRequest, "generateSessionToken").get("idUser"));
        SoapBackend.Table users = backend.tables.get("USERS");
        // The new token equals the first USERS row's TOKEN, so the phone keeps what the server
        // generated.
        assertEquals(users.get(users.rows.get(0), "TOKEN"), Session.preferences().getString("userToken", ""));
        // dateToken is reset to the renewal time, which falls within the last minute.
        assertTrue(System.currentTimeMillis() - Session.preferences().getLong("dateToken", 0) < TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void signingInOnAnotherPhoneEndsTheSessionHere() throws Exception
    {
        MainActivity main = open("supervisor2@example.com", "super2");
        // The same user signs in on another phone.
        SoapRequest otherPhone = new SoapRequest(WebServiceName.WEB_SERVICE_AUTHENTICATE_USER.toString(), SoapActionName.WEB_SERVICE_AUTHENTICATE_USER.toString());
        otherPhone.addProperty("email", "supervisor2@example.com");
        otherPhone.addProperty("password", "be2c2f9d48d938f36a9e70911161354773834aa2");
        otherPhone.addProperty("session_number", 5555);
        // Authenticating the same account with another session number makes the server's session
        // differ from the one this phone holds.
        otherPhone.call();

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msgOtherSession), message(dialog));
        // Once the session is found replaced, that minute's work stops before asking for the
        // notification count.
        assertEquals(null, Backend.lastRequest(firstRequest, "getNotificationCounter"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the click's posted work clear preferences and open the login
        // screen.
        ShadowLooper.idleMainLooper();
        assertTrue(Session.preferences().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerUploadsThenForcesTheUpdate() throws Exception
    {
        SoapBackend.Table versions = backend.tables.get("APP_VERSIONS");
        // Added to APP_VERSIONS so the server reports a newer version than the installed one.
        String[] published = {"80", "80", "2.0.54", "true"};
        versions.rows.add(published);
        try
        {
            MainActivity main = open("supervisor@example.com", "super1");

            // A newer version first triggers a sync upload; its result dialog appears when the
            // upload is done.
            Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.synchronizationSuccess), message(result));
            // The upload is logged in the audit log as entity SYNC for user 2.
            Map<String, String> audit = Backend.lastRequest(firstRequest, "register_audit_log");
            assertEquals("SYNC", audit.get("entity"));
            assertEquals("2", audit.get("id_user"));
            result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the result opens a second, distinct dialog that demands the update.
            assertNotEquals(result, update);
            assertEquals(main.getString(R.string.msgMandatoryUpdate), message(update));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // Accepting the update signs the user out completely.
            assertTrue(Session.preferences().getAll().isEmpty());
            // The last screen started is the store's page of the app, after the login screen.
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store page opens through a view intent on the market scheme with the app's
            // package id.
            assertEquals("market://details?id=com.hp.HPPOSManager", store.getDataString());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        finally
        {
            // Removing this same array instance restores the table for later tests.
            versions.rows.remove(published);
        }
    }

    /** The connection lost between the version check and the upload that it starts is reported. */
    @Test
    public void aNewerVersionFoundJustBeforeTheConnectionIsLostAsksToRetry() throws Exception
    {
        SoapBackend.Table versions = backend.tables.get("APP_VERSIONS");
        String[] published = {"80", "80", "2.0.54", "true"};
        versions.rows.add(published);
        try
        {
            Intent intent = Session.signIn("supervisor@example.com", "super1");
            MainActivity main;
            // The stand-in answers the version check only once the phone is offline.
            synchronized(backend)
            {
                // setup() only starts the version check; the lock holds back the reply until the
                // network info below is null.
                main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            }
            // The retry request shows up among Picker.messages, polled until it appears.
            Ui.waitFor(() -> Picker.messages().contains(main.getString(R.string.msgVerifyConn)));
        }
        finally
        {
            versions.rows.remove(published);
        }
    }

    @Test
    public void theLanguageChosenInTheDrawerIsShownAndSentToTheServer() throws Exception
    {
        MainActivity main = open("coordinator2@example.com", "coord2");

        // The drawer's language item opens a chooser, and item 0 stores "es".
        drawer(main, R.id.menu_languaje);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice.getListView()).performItemClick(0);

        assertEquals("es", main.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE).getString("language", ""));
        main.findViewById(R.id.notification_image_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, NotificationActivity.class), intent.getComponent());
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The notification screen's title is in Spanish, so the choice carries over to later
        // screens.
        assertEquals("Notificaciones", ((TextView) notifications.findViewById(R.id.generic_bar_title)).getText().toString());
        Ui.waitFor(() -> Backend.lastRequest(firstRequest, "getNotifications") != null);
        // Spanish is sent as language 2, where NotificationActivityTest sees 1 for the default.
        assertEquals("2", Backend.lastRequest(firstRequest, "getNotifications").get("idLanguage"));
    }
}
