/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into a local
 * notification. onMessageReceived logs the sender and, when the data map is not empty, passes its
 * "title" and "detail" entries to showNotification. Fields of a notification payload are only
 * logged. showNotification makes sure the "message" channel exists on Android 8.0 and later,
 * builds an auto-cancelling notification whose tap opens MainActivity through createPendingIntent,
 * and posts it under a random id. onNewToken only logs that the token changed.
 */
package com.hp.HPPOSManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class PushMessagingService extends FirebaseMessagingService {

    private void showNotification(String title, String body) {
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "message");

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // This runs for every message; creating a channel with an existing id does not reset
            // the importance the user may have changed.
            NotificationChannel notificationChannel = new NotificationChannel("message", "new", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);

            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationBuilder
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(body)
                .setContentIntent(createPendingIntent())
                .setContentInfo("new");

        Random random = new Random();
        // Ids fall in 0 to 7999, so notifications usually stack, but two messages drawing the same
        // id replace one another.
        int notificationId = random.nextInt(8000);

        assert notificationManager != null;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("messageFms", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("messageFms", "Message data payload: " + remoteMessage.getData());
            // Data-only messages carry no notification payload
            if (remoteMessage.getNotification() != null) {
                remoteMessage.getNotification().getTitle();
                remoteMessage.getNotification().getBody();
            }
            remoteMessage.getData().toString();
            // Map.get returns null for a missing key, so a data message without "title" or
            // "detail" shows an empty title or text.
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("detail"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("messageFms", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public PendingIntent createPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("notification", "pushNotification");
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task is brought forward,
        // activities above it are closed, and the extra arrives through onNewIntent instead of a
        // new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent gives every notification the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);

        return pendingIntent;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("token", "token refreshed");
    }
}
