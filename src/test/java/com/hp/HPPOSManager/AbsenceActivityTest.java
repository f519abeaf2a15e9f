/*
 * Exercises the absences calendar as a supervisor. One test waits for today's cell to be marked,
 * checks the month and year that were requested, opens the day's list and deletes one entry
 * through the confirm dialog. The other checks that the forward arrow requests the next month. The
 * static helpers walk the calendar's view tree to find the GridView page holding a given month,
 * find a day's cell by matching its Date, and scan the absence list for a row.
 * AbsenceCreateActivityTest and AbsenceEditActivityTest reuse these helpers. Recorded requests are
 * looked up by their operation entry.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class AbsenceActivityTest
{
    /**
     * Set before each test from Backend.get(). Its received list is searched by each recorded
     * request's operation entry.
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void supervisorFindsTodaysAbsencesOnTheCalendarAndDeletesOne() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_createAbsence);
        AbsenceActivity activity = Robolectric.buildActivity(AbsenceActivity.class, intent).setup().get();
        Calendar today = Calendar.getInstance();
        // A drawn mark on today's cell shows that the month's absence days have come back. Without
        // this wait, the request checks below could run before the request was recorded.
        Ui.waitFor(() -> dayMarked(activity, today));
        Map<String, String> days = Backend.lastRequest(0, "getDaysWithAbsencesByMonth");
        // Calendar.MONTH counts from 0, so the request's month is one more. In March, MONTH is 2
        // and the request must carry "3".
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), days.get("month"));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), days.get("year"));

        clickDay(activity, today);
        // The vacation entry is expected at row 1. The deletion below removes that row, which is
        // why both later counts drop by exactly one.
        Ui.waitFor(() -> Taps.rowText(activity, R.id.listAbsences, 1).startsWith("Vacation Pedro Lopez"));
        ListView list = activity.findViewById(R.id.listAbsences);
        // The count is taken before deleting, so the asserts compare against it rather than
        // against a fixed number.
        int listed = list.getAdapter().getCount();
        View row = list.getAdapter().getView(1, null, list);
        // The delete icon inside the row view opens a confirmation dialog, and its positive button
        // confirms the deletion.
        row.findViewById(R.id.deleteAbsenceAdapter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the adapter shows the removal before it is counted.
        ShadowLooper.idleMainLooper();

        assertEquals(listed - 1, list.getAdapter().getCount());
        // The list shrinks on screen first. This wait checks that the deletion was also sent to
        // the backend.
        Ui.waitFor(() -> Backend.lastRequest(0, "deleteAbsence") != null);
        Ui.settle();

        // The day asked again lists the others only.
        clickDay(activity, today);
        Ui.settle();
        // Reloading the day still gives one fewer row, so the deletion came from the backend and
        // not only from the adapter.
        assertEquals(listed - 1, list.getAdapter().getCount());
        // rowStarting returns -1 when no row matches. This shows the deleted entry is gone and has
        // not just moved to another position.
        assertEquals(-1, rowStarting(activity, "Vacation Pedro Lopez"));
    }

    @Test
    public void nextMonthArrowAsksForThatMonthsDays() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_createAbsence);
        AbsenceActivity activity = Robolectric.buildActivity(AbsenceActivity.class, intent).setup().get();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        // Only the month and year of next are compared below. Fixing the day to 1 first makes it
        // the first of the following month; from any day in December it becomes 1 January, and the
        // year carries over.
        next.add(Calendar.MONTH, 1);

        // The forward button's id comes from the calendar library's own resources, not from the
        // app's R.
        activity.findViewById(com.applandeo.materialcalendarview.R.id.forwardButton).performClick();
        // Searches every recorded request rather than only the last, so the check holds however
        // many other requests are recorded after the month request.
        Ui.waitFor(() -> backend.received.stream().anyMatch(r -> "getDaysWithAbsencesByMonth".equals(r.get("operation"))
                && String.valueOf(next.get(Calendar.MONTH) + 1).equals(r.get("month")) && String.valueOf(next.get(Calendar.YEAR)).equals(r.get("year"))));
    }


    /** The position of the first listed absence whose texts start with the text, or -1. */
    static int rowStarting(AbsenceActivity activity, String text)
    {
        // The count is read again on each pass, so the loop follows the adapter as it stands.
        for(int i = 0; i < ((ListView) activity.findViewById(R.id.listAbsences)).getAdapter().getCount(); i++)
            if(Taps.rowText(activity, R.id.listAbsences, i).startsWith(text))
                return i;
        return -1;
    }

    /** Whether the calendar draws a mark on the day's cell. */
    static boolean dayMarked(AbsenceActivity activity, Calendar day)
    {
        GridView grid = monthGrid(activity.findViewById(R.id.calendarAbsence), day);
        // The cell view is built fresh from the adapter rather than found on screen, so the check
        // does not depend on what the grid has laid out.
        ImageView icon = grid.getAdapter().getView(cell(grid, day), null, grid).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
        // Both conditions are needed, because a visible icon view with no drawable is not a mark.
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null;
    }

    /** Taps the day's cell as a user does. */
    static void clickDay(AbsenceActivity activity, Calendar day)
    {
        GridView grid = monthGrid(activity.findViewById(R.id.calendarAbsence), day);
        int position = cell(grid, day);
        // performItemClick fires the grid's item-click listener with the cell's view and position,
        // the same path a tap takes. The position is also passed as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The calendar page of the day's month (its 16th cell always falls in the page's month). */
    private static GridView monthGrid(View view, Calendar day)
    {
        if(view instanceof GridView)
        {
            Calendar page = Calendar.getInstance();
            page.setTime((Date) ((GridView) view).getAdapter().getItem(15));
            // The search can reach several GridViews. One whose 16th cell falls in another month
            // gives null here, so the search moves on to the later siblings.
            return page.get(Calendar.MONTH) == day.get(Calendar.MONTH) && page.get(Calendar.YEAR) == day.get(Calendar.YEAR) ? (GridView) view : null;
        }
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                // Depth-first: the first matching GridView in child order is returned.
                GridView grid = monthGrid(((ViewGroup) view).getChildAt(i), day);
                if(grid != null)
                    return grid;
            }
        return null;
    }

    /**
     * Returns the adapter position whose Date falls on the same day as the given one. Day of year
     * is matched together with year (32 and the year for 1 February), so a neighbouring month's
     * leading or trailing cell with the same day-of-month never matches.
     */
    private static int cell(GridView grid, Calendar day)
    {
        Calendar cell = Calendar.getInstance();
        for(int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            cell.setTime((Date) grid.getAdapter().getItem(i));
            if(cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) && cell.get(Calendar.YEAR) == day.get(Calendar.YEAR))
                return i;
        }
        // Throws rather than returning -1, so a missing day fails the test with a message instead
        // of clicking the wrong cell.
        throw new AssertionError("no cell for the day");
    }
}
