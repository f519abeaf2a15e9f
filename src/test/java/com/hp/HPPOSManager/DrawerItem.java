package com.hp.HPPOSManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

/** Signs in, opens MainActivity as LoginActivity starts it and picks a drawer item of the user's role. */
final class DrawerItem
{
    /** Returns the intent MainActivity starts for the item. */
    static Intent pick(String email, String password, int item) throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }
}
