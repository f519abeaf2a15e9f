/*
 * Tests the agenda list on the home screen. It covers row texts and status icons for an adviser,
 * the lock on visits taken out of order, the Brazil block on completed visits, the absence notice
 * that replaces the list, a supervisor's delete and booking controls, and the retry dialog when
 * there is no network. Visit.agenda signs in and opens the home screen, Visit.row finds a row by
 * point-of-sale name, and Visit.agendaView gives the agenda's view. icon and text read a row's
 * status drawable id and a label's text.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @After
    public void settle() throws Exception
    {
        Visit.done();
    }

    static int icon(View row)
    {
        // The shadow reports the resource id the drawable was created from, because a Drawable
        // does not keep its id.
        return shadowOf(((ImageView) row.findViewById(R.id.scheduleStatusImgView)).getDrawable()).getCreatedFromResId();
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adviserSeesTheDaysVisitsWithStatusColoursAndNoBookingButton() throws Exception
    {
        MainActivity main = Visit.agenda("adviser@example.com", "adviser1");

        assertEquals(6, ((ListView) Visit.agendaView(main).findViewById(R.id.agendaListView)).getAdapter().getCount());
        View notStarted = Visit.row(main, "Tienda Suba"); // no test checks in here
        assertEquals("Almacenes Norte", text(notStarted, R.id.resellerNameTextView));
        assertEquals("Schedule: 14:00:00-15:30:00", text(notStarted, R.id.scheduleTimeTextView));
        // Missing check-in or check-out times show "Not registered". Icons go red for not started,
        // yellow for started and green for finished.
        assertEquals("Not registered", text(notStarted, R.id.scheduleRealtimeTextView));
        assertEquals(R.drawable.red_circle, icon(notStarted));
        View started = Visit.row(main, "Tienda Chapinero");
        assertEquals("Actual check-in: 10:02:00-Not registered", text(started, R.id.scheduleRealtimeTextView));
        assertEquals(R.drawable.yellow_circle, icon(started));
        View done = Visit.row(main, "Tienda Calle 80");
        assertEquals("Actual check-in: 06:01:00-07:29:00", text(done, R.id.scheduleRealtimeTextView));
        assertEquals(R.drawable.green_circle, icon(done));
        // The delete control is hidden for an adviser.
        assertEquals(View.GONE, done.findViewById(R.id.delete_agenda).getVisibility());
        assertEquals("Agenda for " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) Visit.agendaView(main).findViewById(R.id.agenda_legend_date)).getText().toString());
        // The booking button may be gone or invisible, as long as it is not visible.
        assertTrue(Visit.agendaView(main).findViewById(R.id.supervisor_plus).getVisibility() != View.VISIBLE);
    }

    @Test
    public void lockedVisitIsRefusedAndAnOpenOneStartsTheVisit() throws Exception
    {
        MainActivity main = Visit.agenda("adviser@example.com", "adviser1");

        View locked = Visit.row(main, "Tienda Sur");
        // A locked row is drawn at half opacity.
        assertEquals(0.5f, locked.findViewById(R.id.posNameTextView).getAlpha(), 0);
        locked.performClick();
        assertEquals("Complete the previous point of sale first.", Ui.dialogMessage());
        // No recorded intent means the tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        Visit.row(main, "Tienda Centro").performClick();
        Intent visit = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitiesActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(101, visit.getIntExtra("idAppointment", 0));
        assertEquals(1, visit.getIntExtra("idUser", 0));
        assertEquals("CO001", visit.getStringExtra("posCode"));
        assertEquals(10, visit.getIntExtra("idSubretail", 0));
        assertEquals("Tienda Centro", visit.getStringExtra("pointOfSale"));
        assertEquals("08:00:00", visit.getStringExtra("assignedHourIn"));
        // Coordinates are doubles, so they are compared within 1e-9.
        assertEquals(4.6097, visit.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(-74.0817, visit.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void brazilCompletedVisitIsBlocked() throws Exception
    {
        MainActivity main = Visit.agenda("brasil@example.com", "brasil1");

        Visit.row(main, "Loja Centro").performClick();

        assertEquals("This visit is blocked.", Ui.dialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void absentUserSeesTheAbsenceNoticeInsteadOfTheList() throws Exception
    {
        MainActivity main = Visit.agenda("trainer@example.com", "trainer1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        WebView notice = Visit.agendaView(main).findViewById(R.id.agenda_absence_message);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, Visit.agendaView(main).findViewById(R.id.agendaListView).getVisibility());
        // The notice is a WebView loaded with HTML. getLastLoadData returns that markup, which
        // lists today's absence as a range with today at both ends.
        assertTrue(shadowOf(notice).getLastLoadData().data.contains("<li>Vacation for " + today + " - " + today + "</li>"));
    }

    @Test
    public void supervisorRemovesAVisitFromTheAgenda() throws Exception
    {
        MainActivity main = Visit.agenda("supervisor@example.com", "super1");
        ListView list = Visit.agendaView(main).findViewById(R.id.agendaListView);
        // Count taken before the deletion.
        int visits = list.getAdapter().getCount();

        View row = Visit.row(main, "Tienda Kennedy");
        // For a supervisor the status icon is hidden and the delete control is shown.
        assertEquals(View.GONE, row.findViewById(R.id.scheduleStatusImgView).getVisibility());
        row.findViewById(R.id.delete_agenda).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(visits - 1, list.getAdapter().getCount());
        // Matched on both operation and appointment id 301, so the request is for this row.
        Ui.waitFor(() -> backend.received.stream().anyMatch(r -> "DeleteAppointmentForAdvisor".equals(r.get("operation")) && "301".equals(r.get("idAppointment"))));
        Map<String, String> request = Backend.lastRequest(0, "DeleteAppointmentForAdvisor");
        // deleteDate is sent as a local date-time, yyyy-MM-ddTHH:mm:ss, with a T between date and
        // time and no zone.
        assertTrue(request.get("deleteDate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // The agenda from Visit.agenda() also shows one fewer visit, so the removal holds beyond
        // the first list.
        assertEquals(visits - 1, ((ListView) Visit.agendaView(Visit.agenda()).findViewById(R.id.agendaListView)).getAdapter().getCount());
    }

    @Test
    public void supervisorBooksAVisitFromTheButton() throws Exception
    {
        MainActivity main = Visit.agenda("supervisor@example.com", "super1");

        Visit.agendaView(main).findViewById(R.id.supervisor_plus).performClick();

        assertEquals(SupervisorNewAgendaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineAgendaOffersToRetry() throws Exception
    {
        MainActivity main = Visit.agenda("adviser@example.com", "adviser1");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then cleared, so the next load finds no connection. It
        // is restored before the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TabLayout tabs = main.findViewById(R.id.mainTab);
        tabs.getTabAt(0).select();
        // Selecting tab 0 and then tab 1 triggers the reload that runs while offline.
        tabs.getTabAt(1).select();
        // Waits for a showing AlertDialog, because the latest dialog may not be the offline one
        // yet.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not connect. Check your internet connection and try again.", Ui.dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The retry loads all six visits again.
        assertEquals(6, ((ListView) Visit.agendaView(main).findViewById(R.id.agendaListView)).getAdapter().getCount());
    }
}
