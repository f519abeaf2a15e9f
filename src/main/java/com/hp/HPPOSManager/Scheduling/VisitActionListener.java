/*
 * A callback that receives a visit and a flag saying whether deletion was requested.
 */
package com.hp.HPPOSManager.Scheduling;

public abstract interface VisitActionListener {
    public abstract void onVisitAction(Visit visit, boolean delete);
}
