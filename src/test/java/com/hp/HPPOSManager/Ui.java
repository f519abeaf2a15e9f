package com.hp.HPPOSManager;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds, while the app's background tasks run on their threads. */
final class Ui
{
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
}
