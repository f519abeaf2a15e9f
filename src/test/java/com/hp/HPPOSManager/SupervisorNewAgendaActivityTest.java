/*
 * Tests booking a visit with SupervisorNewAgendaActivity, opened from the add button on
 * MainActivity's agenda tab. open signs in once per test and keeps main, so a second open reuses
 * it, then builds the agenda screen from the started intent. choosePlace picks a sub-retail and
 * then a point of sale, and select sets the four hour and minute spinners. The tests check the
 * booked row on the agenda and the appointment type sent, the warning on a duplicate booking, and
 * that missing or reset times send nothing.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SupervisorNewAgendaActivityTest
{
    SoapBackend backend;
    SupervisorNewAgendaActivity agenda;
    MainActivity main;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        Ui.settle();
    }

    /** Signs in as the supervisor and taps the add button of the agenda tab. */
    void open() throws Exception
    {
        // JUnit makes a new instance for each test, so main is reused only by the second open
        // within the duplicate-booking test.
        if(main == null)
            main = Robolectric.buildActivity(MainActivity.class, Session.signIn("supervisor@example.com", "super1")).setup().get();
        // The add button exists only once the agenda tab is laid out, so the test waits for it.
        Ui.waitFor(() -> main.findViewById(R.id.supervisor_plus) != null);
        main.findViewById(R.id.supervisor_plus).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        agenda = Robolectric.buildActivity(SupervisorNewAgendaActivity.class, intent).setup().get();
        // Settling lets the screen's loading tasks finish before the pickers are used.
        Ui.settle();
    }

    void choosePlace(String subRetail, String pointOfSale) throws Exception
    {
        Picker.tap(agenda.findViewById(R.id.spinner_sub_retail));
        Picker.choose(subRetail);
        // Settling lets the points of sale of the chosen sub-retail load before the second picker
        // opens.
        Ui.settle();
        Picker.tap(agenda.findViewById(R.id.spinner_pos));
        Picker.choose(pointOfSale);
    }

    /** The first hour left today, from :00 to :10. */
    void chooseFirstHourLeft()
    {
        // The start is hour position 1 at minute position 1, and the end is the same hour at
        // minute position 2. Position 0 is the placeholder that the last test returns to.
        select(R.id.hour_in_spin_start, 1);
        select(R.id.hour_out_spin_start, 1);
        select(R.id.hour_in_spin_end, 1);
        select(R.id.hour_out_spin_end, 2);
    }

    void select(int spinnerId, int position)
    {
        ((Spinner) agenda.findViewById(spinnerId)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void supervisorBooksHisOwnVisitForToday() throws Exception
    {
        open();
        choosePlace("Exito", "Exito Centro");
        chooseFirstHourLeft();
        // The hour is read back because it depends on the current time, and the expected schedule
        // is built from it; for example, hour "14" must show "Schedule: 14:00-14:10".
        String hour = (String) ((Spinner) agenda.findViewById(R.id.hour_in_spin_start)).getSelectedItem();
        agenda.findViewById(R.id.saveAgenda).performClick();

        Ui.waitFor(() -> agenda.isFinishing());
        View booked = Visit.row(Visit.agenda(), "Exito Centro");
        assertEquals("Exito", AgendaFragmentTest.text(booked, R.id.resellerNameTextView));
        assertEquals("Schedule: " + hour + ":00-" + hour + ":10", AgendaFragmentTest.text(booked, R.id.scheduleTimeTextView));
        assertEquals("Not registered", AgendaFragmentTest.text(booked, R.id.scheduleRealtimeTextView));
        // Among all requests from index 0, the last InsertAppointmentForAdvisor must carry
        // idTypeAppointment 4.
        assertEquals("4", Backend.lastRequest(0, "InsertAppointmentForAdvisor").get("idTypeAppointment"));
    }

    @Test
    public void bookingTheSameVisitAgainWarnsThatItExists() throws Exception
    {
        open();
        choosePlace("Exito", "Exito Norte");
        chooseFirstHourLeft();
        agenda.findViewById(R.id.saveAgenda).performClick();
        Ui.waitFor(() -> agenda.isFinishing());

        // The same place and hours are booked again through the same signed-in MainActivity.
        open();
        choosePlace("Exito", "Exito Norte");
        chooseFirstHourLeft();
        agenda.findViewById(R.id.saveAgenda).performClick();

        Ui.waitFor(() -> Picker.messages().contains(agenda.getString(R.string.supervisor_existing_agenda)));
        // After the warning the screen stays open and save stays enabled, so the booking can be
        // changed.
        assertTrue(!agenda.isFinishing());
        assertTrue(agenda.findViewById(R.id.saveAgenda).isEnabled());
    }

    @Test
    public void aVisitWithoutHoursIsNotSent() throws Exception
    {
        open();
        choosePlace("Falabella", "Falabella Sur");
        int sent = backend.received.size();
        agenda.findViewById(R.id.saveAgenda).performClick();

        assertTrue(Picker.messages().contains(agenda.getString(R.string.sales_empty_field)));
        // The unchanged request count shows the visit was rejected on the screen without any call.
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void aStartMinuteSetBackToItsPlaceholderIsNotSent() throws Exception
    {
        open();
        choosePlace("Falabella", "Falabella Sur");
        chooseFirstHourLeft();
        // Resetting only the start minute to its placeholder is enough to block sending.
        select(R.id.hour_out_spin_start, 0);
        int sent = backend.received.size();
        agenda.findViewById(R.id.saveAgenda).performClick();

        assertTrue(Picker.messages().contains(agenda.getString(R.string.sales_empty_field)));
        assertEquals(sent, backend.received.size());
    }
}
