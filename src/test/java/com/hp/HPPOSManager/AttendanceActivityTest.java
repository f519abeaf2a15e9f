/*
 * Drives the attendance screen under Robolectric against the local SOAP back end that Backend.get
 * starts once per run, so all tests share its tables and its log of received requests. Each test
 * opens the screen through a drawer pick for a user, waits for list rows to appear, and checks
 * both the UI and the getAttendance requests the screen sent. The check-in and check-out lists sit
 * on separate tabs, each loaded by its own request, and a tapped row opens a detail screen whose
 * fields are read back.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest
{
    SoapBackend backend;
    /**
     * Built when each test instance is created, in the default time zone, so it matches the date
     * the screen sends for today; the detail times below are prefixed with it.
     */
    String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void coordinatorReviewsCheckInsByRoleAndOpensOne() throws Exception
    {
        Intent intent = DrawerItem.pick("coordinator@example.com", "coord1", R.id.menu_Attendance3);
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        // Rows arrive asynchronously, so the test polls instead of reading the list right after
        // setup.
        Ui.waitFor(() -> "Ana Ruiz Store Centro".equals(Taps.rowText(activity, R.id.attendanceCheckInListView, 0)));

        ((Spinner) activity.findViewById(R.id.roleAttendanceSpinner)).setSelection(1, false);
        // Picking the second role reloads the list; the first row changes only once the new answer
        // is shown, and that request carries user 3, activity 1 and role 1.
        Ui.waitFor(() -> "Luis Mora Store Sur".equals(Taps.rowText(activity, R.id.attendanceCheckInListView, 0)));
        assertTrue(sent("3", "1", "1", today));

        // Tapping the row must start the check-in detail screen, which shows the scheduled time to
        // the minute and the registered time to the second.
        Activity detail = Taps.openRow(activity, R.id.attendanceCheckInListView, 0, AttendanceCheckInDetailActivity.class);
        assertEquals("Luis Mora", Taps.text(detail, R.id.txtAdviserDetailAttendanceCheckIn));
        assertEquals("Store Sur", Taps.text(detail, R.id.txtPosDetailAttendanceCheckIn));
        assertEquals(today + " 08:30", Taps.text(detail, R.id.txtScheduledStartTimeDetailAttendanceCheckIn));
        assertEquals(today + " 08:31:00", Taps.text(detail, R.id.txtRegisteredStartTimeDetailAttendanceCheckIn));
    }

    @Test
    public void checkOutTabListsCheckOutsAndTheDetailShowsThePhoto() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_Attendance);
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();

        ((TabLayout) activity.findViewById(R.id.AttendanceTab)).getTabAt(1).select();
        // Selecting the second tab loads the check-out list, which here holds exactly one row.
        Ui.waitFor(() -> "Ana Ruiz Store Centro".equals(Taps.rowText(activity, R.id.attendanceCheckOutListView, 0)));
        assertEquals(1, ((ListView) activity.findViewById(R.id.attendanceCheckOutListView)).getAdapter().getCount());

        Activity detail = Taps.openRow(activity, R.id.attendanceCheckOutListView, 0, AttendanceCheckOutDetailActivity.class);
        assertEquals(today + " 17:00", Taps.text(detail, R.id.txtScheduledEndTimeDetailAttendanceCheckOut));
        assertEquals(today + " 17:05:00", Taps.text(detail, R.id.txtRegisteredEndTimeDetailAttendanceCheckOut));
        WebView photo = detail.findViewById(R.id.wbImageDetailAttendanceCheckOut);
        // The detail shows the photo by loading HTML into a WebView, so the test looks for the
        // image tag's source in the last loaded data.
        assertTrue(shadowOf(photo).getLastLoadData().data.contains("src=\"http://127.0.0.1/photos/103.jpg\""));
    }

    @Test
    public void supervisorHasNoRoleChoiceAndPicksAnotherDate() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_Attendance);
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        Ui.waitFor(() -> "Pedro Lara Store Norte".equals(Taps.rowText(activity, R.id.attendanceCheckInListView, 1)));
        // The supervisor gets no role spinner, and the request goes out with role 0.
        assertEquals(View.GONE, activity.findViewById(R.id.roleAttendanceSpinner).getVisibility());
        assertTrue(sent("2", "1", "0", today));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The date picker behind the start-date button is set three days back; the field must show
        // that date in the same yyyy-MM-dd form, and a new request for it must follow.
        Taps.pickDate(activity.findViewById(R.id.btnStartDateAttendance), day);

        assertEquals(date, ((EditText) activity.findViewById(R.id.dateAttendanceEditText)).getText().toString());
        Ui.waitFor(() -> sent("2", "1", "0", date));
    }

    @Test
    public void offlineAsksToRetryAndRetryLoadsOnceOnline() throws Exception
    {
        Intent intent = DrawerItem.pick("supervisor@example.com", "super1", R.id.menu_Attendance);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored later; it is cleared before the screen is built, so
        // the first loads already find no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, intent).setup().get();
        // Each tab asks to retry.
        Ui.waitFor(() -> retryDialogs(activity).size() == 2);

        // The network comes back before the retries are tapped, so both reloads run online and
        // each list fills its first row.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for(AlertDialog retry : retryDialogs(activity))
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> "Ana Ruiz Store Centro".equals(Taps.rowText(activity, R.id.attendanceCheckInListView, 0))
                && "Ana Ruiz Store Centro".equals(Taps.rowText(activity, R.id.attendanceCheckOutListView, 0)));
    }

    private static List<AlertDialog> retryDialogs(Activity activity)
    {
        // ShadowDialog lists every dialog shown so far, so the filter keeps only AlertDialogs
        // still on screen whose message is the connection text.
        List<AlertDialog> shown = new ArrayList<>();
        for(Dialog dialog : ShadowDialog.getShownDialogs())
            if(dialog instanceof AlertDialog && dialog.isShowing()
                    && activity.getString(R.string.msgVerifyConn).equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()))
                shown.add((AlertDialog) dialog);
        return shown;
    }

    /** Whether getAttendance was asked for that user, activity (1 check-in, 5 check-out), role and date. */
    boolean sent(String user, String activity, String role, String date)
    {
        // Scans every request the back end has logged during the run and requires all five fields
        // to match as the strings the request carried.
        return backend.received.stream().anyMatch(r -> "getAttendance".equals(r.get("operation")) && user.equals(r.get("idUser"))
                && activity.equals(r.get("idActivity")) && role.equals(r.get("idRole")) && date.equals(r.get("date")));
    }
}
