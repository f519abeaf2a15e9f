package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Signs in through the launcher against the SOAP back end stand-in, as a user does. */
final class Session
{
    /** Returns the intent LoginActivity starts on success (MainActivity's); the preferences login writes are then set. */
    static Intent signIn(String email, String password) throws Exception
    {
        // A background task of an earlier test may still be running: let it end, and drop what it
        // posts to the main looper, since its screen belongs to that test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for(int quiet = 0; quiet < 20; Thread.sleep(10))
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        MainActivity.selectedTab = 0;
        // As in a new process: FileProvider keeps the folders of the first app it served, while each
        // test's app has its own.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        Backend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        if(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> preferences().getInt("userId", 0) != 0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in, then syncs from the drawer (the upload) as the user does; the server's catalogs are then on the phone. */
    static MainActivity signInAndSync(String email, String password) throws Exception
    {
        Intent home = signIn(email, password);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Device.onTop(MainActivity.class);
        Ui.settle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_upLoadInfo, 0);
        Ui.waitFor(() -> main.getString(R.string.synchronizationSuccess).equals(Ui.dialogMessage()));
        Screens.accept();
        return main;
    }

    static android.content.SharedPreferences preferences()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
    }
}
