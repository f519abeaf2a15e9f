/*
 * Declares a single no-argument completion hook, onComplete, for implementers.
 */
package com.hp.HPPOSManager;

public interface Callback {
    public void onComplete();
}
