/*
 * Runs the upload chain, started from the drawer or forced at start when a newer app version is
 * listed, and checks what reaches the back end and what stays on the phone. open() signs in, sets
 * the battery through a sticky broadcast and builds MainActivity with a running task topped by it.
 * upload() settles, then stores in sent how many requests the back end already had, so later
 * checks see only requests made after that. Each outcome is read from the message of the newest
 * alert dialog. Helpers read the last row of back end tables and count local rows through
 * DatabaseHelper. Tests that change shared back end tables restore them in finally blocks.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** The upload chain (drawer item and forced update) against the SOAP back end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
    /**
     * Shared back end: tables holds its rows by table name, and received holds each request in
     * arrival order.
     */
    SoapBackend backend;
    Context app;
    /**
     * How many requests the back end had before the action under test; received() and
     * Backend.operationsSent look only past this mark.
     */
    int sent;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawerUploadSendsTheDaysWorkAndRefreshesTheCatalogs() throws Exception
    {
        // 80 percent while discharging passes the battery check, unlike the 19 percent case in the
        // low-battery test.
        MainActivity main = open("adviser@example.com", "adviser1", 80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Rows as the screens of the visit (sales, audits, surveys, visual trade) and help write them.
        File shelf = photo("shelf.jpg"), answer = photo("answer.jpg");
        SQLiteDatabase db = database();
        db.execSQL("INSERT INTO T_SALES (ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, DATE, ONLINE, PHOTO, NOTE_NUMBER, SELLER_NAME, UPLOAD, DATE_TO_INSERT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"1", "501", "2", "1", "2024-05-02T10:00:00", "true", "", "77", "Ana", "0", "2024-05-02T10:00:00"});
        db.execSQL("INSERT INTO T_SALES_DETAIL (ID_SALES, ID_SALES_DETAIL, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"1", "1", "3V4R1LA", "2", "HP Laptop 15", "5"});
        db.execSQL("INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES (?, ?, ?, ?, ?, ?)", new String[]{"4", "9", "1", "Started", "2024-05-02T10:05:00", "POS1"});
        // Only rows not yet completed are updated, so the SOS row moves from Started to Completed
        // and gains activity 504, as when its screen closes.
        db.execSQL("UPDATE T_SOS SET ID_APPOINTMENT_ACTIVITY = ?, DATE_END = ?, [STATUS] = ? WHERE [STATUS] != ?", new String[]{"504", "2024-05-02T10:10:00", "Completed", "Completed"});
        db.execSQL("INSERT INTO T_COMPETITION (ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY, DATE, POS_CODE) VALUES (?, ?, ?, ?, ?)", new String[]{"2", "1", "3.0", "2024-05-02T10:12:00", "POS1"});
        // Ties the competition rows still lacking an appointment activity to 506, which the
        // document must then show.
        db.execSQL("UPDATE T_COMPETITION SET ID_APPOINTMENT_ACTIVITY = ?, DATE = ? WHERE ID_APPOINTMENT_ACTIVITY IS NULL", new String[]{"506", "2024-05-02T10:13:00"});
        db.execSQL("INSERT INTO T_PRODUCT_COVERAGE (ID_BRAND, ID_CATEGORY, POS_CODE) VALUES (?, ?, ?)", new String[]{"1", "9", "POS1"});
        db.execSQL("UPDATE T_PRODUCT_COVERAGE SET ID_APPOINTMENT_ACTIVITY = ?, DATE = ? WHERE ID_APPOINTMENT_ACTIVITY IS NULL", new String[]{"510", "2024-05-02T10:15:00"});
        db.execSQL("INSERT INTO T_POS_LAYOUT (ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, ID_CATEGORY, DATE, PARENT, STATUS, POS_CODE) VALUES (?,?,?,?,?,?,?)", new Object[]{"511", "0", "9", "2024-05-02T10:16:00", "3", "NotComplete", "POS1"});
        // With no WHERE clause, this marks every layout row Completed, including the one just
        // inserted as NotComplete.
        db.execSQL("UPDATE T_POS_LAYOUT SET [STATUS] = ? ", new String[]{"Completed"});
        db.execSQL("INSERT INTO T_VISUAL_INVENTORY_MATERIALS (ID_VISUAL_INVENTORY, ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, DATE_CREATED, ID_BRAND) VALUES (?, ?, ?, ?, ?, ?, ?)", new String[]{"0", "11", "2", "1", "513", "2024-05-02T10:18:00", "1"});
        db.execSQL("INSERT INTO T_HELP_LOG (ID_USER, ID_HELP, DATE) VALUES (?, ?, ?)", new String[]{"1", "3", "2024/05/02 10:20:00"});
        db.execSQL("INSERT INTO T_VISUAL_EXECUTIONS (ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_PARTNER, ID_SEASON, ID_ACTIVITY_APPOINTMENT, DATE_CREATED, DATE_MODIFIED, QUANTITY, COMMENTS, DETAILS, STORE_IN_STORE_SIZE, POINT_OF_SALE, REQUIRES_CHANGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new String[]{"5", "1", "1", "0", "2", "508", "2024-05-02T10:30:00", "2024-05-02T10:30:00", "1", "Material installed", "", null, "Store 1", "0"});
        // Points the shelf photo at visual execution 1, the id the document is expected to pair
        // with the photo's uploaded address.
        db.execSQL("INSERT INTO T_VISUAL_EXECUTION_PHOTOS (ID_VISUAL_EXECUTION, PATH) VALUES (?, ?)", new String[]{"1", shelf.getPath()});
        db.execSQL("INSERT INTO T_SURVEY_ANSWERS (ID_SURVEY, ID_ANSWER, QUESTION_ID, DATE_ANSWERED, ANSWER, POS_CODE, ID_USER) VALUES (?, ?, ?, ?, ?, ?, ?)", new String[]{"6", "2", "31", "2024-05-02T10:40:00", "Yes", "POS1", "1"});
        db.execSQL("INSERT INTO T_SURVEY_IMAGE_QUESTION (ID_SURVEY, QUESTION_ID, IMG_URL, DATE_UPDATE, ID_USER) VALUES (?, ?, ?, ?, ?)", new String[]{"6", "32", answer.getPath(), "2024-05-02T10:41:00", "1"});
        db.close();

        upload(main);
        // The success dialog is shown only at the end of the chain, so once it appears every
        // upload and catalog fetch has returned.
        waitForDialog(R.string.synchronizationSuccess);

        // The uploaded document is the newest XML stored by the back end; each table appears as
        // ROW elements with its columns as attributes.
        String xml = last("UPLOADS", "XML");
        assertTrue(xml.contains("<OFFLINE ID_USER=\"1\">"));
        assertTrue(xml.contains("<ROW ID_SALES=\"1\" ID_APPOINTMENT_ACTIVITY=\"501\" QUANTITY=\"2\" ID_BRAND=\"1\""));
        assertTrue(xml.contains("SKU=\"3V4R1LA\" QUANTITY=\"2\""));
        assertTrue(xml.contains("<ROW FACES=\"4\" ID_APPOINTMENT_ACTIVITY=\"504\" ID_SUBCATEGORY=\"9\""));
        assertTrue(xml.contains("<T_COMPETITION><ROW ID_APPOINTMENT_ACTIVITY=\"506\" ID_BRAND=\"2\" ID_COMPETITION_REG_TYPE=\"1\" QUANTITY=\"3.0\""));
        assertTrue(xml.contains("<T_PRODUCT_COVERAGE><ROW ID_APPOINTMENT_ACTIVITY=\"510\" ID_BRAND=\"1\" ID_CATEGORY=\"9\""));
        assertTrue(xml.contains("<T_POS_LAYOUT><ROW ID_APPOINTMENT_ACTIVITY=\"511\" ID_POS_LAYOUT_TYPE=\"0\" ID_CATEGORY=\"9\""));
        assertTrue(xml.contains("ID_TYPE_MATERIAL=\"11\" QUANTITY=\"2\" ID_CATEGORY=\"1\" ID_APPOINTMENT_ACTIVITY=\"513\""));
        assertTrue(xml.contains("<T_HELP_LOG><ROW ID_USER=\"1\" ID_HELP=\"3\""));
        assertTrue(xml.contains("ANSWER=\"Yes\" POS_CODE=\"POS1\""));
        // The photos went up first; the document names them by the addresses the stand-in gave.
        List<String[]> images = backend.tables.get("IMAGES").rows;
        // The answer photo was sent second to last and the shelf photo last; column 5 of an image
        // row holds the address the document has to name.
        assertTrue(xml.contains("IMG_URL=\"" + images.get(images.size() - 2)[5] + "\""));
        assertTrue(xml.contains("<ROW ID_VISUAL_EXECUTION=\"1\" PATH=\"" + images.get(images.size() - 1)[5] + "\""));
        assertEquals("Information Synchronized Successfully", last("AUDIT_LOG", "DESCRIPTION"));
        // The local shelf photo is deleted once it has gone up.
        assertFalse(shelf.exists());

        // Sent rows are removed from the phone; sales stay in their table but none may remain
        // marked UPLOAD = 0.
        assertEquals(0, count("SELECT * FROM T_SOS"));
        assertEquals(0, count("SELECT * FROM T_POS_LAYOUT"));
        assertEquals(0, count("SELECT * FROM T_HELP_LOG"));
        assertEquals(0, count("SELECT * FROM T_SURVEY_ANSWERS"));
        assertEquals(0, count("SELECT * FROM T_VISUAL_EXECUTIONS"));
        assertEquals(0, count("SELECT * FROM T_SALES WHERE UPLOAD = 0"));
        // The catalogs are fetched again: 4 brands, 3 products of sub-retail 1 for brands 1 and 2,
        // and 2 campaigns.
        assertEquals(4, count("SELECT * FROM T_BRANDS"));
        assertEquals(3, count("SELECT * FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_SUBRETAIL = 1 AND ID_BRAND IN (1, 2)"));
        assertEquals(2, count("SELECT * FROM T_VISUAL_EXECUTION_CAMPAIGNS"));
        // No catalog may remain flagged with DATE_SYNC 'NO' after a full chain.
        assertEquals(0, count("SELECT * FROM T_LAST_SYNC WHERE DATE_SYNC = 'NO'"));
        String title = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.MenuItem_Sync).getTitle().toString();
        // The sync item's title becomes the menu text followed by a space and whatever the chain
        // appends.
        assertTrue(title.startsWith(main.getString(R.string.sync_menu) + " "));
    }

    @Test
    public void brazilGetsItsCatalogsAndNothingPendingSendsNoDocument() throws Exception
    {
        MainActivity main = open("brasil@example.com", "brasil1", 80, BatteryManager.BATTERY_STATUS_DISCHARGING);

        upload(main);
        waitForDialog(R.string.synchronizationSuccess);

        // With nothing pending, no InsertOffline request goes out and the audit log records only
        // the product sync.
        assertFalse(Backend.operationsSent(sent).contains("InsertOffline"));
        assertEquals("Products Synchronized Successfully", last("AUDIT_LOG", "DESCRIPTION"));
        // The visual execution catalog is requested with this user's country id, 13.
        assertEquals("13", received("getVisualExecutions").get("idCountry"));
        // Brands of subregion 7, as the Brazilian sales and price screens join them.
        assertEquals(3, count("SELECT B.ID_BRAND FROM T_BRANDS AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND WHERE BR.ID_SUBREGION = 7"));
        assertEquals(2, count("SELECT * FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_SUBRETAIL = 3 AND ID_BRAND = 1"));
        assertEquals(1, count("SELECT * FROM T_VISUAL_EXECUTION_CAMPAIGNS WHERE ID_CAMPAIGN = 3"));
        assertEquals(0, count("SELECT * FROM T_LAST_SYNC WHERE DATE_SYNC = 'NO'"));
    }

    @Test
    public void aNewerVersionUploadsThePendingWorkThenOpensTheStore() throws Exception
    {
        // An extra version row that makes the back end list a newer version; it is removed in
        // finally so the other tests see the table as before.
        String[] newer = {"80", "80", "2.0.54", "true"};
        backend.tables.get("APP_VERSIONS").rows.add(newer);
        try
        {
            // Signs in without opening MainActivity, so a pending help-log row can be written
            // before the start triggers the forced upload.
            Intent intent = Session.signIn("supervisor@example.com", "super1");
            database().execSQL("INSERT INTO T_HELP_LOG (ID_USER, ID_HELP, DATE) VALUES (?, ?, ?)", new String[]{"2", "4", "2024/05/02 11:00:00"});
            sent = backend.received.size();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

            // The forced upload runs on start; accepting its success dialog leads to the mandatory
            // update dialog.
            waitForDialog(R.string.synchronizationSuccess);
            assertTrue(last("UPLOADS", "XML").contains("<T_HELP_LOG><ROW ID_USER=\"2\" ID_HELP=\"4\""));
            assertEquals(0, count("SELECT * FROM T_HELP_LOG"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForDialog(R.string.msgMandatoryUpdate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the activity starts posted by accepting the update.
            ShadowLooper.idleMainLooper();

            // Signed out first, then the store listing (the latest started activity).
            assertEquals("market://details?id=com.hp.HPPOSManager", shadowOf(main).getNextStartedActivity().getDataString());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // A userId of 0 shows that the saved session was cleared.
            assertEquals(0, Session.preferences().getInt("userId", 0));
        }
        finally
        {
            backend.tables.get("APP_VERSIONS").rows.remove(newer);
        }
    }

    @Test
    public void aFailedForcedUploadKeepsTheWorkForTheNextSync() throws Exception
    {
        String[] newer = {"80", "80", "2.0.54", "true"};
        backend.tables.get("APP_VERSIONS").rows.add(newer);
        try
        {
            Intent intent = Session.signIn("adviser@example.com", "adviser1");
            SQLiteDatabase db = database();
            db.execSQL("INSERT INTO T_HELP_LOG (ID_USER, ID_HELP, DATE) VALUES (?, ?, ?)", new String[]{"1", "4", "2024/05/02 11:00:00"});
            db.execSQL("INSERT INTO T_VISUAL_EXECUTIONS (ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_PARTNER, ID_SEASON, ID_ACTIVITY_APPOINTMENT, DATE_CREATED, DATE_MODIFIED, QUANTITY, COMMENTS, DETAILS, STORE_IN_STORE_SIZE, POINT_OF_SALE, REQUIRES_CHANGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{"5", "1", "1", "0", "2", "508", "2024-05-02T10:30:00", "2024-05-02T10:30:00", "1", "Material installed", "", null, "Store 1", "0"});
            // A photo whose file is gone: the upload is logged as failed instead of being sent.
            db.execSQL("INSERT INTO T_VISUAL_EXECUTION_PHOTOS (ID_VISUAL_EXECUTION, PATH) VALUES (?, ?)", new String[]{"1", new File(app.getCacheDir(), "gone.jpg").getPath()});
            db.close();
            sent = backend.received.size();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

            // The missing file stops the chain with the failure dialog, and the audit log names
            // the photo that was not found.
            waitForDialog(R.string.failedSynchronization);
            assertTrue(last("AUDIT_LOG", "DESCRIPTION").startsWith("Visual execution photo not found: "));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForDialog(R.string.msgMandatoryUpdate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            // No document went up, so the help-log row and the execution row both stay for the
            // next sync.
            assertFalse(Backend.operationsSent(sent).contains("InsertOffline"));
            assertEquals(1, count("SELECT * FROM T_HELP_LOG"));
            assertEquals(1, count("SELECT * FROM T_VISUAL_EXECUTIONS"));
        }
        finally
        {
            backend.tables.get("APP_VERSIONS").rows.remove(newer);
        }
    }

    @Test
    public void lowBatteryAsksToChargeUntilThePhoneIsPluggedIn() throws Exception
    {
        // At 19 percent while discharging, the upload is refused with the charge message and no
        // request reaches the back end.
        MainActivity main = open("adviser@example.com", "adviser1", 19, BatteryManager.BATTERY_STATUS_DISCHARGING);

        upload(main);
        assertTrue(showing(R.string.msgChargePhone));
        assertTrue(Backend.operationsSent(sent).isEmpty());

        // Charging at the same level is enough to let the same upload through.
        battery(19, BatteryManager.BATTERY_STATUS_CHARGING);
        upload(main);
        waitForDialog(R.string.synchronizationSuccess);
        assertTrue(Backend.operationsSent(sent).contains("register_audit_log"));
    }

    @Test
    public void offlineOffersARetryThatUploadsOnceOnline() throws Exception
    {
        MainActivity main = open("adviser@example.com", "adviser1", 80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The active network is kept so it can be restored; setting it to null makes the phone
        // look offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        upload(main);
        waitForDialog(R.string.msgVerifyConn);
        assertTrue(Backend.operationsSent(sent).isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button retries; with the network back, the chain runs through to
        // the catalog fetches.
        waitForDialog(R.string.synchronizationSuccess);
        assertTrue(Backend.operationsSent(sent).contains("get_brands"));
    }

    @Test
    public void aCatalogTheServerLeavesEmptyStopsTheChainWithARetry() throws Exception
    {
        MainActivity main = open("adviser@example.com", "adviser1", 80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // Copies the brands so they can be restored, then empties the table so the brand fetch
        // returns nothing.
        List<String[]> brands = new ArrayList<>(backend.tables.get("BRANDS").rows);
        backend.tables.get("BRANDS").rows.clear();
        try
        {
            upload(main);
            // The chain stops at the empty catalog with the server-data message, and later steps
            // such as getCommentsCheck are never requested.
            waitForDialog(R.string.msgVerifyDataServer);
            assertFalse(Backend.operationsSent(sent).contains("getCommentsCheck"));
        }
        finally
        {
            // Restored in finally so a failed assertion still leaves the shared table whole for
            // the retry and other tests.
            backend.tables.get("BRANDS").rows.addAll(brands);
        }

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry after the restore completes and fills in all 4 brands again.
        waitForDialog(R.string.synchronizationSuccess);
        assertEquals(4, count("SELECT * FROM T_BRANDS"));
    }

    /** Signs in, sets the battery and opens MainActivity as LoginActivity does, on top of its task. */
    private MainActivity open(String email, String password, int level, int status) throws Exception
    {
        Intent intent = Session.signIn(email, password);
        battery(level, status);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        // The task list is set after setup, so only code that runs after open() returns sees
        // MainActivity on top of its task.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return main;
    }

    private void battery(int level, int status)
    {
        // ACTION_BATTERY_CHANGED is sticky, so a later registerReceiver with a null receiver
        // returns this level and status; idling delivers it to receivers already registered.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    private void upload(MainActivity main) throws InterruptedException
    {
        // Settles first so requests from earlier loads land before the mark and are not counted as
        // part of the upload.
        Ui.settle();
        sent = backend.received.size();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_upLoadInfo, 0);
    }

    private boolean showing(int message)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only while the newest dialog is a showing AlertDialog whose message equals the
        // string; any other newest dialog makes it false.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && app.getString(message).equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private void waitForDialog(int message) throws InterruptedException
    {
        Ui.waitFor(() -> showing(message));
    }

    private Map<String, String> received(String operation)
    {
        // Looks only at requests past the mark and returns the first one with the operation,
        // failing the test when none was sent.
        for(Map<String, String> request : backend.received.subList(sent, backend.received.size()))
            if(operation.equals(request.get("operation")))
                return request;
        throw new AssertionError(operation + " not sent");
    }

    private String last(String table, String column)
    {
        SoapBackend.Table rows = backend.tables.get(table);
        // Reads the column of the newest row through the table's own column lookup.
        return rows.get(rows.rows.get(rows.rows.size() - 1), column);
    }

    private File photo(String name) throws Exception
    {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try(FileOutputStream out = new FileOutputStream(file))
        {
            // Writes five bytes so the file exists and has content for the upload to send.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    private SQLiteDatabase database()
    {
        // Opens a new helper and connection on each call.
        return new DatabaseHelper(app).getWritableDatabase();
    }

    private int count(String query)
    {
        SQLiteDatabase db = database();
        // Counts the rows of any query through the cursor, then closes both the cursor and the
        // database it opened.
        Cursor cursor = db.rawQuery(query, null);
        int rows = cursor.getCount();
        cursor.close();
        db.close();
        return rows;
    }
}
