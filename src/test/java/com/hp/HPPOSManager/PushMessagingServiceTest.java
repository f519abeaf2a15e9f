/*
 * Feeds a Firebase data message through the library's own broadcast processing, then starts the
 * messaging service from the intent the library asked for. It checks the notification that
 * results. The notification's tap intent is then used to open MainActivity, showing that the tap
 * lands on the home screen with the signed-in user still in the drawer.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message as Firebase's library hands it to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest
{
    @Test
    public void aDataMessageBecomesANotificationThatOpensTheHomeScreen() throws Exception
    {
        // The session made here is what the drawer header shows when the notification's tap opens
        // MainActivity at the end.
        Session.signIn("adviser@example.com", "adviser1");
        Application application = RuntimeEnvironment.getApplication();
        // A data-only message whose title and detail are custom keys; the assertions expect them
        // as the notification's title and text.
        RemoteMessage message = new RemoteMessage.Builder("hpposmanager-local")
                .setMessageId("message-1")
                .addData("title", "Nueva publicación")
                .addData("detail", "Hay una noticia nueva para el equipo")
                .build();

        // What Firebase's receiver does with the broadcast of a (high priority) message: the
        // library finds the app's messaging service and starts it, which then takes the message.
        Intent received = message.toIntent().setAction("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // The processor returns a Task. Robolectric records the service start instead of running
        // it, so the test waits for the task and then takes the recorded intent.
        Task<Integer> delivered = new FcmBroadcastProcessor(application).process(received);
        Ui.waitFor(delivered::isComplete);
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(PushMessagingService.class.getName(), start.getComponent().getClassName());
        // The service is created by hand and given the recorded intent, with flags 0 and start id
        // 1.
        Robolectric.buildService(PushMessagingService.class, start).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, on the channel whose id is message.
        Ui.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("message", shown.getChannelId());
        assertEquals("Nueva publicación", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hay una noticia nueva para el equipo", shown.extras.getString(Notification.EXTRA_TEXT));

        // From Android 12 the phone refuses a PendingIntent without a mutability flag from an app that targets 31 or more.
        assertTrue(application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S || (shadowOf(shown.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        // The intent saved inside the PendingIntent is what a tap would launch.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Built from the tap intent, the home screen must still find the session, so the drawer
        // header shows Ana Ruiz.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Ana Ruiz", ((TextView) drawer.getHeaderView(0).findViewById(R.id.userNameHeader)).getText().toString());
    }
}
