package com.hp.HPPOSManager;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while the app's background tasks run on their threads, and reads its dialogs. */
final class Ui
{
    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while(!condition.getAsBoolean())
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Waits until the app's background tasks are done and what they bring is on screen. */
    static void settle() throws InterruptedException
    {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for(long end = System.currentTimeMillis() + 30000; quiet < 10; Thread.sleep(10))
        {
            if(System.currentTimeMillis() > end)
                throw new AssertionError("still busy");
            ShadowLooper.idleMainLooper();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** The message of the dialog on screen, or null. */
    static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if(dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
