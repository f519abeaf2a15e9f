/*
 * Exercises the check-in and check-out screen end to end: a visit from the agenda starts it, a
 * test map and a GPS fix place the device, a camera step writes a JPEG to the file named in the
 * capture intent, and saving sends registerCompletedCheck to the shared local back end. open
 * connects the map listeners to the map field before any location is posted through at. The checks
 * read back requests with Backend.lastRequest, and also the dialogs shown, the agenda row and the
 * local database.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class CheckInNewActivityTest
{
    SoapBackend backend;
    /** The listeners the screen set on the map. */
    Map<String, Object> map = new HashMap<>();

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

    /** Opens the check-in screen with the visit's intent; the map comes up and calls the screen back. */
    CheckInNewActivity open(Intent checkIn) throws Exception
    {
        Device.allowLocationAndCamera();
        Device.onTop(CheckInNewActivity.class);
        CheckInNewActivity screen = Robolectric.buildActivity(CheckInNewActivity.class, checkIn).setup().get();
        // The screen gets a map only when the test hands one over; Device.map records the
        // listeners the screen sets in the map field, and at later uses them to report positions.
        screen.onMapReady(Device.map(map));
        Ui.settle();
        return screen;
    }

    /** The check-in the visit of this store starts (it has no check-in yet). */
    static Intent checkInOf(String pointOfSale) throws Exception
    {
        ActivitiesActivity visit = Visit.open(Visit.fromAgenda("adviser@example.com", "adviser1", pointOfSale));
        // Opening the visit finishes it at once, and the intent it started next is the one
        // returned.
        assertTrue(visit.isFinishing());
        return shadowOf(visit).getNextStartedActivity();
    }

    /** GPS and the map's location layer report the device here. */
    void at(double latitude, double longitude, boolean mock) throws Exception
    {
        Device.myLocation(map, Device.gps(latitude, longitude, mock));
        // Idling the main looper delivers the posted location to the screen before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /** The next screen started with this action (the permission requests come in between). */
    static Intent started(Activity screen, String action)
    {
        // Takes started intents in order, so the skipped ones are consumed; Objects.equals lets a
        // null action match an intent without one, and null is returned once none are left.
        for(Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity())
            if(java.util.Objects.equals(action, next.getAction()))
                return next;
        return null;
    }

    static void takePhoto(CheckInNewActivity screen) throws Exception
    {
        screen.findViewById(R.id.btnTakePicture).performClick();
        Intent camera = started(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        // A 1600 by 1200 JPEG is written where the capture intent points, and the result carries
        // no data, so the screen must read the picture from its own file.
        Camera.writePhoto(screen, camera, 1600, 1200);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void checkInWithAPhotoNearTheStoreIsRegistered() throws Exception
    {
        CheckInNewActivity screen = open(checkInOf("Tienda Centro"));
        assertEquals("Tienda Centro", ((TextView) screen.findViewById(R.id.txtStoreName)).getText().toString());
        // Opening the screen already marks the activity Started on the back end, before any
        // location or photo.
        assertEquals("Started", Backend.lastRequest(0, "update_activity_status").get("status"));
        assertEquals("10101", Backend.lastRequest(0, "update_activity_status").get("id_activity"));

        at(4.6099, -74.0815, false);
        takePhoto(screen);
        Spinner comments = screen.findViewById(R.id.checkInComm);
        comments.setSelection(1);
        screen.findViewById(R.id.btnSaveCheckIn).performClick();
        Ui.waitFor(screen::isFinishing);

        // Searching from 0 returns the newest such request of the whole run, which is this save.
        Map<String, String> check = Backend.lastRequest(0, "registerCompletedCheck");
        assertEquals("10101", check.get("idAppointmentActivity"));
        assertEquals("1", check.get("idCheckType"));
        assertEquals("CheckIn", check.get("activity"));
        assertEquals("4.6099", check.get("latitudeCheck"));
        assertEquals(comments.getSelectedItem().toString(), check.get("userComments"));
        byte[] photo = Base64.decode(check.get("imageBytes"), Base64.DEFAULT);
        // The first two bytes, joined big-endian, must be FFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((photo[0] & 0xFF) << 8) | (photo[1] & 0xFF));

        // After saving, the screen starts the visit again; reopened, the visit stays open and its
        // grid shows 12 entries.
        Intent back = started(screen, null);
        assertEquals(ActivitiesActivity.class.getName(), back.getComponent().getClassName());
        ActivitiesActivity visit = Visit.open(back);
        assertFalse(visit.isFinishing());
        assertEquals(12, ((GridView) visit.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void checkOutIsRegisteredAndEndsTheVisit() throws Exception
    {
        ActivitiesActivity visit = Visit.open(Visit.fromAgenda("adviser@example.com", "adviser1", "Tienda Usaquen"));
        // Tapping the visit's Check-out entry gives the intent for the same screen in check-out
        // mode.
        CheckInNewActivity screen = open(Visit.tap(visit, "Check-out"));

        at(4.6950, -74.0309, false);
        takePhoto(screen);
        screen.findViewById(R.id.btnSaveCheckIn).performClick();
        Ui.waitFor(screen::isFinishing);

        Map<String, String> check = Backend.lastRequest(0, "registerCompletedCheck");
        assertEquals("10405", check.get("idAppointmentActivity"));
        assertEquals("2", check.get("idCheckType"));
        assertEquals("CheckOut", check.get("activity"));
        assertEquals("2", check.get("idCheckStatus")); // left before the assigned hour out, 23:59:59
        View row = Visit.row(Visit.agenda(), "Tienda Usaquen");
        // The agenda row now shows the real times and a green circle.
        assertTrue(AgendaFragmentTest.text(row, R.id.scheduleRealtimeTextView).matches("Actual check-in: 12:01:00-\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.green_circle, AgendaFragmentTest.icon(row));
        // The device's own T_ACTIVITIES row for appointment 104, activity 5, must also read
        // Completed.
        Cursor local = ActivitiesActivityTest.database().rawQuery("SELECT STATUS FROM T_ACTIVITIES WHERE ID_APPOINTMENT = ? AND ID_ACTIVITY = ?", new String[] {"104", "5"});
        assertTrue(local.moveToFirst());
        assertEquals("Completed", local.getString(0));
        local.close();
    }

    @Test
    public void saveWithoutAPhotoAsksForOne() throws Exception
    {
        CheckInNewActivity screen = open(checkInOf("Tienda Suba"));
        at(4.7411, -74.0841, false);

        // With a location but no picture, saving shows a dialog whose positive button opens the
        // camera instead of sending.
        screen.findViewById(R.id.btnSaveCheckIn).performClick();

        assertEquals("Take a photo before saving.", Ui.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(started(screen, MediaStore.ACTION_IMAGE_CAPTURE) != null);
        // Matched by the appointment activity id because the shared back end holds requests from
        // other tests.
        assertFalse(backend.received.stream().anyMatch(r -> "registerCompletedCheck".equals(r.get("operation")) && "10501".equals(r.get("idAppointmentActivity"))));
    }

    @Test
    public void tooFarFromTheStoreIsRefused() throws Exception
    {
        CheckInNewActivity screen = open(checkInOf("Tienda Suba"));
        // About 0.019 degrees of latitude (roughly 2 km) north of the point the other Tienda Suba
        // tests use, with a photo taken, so distance alone refuses the save and the screen stays
        // open.
        at(4.7600, -74.0840, false);
        takePhoto(screen);

        screen.findViewById(R.id.btnSaveCheckIn).performClick();

        assertEquals("You are too far from the point of sale.", Ui.dialogMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void mockLocationIsReportedAndRefused() throws Exception
    {
        CheckInNewActivity screen = open(checkInOf("Tienda Suba"));
        at(4.7411, -74.0841, true);
        takePhoto(screen);

        screen.findViewById(R.id.btnSaveCheckIn).performClick();
        // Settling lets the audit request reach the back end before it is read.
        Ui.settle();

        Map<String, String> report = Backend.lastRequest(0, "insertAuditLogFakeGPS");
        assertEquals("T_CHECK", report.get("entity"));
        assertEquals("1", report.get("idIser"));
        assertEquals("Fake GPS Activated", report.get("description"));
        assertEquals("A fake location app was detected. Disable it to continue.", Ui.dialogMessage());
    }
}
