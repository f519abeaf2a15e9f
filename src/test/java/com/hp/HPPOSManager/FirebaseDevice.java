package com.hp.HPPOSManager;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The phone's side of Firebase: Android starting the app's providers (FirebaseInitProvider starts
 * Firebase with the app's settings) and a push token Firebase issued earlier, held in the
 * libraries' own stores (the installation and the instance id token), so FirebaseInstanceId
 * answers it without reaching Firebase's servers, which are not rebuilt here.
 */
final class FirebaseDevice
{
    static final String TOKEN = "fcm-token-of-this-phone";

    static void start() throws Exception
    {
        // Firebase keeps its apps in static fields, which outlive an earlier test's application.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        Context context = RuntimeEnvironment.getApplication();
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        String sender = options.getGcmSenderId();
        long now = System.currentTimeMillis();

        JSONObject installation = new JSONObject()
                .put("Fid", "fid-of-this-phone0000")
                .put("Status", 3) // REGISTERED
                .put("AuthToken", "installation-auth-token")
                .put("RefreshToken", "installation-refresh-token")
                .put("TokenCreationEpochInSecs", now / 1000)
                .put("ExpiresInSecs", 7 * 24 * 3600);
        File file = new File(context.getFilesDir(), "PersistedInstallation." + FirebaseApp.getPersistenceKey(FirebaseApp.DEFAULT_APP_NAME, options) + ".json");
        try(FileWriter out = new FileWriter(file))
        {
            out.write(installation.toString());
        }
        // The token store is kept only while its marker in the no-backup folder exists (else the
        // library takes the app for restored from a backup and clears it).
        new File(context.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        String appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + sender + "|*", new JSONObject().put("token", TOKEN).put("appVersion", appVersion).put("timestamp", now).toString())
                .commit();

        // Android creates the manifest's providers as the app starts; Robolectric when one is asked for.
        context.getContentResolver().acquireContentProviderClient(context.getPackageName() + ".firebaseinitprovider").close();
    }
}
