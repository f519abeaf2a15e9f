/*
 * Covers editing an absence. openTomasAbsence signs in as the supervisor, waits for today's mark,
 * opens today's list and taps row 0, then waits until the edit screen's spinner shows the stored
 * type. One test changes the type and end date and checks that the calendar lists the changed row.
 * The other blanks the type or the end date and checks that each is refused with a dialog and
 * nothing is sent. The calendar screen is kept in a field so the first test can go back to it.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class AbsenceEditActivityTest
{
    SoapBackend backend;
    /**
     * Set by openTomasAbsence and kept so the test can tap today on the calendar again after the
     * edit finishes.
     */
    AbsenceActivity absences;
    /**
     * The pattern used by both the edit fields and the calendar rows.
     */
    SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void supervisorChangesTypeAndEndOfAnAbsence() throws Exception
    {
        AbsenceEditActivity activity = openTomasAbsence();
        Spinner types = activity.findViewById(R.id.listAbsenceType);
        String today = day.format(Calendar.getInstance().getTime());
        // The opened absence has the medical leave type, starts today, and its adviser field is
        // read-only.
        assertEquals("Medical leave", types.getSelectedItem());
        assertEquals("Tomas Rey", Taps.text(activity, R.id.txtAdviserAbsence));
        assertFalse(activity.findViewById(R.id.txtAdviserAbsence).isEnabled());
        assertEquals(today, Taps.text(activity, R.id.txtStartDateAbsence));

        // Position 2 is the type that later shows as "Vacation" in the row.
        types.setSelection(2, false);
        ShadowLooper.idleMainLooper();
        Calendar end = Calendar.getInstance();
        // The end moves to tomorrow, so the row's range becomes today to tomorrow.
        end.add(Calendar.DAY_OF_YEAR, 1);
        Taps.pickDate(activity.findViewById(R.id.btnEndDateAbsence), end);
        activity.findViewById(R.id.btnUpdateAbsence).performClick();

        Ui.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The day asked again lists the absence as changed.
        AbsenceActivityTest.clickDay(absences, Calendar.getInstance());
        Ui.settle();
        // Only a row with both the new type and the new end date matches, so both changes must
        // have been saved.
        assertTrue(AbsenceActivityTest.rowStarting(absences, "Vacation Tomas Rey " + today + " | " + day.format(end.getTime())) >= 0);
    }

    @Test
    public void blankTypeOrDatesAreRefusedOnScreen() throws Exception
    {
        AbsenceEditActivity activity = openTomasAbsence();
        Spinner types = activity.findViewById(R.id.listAbsenceType);
        int sent = backend.received.size();

        // Position 0 is the blank choice. The helper's wait for a position above 0 relies on this
        // too.
        types.setSelection(0, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnUpdateAbsence).performClick();
        assertEquals(activity.getString(R.string.help_message_no_send), Ui.dialogMessage());

        types.setSelection(1, false);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.txtEndDateAbsence)).setText("");
        activity.findViewById(R.id.btnUpdateAbsence).performClick();
        // After a type is chosen again, a blank end date gives the dates message.
        assertEquals(activity.getString(R.string.absenceInvalidDates), Ui.dialogMessage());

        // Neither refused update sent a request.
        assertEquals(sent, backend.received.size());
    }

    /** Signs in as the supervisor, taps today on the absences calendar and then Tomas's absence. */
    private AbsenceEditActivity openTomasAbsence() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_createAbsence);
        absences = Robolectric.buildActivity(AbsenceActivity.class, intent).setup().get();
        Calendar today = Calendar.getInstance();
        Ui.waitFor(() -> AbsenceActivityTest.dayMarked(absences, today));
        AbsenceActivityTest.clickDay(absences, today);
        // Row 0 is expected to be this adviser's absence. The wait covers the day's list arriving.
        Ui.waitFor(() -> Taps.rowText(absences, R.id.listAbsences, 0).contains("Tomas Rey"));
        AbsenceEditActivity activity = (AbsenceEditActivity) Taps.openRow(absences, R.id.listAbsences, 0, AbsenceEditActivity.class);
        Spinner types = activity.findViewById(R.id.listAbsenceType);
        // A position above 0 means the stored type has been applied, so the fields are filled
        // before the tests read them.
        Ui.waitFor(() -> types.getAdapter() != null && types.getSelectedItemPosition() > 0);
        return activity;
    }

}
