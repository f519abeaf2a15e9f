/*
 * Covers creating an absence from the calendar's add button. A supervisor picks a type, an adviser
 * through the search dialog, and a date range, then saves; the calendar then asks for the month
 * again and lists the new entry. In the other test, a coordinator's invalid forms are refused with
 * a dialog and no request is sent. The create screen is built from the intent the calendar
 * recorded, so it receives the calendar's extras. chooseAdviser and find drive the adviser search
 * dialog by walking its view tree for the text box and the result list.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class AbsenceCreateActivityTest
{
    /**
     * Recorded requests. Their size is noted before and after steps to tell which requests a step
     * caused.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void supervisorRegistersAnAbsenceForAnAdviser() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_createAbsence);
        AbsenceActivity absences = Robolectric.buildActivity(AbsenceActivity.class, intent).setup().get();
        absences.findViewById(R.id.fabAddAbsence).performClick();
        // The intent recorded by the add button is used to build the create screen, because
        // Robolectric does not launch it.
        Intent create = shadowOf(absences).getNextStartedActivity();
        AbsenceCreateActivity activity = Robolectric.buildActivity(AbsenceCreateActivity.class, create).setup().get();
        Spinner types = activity.findViewById(R.id.listAbsenceType);
        // Waits until the three types have loaded. Position 1 is the type that later shows as
        // "Medical leave" in the calendar row.
        Ui.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        types.setSelection(1, false);

        // A partial lower-case search text is enough for the dialog's list to find the adviser.
        chooseAdviser(activity, "ped");
        ChipGroup chips = activity.findViewById(R.id.chipGroupAdvisers);
        // The picked adviser appears as the first chip, which holds the first name only.
        assertEquals("Pedro", ((Chip) chips.getChildAt(0)).getText().toString());
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // End is two days after start, so the range covers three days, for example the 10th to the
        // 12th.
        end.add(Calendar.DAY_OF_YEAR, 2);
        Taps.pickDate(activity.findViewById(R.id.btnStartDateAbsence), start);
        Taps.pickDate(activity.findViewById(R.id.btnEndDateAbsence), end);
        activity.findViewById(R.id.btnSaveAbsence).performClick();

        // Saving ends with the screen finishing and RESULT_OK set, which the next assert checks.
        Ui.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        // Back on the calendar, the month's marked days are asked for again and the day lists the new absence.
        int asked = backend.received.size();
        // Delivering the result by hand stands in for the return to the calendar. The calendar's
        // result handling is what requests the month again.
        shadowOf(absences).receiveResult(create, Activity.RESULT_OK, null);
        // The request at index asked is the first one after the result, so the refresh must be the
        // month request and must come first.
        Ui.waitFor(() -> backend.received.size() > asked && "getDaysWithAbsencesByMonth".equals(backend.received.get(asked).get("operation")));
        Ui.settle();
        AbsenceActivityTest.clickDay(absences, start);
        Ui.settle();
        // The row starts with the type, the adviser's full name and the two yyyy-MM-dd dates
        // joined by " | ", so it matches only when both dates were saved as picked.
        assertTrue(AbsenceActivityTest.rowStarting(absences, "Medical leave Pedro Lopez " + day.format(start.getTime()) + " | " + day.format(end.getTime())) >= 0);
    }

    @Test
    public void coordinatorMistakesAreShownAndNothingIsSent() throws Exception
    {
        // The coordinator reaches the same calendar through a different drawer item id.
        Intent intent = DrawerItem.pick("coordinator@example.com", "coord1", R.id.menu_createAbsenceC);
        AbsenceActivity absences = Robolectric.buildActivity(AbsenceActivity.class, intent).setup().get();
        absences.findViewById(R.id.fabAddAbsence).performClick();
        // Passed as the first argument of lastRequest below, so requests recorded before the
        // create screen opened are not matched.
        int opened = backend.received.size();
        AbsenceCreateActivity activity = Robolectric.buildActivity(AbsenceCreateActivity.class, shadowOf(absences).getNextStartedActivity()).setup().get();
        Spinner types = activity.findViewById(R.id.listAbsenceType);
        Ui.waitFor(() -> types.getAdapter() != null && Backend.lastRequest(opened, "GetSupervisorAdvisors") != null);
        // For a coordinator, the adviser list is requested with the coordinator's own user id,
        // "3".
        assertEquals("3", Backend.lastRequest(opened, "GetSupervisorAdvisors").get("userId"));
        // A coordinator sees its own adviser label, and the supervisor's label is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblAbsenceAdvisersCo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lblAbsenceAdvisers).getVisibility());
        // Requests recorded before the two invalid saves. The final assert uses this count to show
        // that neither save sent anything.
        int sent = backend.received.size();

        // A type and dates, but no adviser chosen.
        types.setSelection(1, false);
        // Lets the spinner's selection callback run before the dates are typed.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.txtStartDateAbsence)).setText("2027-01-10");
        ((EditText) activity.findViewById(R.id.txtEndDateAbsence)).setText("2027-01-12");
        activity.findViewById(R.id.btnSaveAbsence).performClick();
        // With no adviser, the generic no-send message shows, even though a type and both dates
        // are set.
        assertEquals(activity.getString(R.string.help_message_no_send), Ui.dialogMessage());

        // An adviser, but the end before the start.
        chooseAdviser(activity, "rita");
        ((EditText) activity.findViewById(R.id.txtEndDateAbsence)).setText("2027-01-09");
        activity.findViewById(R.id.btnSaveAbsence).performClick();
        // With an adviser set, an end one day before the start gives the dates message instead.
        assertEquals(activity.getString(R.string.absenceInvalidDates), Ui.dialogMessage());

        assertEquals(sent, backend.received.size());
    }

    /** Opens the advisers' search dialog (again while the advisers are still loading), searches and picks the first found. */
    static void chooseAdviser(Activity activity, String search) throws Exception
    {
        // A one-element array lets the lambda hand the found list out, because a lambda cannot
        // assign a local variable.
        ListView[] found = new ListView[1];
        // Retried until the search finds something. While the advisers are still loading the list
        // stays empty, so the dialog is dismissed and reopened on the next pass.
        Ui.waitFor(() -> {
            activity.findViewById(R.id.btnAbsenceAdvisers).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The search runs over the dialog window's decor view, because the dialog's views are
            // not in the activity's view tree.
            View content = dialog.getWindow().getDecorView();
            ((EditText) find(content, EditText.class)).setText(search);
            found[0] = (ListView) find(content, ListView.class);
            if(found[0].getAdapter().getCount() > 0)
                return true;
            // Dismissed before retrying so that only one search dialog is open at a time.
            dialog.dismiss();
            return false;
        });
        // Clicks the first result through the list's item-click path, as a tap would.
        found[0].performItemClick(found[0].getAdapter().getView(0, null, found[0]), 0, 0);
    }

    /**
     * Depth-first search for the first view of the given type, the starting view included. Returns
     * null when there is none.
     */
    private static View find(View view, Class<? extends View> type)
    {
        if(type.isInstance(view))
            return view;
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if(found != null)
                    return found;
            }
        return null;
    }

}
