/*
 * Checks the about screen. It signs in an adviser, fires the drawer's about item from the home
 * screen, then builds the about activity from the intent that was recorded and reads its title bar
 * and version label.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen, from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest
{
    @Test
    public void showsTheAppVersion() throws Exception
    {
        // The intent from Session.signIn is what MainActivity is built from, so the home screen
        // starts signed in before the drawer is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn("adviser@example.com", "adviser1")).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_about, 0);

        // Robolectric records a started intent without launching anything. The about screen is
        // built here from that intent, so it gets the same extras a real start would give it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(about.getString(R.string.about_menu), ((TextView) about.findViewById(R.id.generic_bar_title)).getText().toString());
        assertEquals("2.0.53", ((TextView) about.findViewById(R.id.appVersionTxt)).getText().toString());
    }
}
