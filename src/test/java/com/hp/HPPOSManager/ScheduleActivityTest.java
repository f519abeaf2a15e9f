/*
 * Robolectric tests of the visit planning screen, driven as a user would drive it. Each test signs
 * in, opens the planning from the drawer item for its role, then works through the fragments the
 * activity shows. Those fragments are found by tag: the adviser list, the adviser's agenda, and
 * the visit editor or read-only view. The tests check two things: the parameters the back end
 * recorded for each SOAP call, and how the agenda looks once reloaded. Spinners, date dialogs and
 * chips are set directly. Each wait polls until the asynchronous loads have filled the adapters.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationView;
import com.hp.HPPOSManager.Scheduling.ScheduleActivity;
import com.hp.HPPOSManager.Scheduling.ScheduleEntry;
import com.hp.HPPOSManager.Scheduling.Visit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest
{
    /**
     * Back end handle taken before every test; its received list lets a test check that no request
     * went out.
     */
    SoapBackend backend;
    ScheduleActivity schedule;

    @Before
    public void startBackend() throws Exception
    {
        // Fetched before any sign-in, so the back end is ready when LoginActivity calls it.
        backend = Backend.get();
    }

    /** Lets the tasks still running deliver their results before the next test starts. */
    @After
    public void finishTasks() throws Exception
    {
        // Without this, a result still in flight could land on the main looper during the next
        // test.
        Ui.settle();
    }

    /** Signs in and opens the planning from the drawer item of the user's role, as MainActivity does. */
    void open(String email, String password, int drawerItem) throws Exception
    {
        // Session.signIn returns the intent LoginActivity started. Building MainActivity from it
        // gives the drawer the menu items of the signed-in role.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Fails early if the role does not show this drawer item, instead of acting on a hidden
        // entry.
        assertTrue(drawer.getMenu().findItem(drawerItem).isVisible());
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        // The drawer action starts ScheduleActivity from MainActivity; its recorded intent carries
        // whatever extras MainActivity added.
        Intent intent = shadowOf(main).getNextStartedActivity();
        schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    /**
     * Waits until the adviser list has at least one row, because it is filled asynchronously after
     * the fragment is created.
     */
    ListView advisers() throws Exception
    {
        ListView list = fragment("fragmentAdviserList").getView().findViewById(R.id.lvAdvisers);
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the adviser of that first name and waits for the agenda. */
    ListView agendaOf(String firstName) throws Exception
    {
        ListView list = advisers();
        // Clicks by position, without a row view, so the list's item listener gets the adviser's
        // entry.
        list.performItemClick(null, position(list, firstName), 0);
        return agenda();
    }

    ListView agenda() throws Exception
    {
        // Looked up again on every call, so it also finds the agenda the activity shows anew after
        // a save.
        Fragment visits = fragment("fragmentAdviserSchedule");
        ListView list = visits.getView().findViewById(R.id.lvVisits);
        // Only the adapter is awaited, not any rows, so an empty agenda still counts as loaded.
        Ui.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Returns the first row whose first name matches. It throws when none does, so calling it
     * alone also asserts that the adviser is listed.
     */
    static int position(ListView list, String firstName)
    {
        for(int i = 0; i < list.getAdapter().getCount(); i++)
            if(((ScheduleEntry) list.getAdapter().getItem(i)).getFirstName().equals(firstName))
                return i;
        throw new AssertionError(firstName + " is not listed");
    }

    /**
     * Returns null when no visit has that id; the delete test relies on this to see that a visit
     * is gone.
     */
    static Visit visit(ListView agenda, int id)
    {
        for(int i = 0; i < agenda.getAdapter().getCount(); i++)
            if(((Visit) agenda.getAdapter().getItem(i)).getId() == id)
                return (Visit) agenda.getAdapter().getItem(i);
        return null;
    }

    Fragment fragment(String tag) throws Exception
    {
        // The fragment can exist before onCreateView has run, so the wait also requires its view
        // to be non-null.
        Ui.waitFor(() -> schedule.getSupportFragmentManager().findFragmentByTag(tag) != null && schedule.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return schedule.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The form of the visit editor, once its visit types and sub-retails have loaded. */
    View form() throws Exception
    {
        View form = fragment("fragmentVisitEdit").getView();
        // Settles the looper so the spinners that load asynchronously are filled before the caller
        // reads or sets them.
        Ui.settle();
        return form;
    }

    /** Signs in as the supervisor and opens the new-visit form of Ana's agenda with that visit type picked. */
    View newVisit(int visitType) throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        agendaOf("Ana");
        fragment("fragmentAdviserSchedule").getView().findViewById(R.id.fabNewVisit).performClick();
        View form = form();
        ((Spinner) form.findViewById(R.id.spVisitTypeEdit)).setSelection(visitType);
        return form;
    }

    /**
     * Expects a date as yyyy-MM-dd. The month is lowered by one because DatePickerDialog counts
     * months from zero: 2030-03-05 becomes updateDate(2030, 2, 5).
     */
    static void pickDate(View form, int buttonId, String date) throws Exception
    {
        form.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] parts = date.split("-");
        dialog.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback the positive button posts, so the form shows the date before
        // the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Takes spinner positions, not times. The assertions below read hour position 10 and minute
     * position 4 as 09:30, and 12 and 1 as 11:00; each hour position is one more than its hour.
     */
    static void hours(View form, int startHourPosition, int startMinutePosition, int endHourPosition, int endMinutePosition)
    {
        ((Spinner) form.findViewById(R.id.spHrIni)).setSelection(startHourPosition);
        ((Spinner) form.findViewById(R.id.spMinIni)).setSelection(startMinutePosition);
        ((Spinner) form.findViewById(R.id.spHrEnd)).setSelection(endHourPosition);
        ((Spinner) form.findViewById(R.id.spMinEnd)).setSelection(endMinutePosition);
    }

    /**
     * Uses the device's default calendar and time zone; daysFromNow(1) is tomorrow, formatted the
     * way pickDate expects.
     */
    static String daysFromNow(int days)
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void supervisorPlansASingleVisitForAnAdviser() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        ListView agenda = agendaOf("Ana");
        // Visit 501 is already in Ana's agenda before anything is added.
        assertEquals("Exito Centro", visit(agenda, 501).getPointOfSale());

        fragment("fragmentAdviserSchedule").getView().findViewById(R.id.fabNewVisit).performClick();
        View form = form();
        ((Spinner) form.findViewById(R.id.spVisitTypeEdit)).setSelection(2);
        // The sub-retail spinner appears only once visit type 2 is picked.
        Ui.waitFor(() -> form.findViewById(R.id.spSubRetail) != null);
        Picker.tap(form.findViewById(R.id.spSubRetail));
        Picker.choose("Exito");
        // Lets the points of sale of the chosen sub-retail load before the second picker is
        // opened.
        Ui.settle();
        Picker.tap(form.findViewById(R.id.spSalesPoint));
        Picker.choose("Norte");
        String day = daysFromNow(1);
        pickDate(form, R.id.btnVisitDt, day);
        hours(form, 10, 4, 12, 1);
        form.findViewById(R.id.btnSaveVisit).performClick();

        // The success message is the signal that InsertAppointmentForAdvisor has returned.
        Ui.waitFor(() -> Picker.messages().contains(schedule.getString(R.string.appointment_insert)));
        Map<String, String> sent = Backend.lastRequest(0, "InsertAppointmentForAdvisor");
        assertEquals("1", sent.get("idUser"));
        assertEquals("11", sent.get("idSubRetail"));
        assertEquals("P-101", sent.get("posCode"));
        assertEquals(day, sent.get("visitDate"));
        // Hour positions 10 and 4 become 09:30:00, and 12 and 1 become 11:00:00, each with seconds
        // added.
        assertEquals("09:30:00", sent.get("assignHourIn"));
        assertEquals("11:00:00", sent.get("assignHourOut"));
        assertEquals("2", sent.get("idTypeAppointment"));
        assertEquals("2", sent.get("userID"));
        // The adviser's agenda opens again with the new visit.
        ListView reloaded = agenda();
        // The new visit is expected as the last row of the reloaded agenda; the wait covers the
        // reload itself.
        Ui.waitFor(() -> reloaded.getAdapter().getCount() > 0 && ((Visit) reloaded.getAdapter().getItem(reloaded.getAdapter().getCount() - 1)).getPosCode().equals("P-101"));
        Visit added = (Visit) reloaded.getAdapter().getItem(reloaded.getAdapter().getCount() - 1);
        assertEquals(day, added.getVisitDate());
        // The agenda shows hours without seconds, while the request carried 09:30:00.
        assertEquals("09:30", added.getHourIn());
    }

    /** Taps the row of that visit in the adviser's agenda, as laid out on screen. */
    static void tapRow(ListView agenda, int id, int childId)
    {
        // Builds a fresh row view through the adapter so that the click listeners the adapter sets
        // on it are exercised. A childId of 0 clicks the row itself, and any other value clicks
        // that child, such as the trash button.
        for(int i = 0; i < agenda.getAdapter().getCount(); i++)
            if(((Visit) agenda.getAdapter().getItem(i)).getId() == id)
            {
                View row = agenda.getAdapter().getView(i, null, agenda);
                (childId == 0 ? row : row.findViewById(childId)).performClick();
                return;
            }
        // Fails when the visit is not in the agenda, rather than clicking nothing.
        throw new AssertionError("visit " + id + " is not listed");
    }

    @Test
    public void supervisorPlansARouteOverTheChosenPointsOfSale() throws Exception
    {
        View form = newVisit(3);
        // Visit type 3 swaps the single sub-retail spinner for buttons that add chips; the wait
        // holds until they exist.
        Ui.waitFor(() -> form.findViewById(R.id.btnSubRetail) != null);
        Ui.settle();
        String start = daysFromNow(2), end = daysFromNow(30);
        pickDate(form, R.id.btnStartDateRoute, start);
        pickDate(form, R.id.btnEndDt, end);
        // The Monday and Thursday boxes are the ones the XML checks below expect as true.
        form.findViewById(R.id.checkLu).performClick();
        form.findViewById(R.id.checkJu).performClick();
        // Positions 9, 1, 10 and 4 stand for 08:00 to 09:30, as the XML assertion shows.
        hours(form, 9, 1, 10, 4);
        form.findViewById(R.id.btnSubRetail).performClick();
        Picker.choose("Falabella");
        Ui.settle();
        form.findViewById(R.id.btnPos).performClick();
        Picker.choose("Falabella Sur");
        // Each pick adds one chip, so the first chip of each group is the one just chosen.
        ChipGroup subRetails = form.findViewById(R.id.chipGroup), points = form.findViewById(R.id.chipGroupPos);
        assertEquals("Falabella", ((Chip) subRetails.getChildAt(0)).getText().toString());
        assertEquals("Falabella Sur", ((Chip) points.getChildAt(0)).getText().toString());
        form.findViewById(R.id.btnSaveVisit).performClick();

        Ui.waitFor(() -> Picker.messages().contains(schedule.getString(R.string.appointment_insert)));
        // The route goes out as one XML string in the xml parameter, so the checks below match
        // substrings of it. The string is passed as the assert message, so a failure prints the
        // XML.
        String route = Backend.lastRequest(0, "insertSupevisorAppointmentForAdvisorOffline").get("xml");
        assertTrue(route, route.contains("<ROUTE idUser=\"1\" userRole=\"1\" idSubretail=\"12\" posCode=\"P-200\" dateStart=\"" + start + "\" dateEnd=\"" + end + "\" assignHourIn=\"08:00:00\" assignHourOut=\"09:30:00\""));
        assertTrue(route, route.contains("monday=\"true\" tuesday=\"false\" wednesday=\"false\" thursday=\"true\""));
        assertTrue(route, route.contains("idTypeAppointment=\"3\"") && route.contains("userID=\"2\""));
        // The adviser's agenda opens again with the route's visit.
        ListView reloaded = agenda();
        // The route's visit is recognised by its type id, 3, as the last row of the reloaded
        // agenda.
        Ui.waitFor(() -> reloaded.getAdapter().getCount() > 0 && ((Visit) reloaded.getAdapter().getItem(reloaded.getAdapter().getCount() - 1)).getAppointmentTypeId() == 3);
        Visit added = (Visit) reloaded.getAdapter().getItem(reloaded.getAdapter().getCount() - 1);
        assertEquals("P-200", added.getPosCode());
        assertEquals(start, added.getStartDate());
        assertTrue(added.isMonday() && added.isThursday());
    }

    @Test
    public void closingASubRetailChipDropsItsPointsOfSaleFromTheRoute() throws Exception
    {
        View form = newVisit(3);
        Ui.waitFor(() -> form.findViewById(R.id.btnSubRetail) != null);
        Ui.settle();
        form.findViewById(R.id.btnSubRetail).performClick();
        Picker.choose("Exito");
        Ui.settle();
        form.findViewById(R.id.btnPos).performClick();
        Picker.choose("Exito Centro");
        ChipGroup subRetails = form.findViewById(R.id.chipGroup), points = form.findViewById(R.id.chipGroupPos);
        // One point-of-sale chip belongs to the Exito sub-retail before that sub-retail's chip is
        // closed.
        assertEquals(1, points.getChildCount());

        ((Chip) subRetails.getChildAt(0)).performCloseIconClick();

        // Closing the sub-retail chip removes it and also the point-of-sale chip picked under it.
        assertEquals(0, subRetails.getChildCount());
        assertEquals(0, points.getChildCount());
    }

    @Test
    public void supervisorChangesTheHoursOfAVisit() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        // Opening visit 501 loads the editor filled with that visit's values.
        tapRow(agendaOf("Ana"), 501, 0);
        View form = form();
        Spinner pointOfSale = form.findViewById(R.id.spSalesPoint);
        Ui.waitFor(() -> pointOfSale.getAdapter() != null);
        assertEquals("Exito Centro", ((TextPair) pointOfSale.getAdapter().getItem(0)).getSecond());
        // The editor shows the stored start hour as 09, with a leading zero.
        assertEquals("09", ((Spinner) form.findViewById(R.id.spHrIni)).getSelectedItem());
        ((Spinner) form.findViewById(R.id.spHrEnd)).setSelection(13);
        form.findViewById(R.id.btnSaveVisit).performClick();

        Ui.waitFor(() -> Picker.messages().contains(schedule.getString(R.string.appointment_modified)));
        Map<String, String> sent = Backend.lastRequest(0, "UpdateAppointmentForAdvisor");
        assertEquals("501", sent.get("idAppointment"));
        // The point of sale is not touched, so the update still sends the visit's stored code.
        assertEquals("P-100", sent.get("posCode"));
        assertEquals("12:00:00", sent.get("assignHourOut"));
        ListView reloaded = agenda();
        // The change must reach the reloaded agenda as 12:00, without seconds.
        Ui.waitFor(() -> visit(reloaded, 501) != null && visit(reloaded, 501).getHourOut().equals("12:00"));
    }

    @Test
    public void offlineSavingAVisitDoesNotLeaveTheFormBlocked() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        tapRow(agendaOf("Ana"), 501, 0);
        View form = form();
        Spinner pointOfSale = form.findViewById(R.id.spSalesPoint);
        Ui.waitFor(() -> pointOfSale.getAdapter() != null);
        // Null active network info makes the ConnectivityManager report no connection just before
        // the save.
        shadowOf((ConnectivityManager) schedule.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.btnSaveVisit).performClick();
        Ui.settle();

        // The fragment's progressDialog field is read directly; after the offline save it must not
        // still be showing.
        assertFalse(((ProgressDialog) InventoryActivityTest.field(fragment("fragmentVisitEdit"), "progressDialog")).isShowing());
    }

    @Test
    public void supervisorDeletesAVisitFromTheAgenda() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        ListView agenda = agendaOf("Ana");
        // The trash button inside the row asks for confirmation in an AlertDialog before deleting.
        tapRow(agenda, 502, R.id.btnTrash);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits on the same adapter; the visit disappears from it once DeleteAppointmentForAdvisor
        // has run.
        Ui.waitFor(() -> visit(agenda, 502) == null);
        assertEquals("502", Backend.lastRequest(0, "DeleteAppointmentForAdvisor").get("idAppointment"));
        // Only the chosen visit goes; 501 stays in the agenda.
        assertTrue(visit(agenda, 501) != null);
    }

    @Test
    public void supervisorWhoConsultsSeesAVisitReadOnly() throws Exception
    {
        // A second supervisor's drawer item opens the same activity in consult mode.
        open("supervisor2@example.com", "super2", R.id.menu_createSchedule2);
        ListView agenda = agendaOf("Sara");
        // Consult mode hides the new-visit button.
        assertTrue(fragment("fragmentAdviserSchedule").getView().findViewById(R.id.fabNewVisit).getVisibility() != View.VISIBLE);
        tapRow(agenda, 503, 0);

        // Tapping a row in this mode opens a separate read-only fragment instead of the editor.
        View form = fragment("fragmentVisitConsult").getView();
        EditText date = form.findViewById(R.id.dateVisit), pointOfSale = form.findViewById(R.id.txtSpSalesPoint);
        assertEquals("2030-03-05", date.getText().toString());
        assertEquals("Exito", ((EditText) form.findViewById(R.id.txtSpSubRetail)).getText().toString());
        assertEquals("Exito Norte", pointOfSale.getText().toString());
        // The read-only view shows the hour as 8, without the leading zero the editor spinner
        // shows.
        assertEquals("8", ((EditText) form.findViewById(R.id.txtSpHrIni)).getText().toString());
        assertEquals("30", ((EditText) form.findViewById(R.id.txtSpMinEnd)).getText().toString());
        assertFalse(date.isEnabled());
        assertFalse(pointOfSale.isEnabled());
    }

    @Test
    public void coordinatorPicksASupervisorToSeeHisAdvisers() throws Exception
    {
        open("coordinator@example.com", "coord1", R.id.menu_createScheduleC);
        ListView list = advisers();
        // The result is discarded; the call only asserts that Rita is in the coordinator's first
        // list.
        position(list, "Rita");
        Spinner supervisors = fragment("fragmentAdviserList").getView().findViewById(R.id.sp_supervisor);
        assertEquals(View.VISIBLE, supervisors.getVisibility());
        Ui.waitFor(() -> supervisors.getAdapter() != null);
        // The supervisor names start at position 1 of the spinner.
        assertEquals("Luis Mora", supervisors.getAdapter().getItem(1));
        supervisors.setSelection(1);

        // Choosing Luis Mora sends GetSupervisorAdvisors with userId 2 and refills the same list,
        // led by Ana.
        Ui.waitFor(() -> "2".equals(Backend.lastRequest(0, "GetSupervisorAdvisors").get("userId")) && list.getAdapter().getCount() > 0 && ((ScheduleEntry) list.getAdapter().getItem(0)).getFirstName().equals("Ana"));
    }

    @Test
    public void theRolePickerKeepsTheAdvisersOfThatRole() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        ListView list = advisers();
        Spinner roles = fragment("fragmentAdviserList").getView().findViewById(R.id.sp_role);
        Ui.waitFor(() -> roles.getAdapter() != null);
        // Promoter is at position 2 of the role spinner.
        assertEquals("Promoter", roles.getAdapter().getItem(2));
        roles.setSelection(2);

        // Only promoters stay: Pedro, and any promoter another test added.
        Ui.waitFor(() -> list.getAdapter().getCount() > 0 && java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .allMatch(i -> "Promoter".equals(((ScheduleEntry) list.getAdapter().getItem(i)).getRoleName())));
        // Asserts that Pedro is still listed after filtering.
        position(list, "Pedro");
    }

    @Test
    public void aVisitWithoutHoursDatesOrPlaceIsNotSent() throws Exception
    {
        View form = newVisit(2);
        Ui.waitFor(() -> form.findViewById(R.id.btnSaveVisit) != null);
        // Counts the back end's received requests before the click, so any request the save sends
        // would change the count.
        int sent = backend.received.size();
        form.findViewById(R.id.btnSaveVisit).performClick();

        // All missing fields are reported together in the last message shown.
        String message = Picker.messages().get(Picker.messages().size() - 1);
        assertTrue(message, message.contains(schedule.getString(R.string.hrIniTxt_empty)));
        assertTrue(message, message.contains(schedule.getString(R.string.visitDtTxt_empty)));
        assertTrue(message, message.contains(schedule.getString(R.string.pos_visit_edit)));
        // An unchanged count proves the invalid visit was not sent.
        assertEquals(sent, backend.received.size());
    }

    /** The empty agenda is reported as a connection error (while the screen is on top), and a visit can still be added. */
    @Test
    public void anAdviserWithoutVisitsCanStillBeGivenOne() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        // Marks the activity as being on top, so the connection error message for the empty agenda
        // is shown.
        Device.onTop(ScheduleActivity.class);
        ListView list = advisers();
        list.performItemClick(null, position(list, "Pedro"), 0);

        // Pedro has no visits; the empty answer is reported with the connection error string.
        Ui.waitFor(() -> Picker.messages().contains(schedule.getString(R.string.error_connection)));
        fragment("fragmentAdviserSchedule").getView().findViewById(R.id.fabNewVisit).performClick();
        // The editor still opens with all four visit types after the empty agenda.
        assertEquals(4, ((Spinner) form().findViewById(R.id.spVisitTypeEdit)).getAdapter().getCount());
    }

    @Test
    public void offlineAgendaOfAnAdviserLoadsOnRetryOnceOnline() throws Exception
    {
        open("supervisor@example.com", "super1", R.id.menu_createSchedule);
        Device.onTop(ScheduleActivity.class);
        ListView list = advisers();
        ConnectivityManager connectivity = (ConnectivityManager) schedule.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.performItemClick(null, position(list, "Ana"), 0);
        // With no network, tapping Ana brings up the verify-connection dialog instead of loading
        // the agenda.
        Ui.waitFor(() -> schedule.getString(R.string.msgVerifyConn).equals(Ui.dialogMessage()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Accepting the dialog once the network is back retries the load, which brings visit 501.
        Screens.accept();
        ListView agenda = agenda();
        Ui.waitFor(() -> visit(agenda, 501) != null);
    }
}
