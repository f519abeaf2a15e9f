/*
 * Drives the help screens from MainActivity's drawer under Robolectric and checks what they show
 * and what they ask the SOAP backend for. fromDrawer signs in, opens the drawer's support entry
 * and returns a HelpActivity whose top-level list has loaded. tap clicks one row's detail button
 * and hands back the intent that click started, and topic joins the two so the other help tests
 * can reach any top-level screen. helpLog reads the local T_HELP_LOG table straight from the app's
 * database, so the tests can see which topics were recorded for which user.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.TrainingMaterialTypeActivityTest.open;
import static com.hp.HPPOSManager.TrainingMaterialTypeActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.SoapBackend;

/** Help topics from the drawer, level by level, and an informative page; each topic opened is logged on the phone. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest
{
    /**
     * Titles of the top-level topics in the order the list must show them; the list's size also
     * tells when the screen has gone back to this level after back is pressed.
     */
    static final List<String> TOP = List.of("Synchronization", "About the app", "Date and time", "Problems with the app", "Write to support", "Other help", "Location");

    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void aTopicWithChildTopicsOpensTheirLevelAndBackWalksUp() throws Exception
    {
        HelpActivity help = fromDrawer();
        assertEquals(TOP, texts(help.helpListView, R.id.txtHelpTitle));
        assertEquals("1", Backend.lastRequest(0, "getHelp").get("idLanguage"));

        Intent child = tap(help, "Synchronization");
        // The child level is started with CLEAR_TOP, so it is tested as a separate HelpActivity
        // built from that intent rather than inside the first one.
        assertTrue((child.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        HelpActivity level = open(HelpActivity.class, child);
        Ui.waitFor(() -> level.helpListView.getAdapter() != null);
        assertEquals(List.of("When to synchronize"), texts(level.helpListView, R.id.txtHelpTitle));
        assertEquals("Synchronization", ((TextView) level.findViewById(R.id.generic_bar_title)).getText().toString());
        assertEquals("1", Backend.lastRequest(0, "getHelp").get("idParent"));
        // "1|1" is user 1 and help topic 1 in helpLog's format; the row may be written after the
        // level opens, so it is waited for rather than asserted at once.
        Ui.waitFor(() -> helpLog().contains("1|1"));

        // Back on a child level reloads the parent list (idParent 0) in the same activity instead
        // of finishing it, which the next three lines check.
        level.onBackPressed();
        Ui.waitFor(() -> level.helpListView.getAdapter().getCount() == TOP.size());
        assertEquals("0", Backend.lastRequest(0, "getHelp").get("idParent"));
        assertFalse(level.isFinishing());
    }

    @Test
    public void anInformativeTopicShowsItsTextInParagraphs() throws Exception
    {
        HelpInformativeActivity page = topic(HelpInformativeActivity.class, "About the app");

        // The paragraphs are joined with the platform's line separator, so the expected text is
        // built from it rather than from a literal newline.
        String nl = System.getProperty("line.separator");
        assertEquals("HP POS Manager records your store visits." + nl + nl + "Synchronize every day.",
                ((TextView) page.findViewById(R.id.lblHelpInformative)).getText().toString());
        assertEquals("About the app", ((TextView) page.findViewById(R.id.generic_bar_title)).getText().toString());
        Ui.waitFor(() -> helpLog().contains("1|2"));

        page.findViewById(R.id.btnHelpOk).performClick();
        assertTrue(page.isFinishing());
    }

    /** Signs in as the adviser and opens help from MainActivity's drawer, its topics loaded. */
    static HelpActivity fromDrawer() throws Exception
    {
        Intent intent = Session.signIn("adviser@example.com", "adviser1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_support, 0);
        // The drawer action makes MainActivity start HelpActivity; that intent is taken from the
        // shadow and the screen is built from it with open.
        HelpActivity help = open(HelpActivity.class, shadowOf(main).getNextStartedActivity());
        Ui.waitFor(() -> help.helpListView.getAdapter() != null);
        return help;
    }

    /** Taps the detail button of the topic with that title; returns the intent the list starts. */
    static Intent tap(HelpActivity help, String title)
    {
        ListView list = help.helpListView;
        // indexOf gives -1 for an unknown title and getChildAt then returns null, so a wrong title
        // fails with a NullPointerException; only rows already laid out as children can be tapped.
        int row = texts(list, R.id.txtHelpTitle).indexOf(title);
        list.getChildAt(row).findViewById(R.id.btnHelpDetail).performClick();
        return shadowOf(help).getNextStartedActivity();
    }

    /** Opens the screen of a top-level topic from the drawer, through the help list. */
    static <T extends Activity> T topic(Class<T> screen, String title) throws Exception
    {
        return open(screen, tap(fromDrawer(), title));
    }

    /** The rows of T_HELP_LOG as "ID_USER|ID_HELP". */
    static List<String> helpLog()
    {
        // A new helper opens the app's database on each call; the cursor and the database are both
        // closed before returning.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT ID_USER, ID_HELP FROM T_HELP_LOG", null);
        List<String> rows = new ArrayList<>();
        while(cursor.moveToNext())
            rows.add(cursor.getString(0) + "|" + cursor.getString(1));
        cursor.close();
        db.close();
        return rows;
    }
}
