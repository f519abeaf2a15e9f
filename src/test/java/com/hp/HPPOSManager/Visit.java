package com.hp.HPPOSManager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** Opens the visit screens the way the app does: from the agenda tab of MainActivity. */
final class Visit
{
    /** Signs in, picks the agenda tab and returns MainActivity once the agenda (or the absence notice) shows. */
    static MainActivity agenda(String email, String password) throws Exception
    {
        return agenda(Session.signIn(email, password));
    }

    /** The signed-in user's agenda opened again (what the back end answers now). */
    static MainActivity agenda() throws Exception
    {
        Ui.settle();
        return agenda(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity agenda(Intent start) throws Exception
    {
        MainActivity.selectedTab = 0; // as in a new process: the news tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((TabLayout) main.findViewById(R.id.mainTab)).getTabAt(1).select();
        Ui.settle();
        Ui.waitFor(() -> agendaView(main) != null && (((ListView) agendaView(main).findViewById(R.id.agendaListView)).getAdapter() != null
                || agendaView(main).findViewById(R.id.agenda_absence_message).getVisibility() == View.VISIBLE));
        return main;
    }

    /** The agenda tab's page on screen (the tabs replace their fragments when one is picked). */
    static View agendaView(MainActivity main)
    {
        for(Fragment fragment : main.getSupportFragmentManager().getFragments())
            if(fragment instanceof AgendaFragment && fragment.isResumed() && fragment.getView() != null)
                return fragment.getView();
        return null;
    }

    /** Taps the visit's tile with this label; returns the intent it starts, if any. */
    static Intent tap(ActivitiesActivity visit, String label)
    {
        GridView grid = visit.findViewById(R.id.gridView1);
        for(int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            View tile = grid.getAdapter().getView(i, null, grid);
            if(((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString().equals(label))
            {
                grid.performItemClick(tile, i, 0);
                return shadowOf(visit).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** After a test: its background tasks are done, and the next test's app starts on the news tab again. */
    static void done() throws InterruptedException
    {
        Ui.settle();
        MainActivity.selectedTab = 0;
    }

    /** The agenda's row for this store, as its adapter shows it. */
    static View row(MainActivity main, String pointOfSale)
    {
        ListView list = agendaView(main).findViewById(R.id.agendaListView);
        ListAdapter adapter = list.getAdapter();
        for(int i = 0; i < adapter.getCount(); i++)
            if(((ProductRecord) adapter.getItem(i)).getPointOfSale().equals(pointOfSale))
                return adapter.getView(i, null, list);
        throw new AssertionError("no visit to " + pointOfSale);
    }

    /** Taps the store's row of the user's agenda; returns the intent it starts (ActivitiesActivity's). */
    static Intent fromAgenda(String email, String password, String pointOfSale) throws Exception
    {
        MainActivity main = agenda(email, password);
        row(main, pointOfSale).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the visit; returns it once its activities arrived (the grid shows, or it moved on to check-in). */
    static ActivitiesActivity open(Intent visit) throws Exception
    {
        Device.onTop(ActivitiesActivity.class);
        ActivitiesActivity activities = Robolectric.buildActivity(ActivitiesActivity.class, visit).setup().get();
        Ui.waitFor(() -> activities.isFinishing() || ((GridView) activities.findViewById(R.id.gridView1)).getAdapter() != null);
        return activities;
    }
}
