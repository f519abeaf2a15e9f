/*
 * Tests of tile 12 of a visit. FeedbackUserActivity lists the feedback for the store, a tapped row
 * opens FeedbackUserDetailActivity, and the add button opens FeedbackCreateActivity for a result.
 * A complete save uploads the photo, sends insertFeedback and update_activity_status, and records
 * the tile in T_ACTIVITIES_COMPLETED. openTile builds the visit's intent, and openCreate opens the
 * form and keeps its intent in createIntent for the later result. The offline tests clear the
 * active network to reach msgVerifyConn and check that nothing is sent. start limits
 * Backend.lastRequest to the requests made during the current test.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.PriceFeedbackSteps.cameraReady;
import static com.hp.HPPOSManager.PriceFeedbackSteps.confirm;
import static com.hp.HPPOSManager.PriceFeedbackSteps.lastPhotoUrl;
import static com.hp.HPPOSManager.PriceFeedbackSteps.message;
import static com.hp.HPPOSManager.PriceFeedbackSteps.takePhoto;
import static com.hp.HPPOSManager.PriceFeedbackSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.SoapBackend;

/** During a visit the adviser reads the feedback given about the store and gives more (tile 12). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUserActivityTest
{
    SoapBackend backend;
    Context context = RuntimeEnvironment.getApplication();
    int start;
    /**
     * Set by openCreate, so that a test can hand the form's result back to the list with the same
     * intent.
     */
    Intent createIntent;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        start = backend.received.size();
    }

    @Test
    public void adviserReadsFeedbackAndGivesNewFeedbackWithAPhoto() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        FeedbackUserActivity list = openTile();
        ListView rows = list.findViewById(R.id.feedback_user_list);
        assertEquals("Empty demo table", text(rows.getChildAt(0), R.id.txtFeedbackUserTitle));
        assertEquals("Sales", text(rows.getChildAt(0), R.id.txtFeedbackUserActivity));

        shadowOf(rows).performItemClick(0);
        FeedbackUserDetailActivity detail = Robolectric.buildActivity(FeedbackUserDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Empty demo table", text(detail, R.id.txtTitleDetailUserFeedback));
        assertEquals("The demo laptops were missing all morning", text(detail, R.id.txtCommentsDetailUserFeedback));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wbImageDetailUserFeedback)).getLastLoadData().data.contains("src=\"http://127.0.0.1/images/demo.jpg\""));

        // Row count before the new feedback; the list should grow by exactly one.
        int before = rows.getAdapter().getCount();
        FeedbackCreateActivity create = openCreate(list);
        ((EditText) create.findViewById(R.id.txtTitleCreateFeedback)).setText("Shelf moved");
        ((EditText) create.findViewById(R.id.txtCommentariesCreateFeedback)).setText("Our shelf is now behind the checkout");
        ((Spinner) create.findViewById(R.id.listActivitiesCreateFeedback)).setSelection(2);
        // Photo: the picture button offers gallery, camera or removal; the camera is played by Robolectric.
        cameraReady();
        create.findViewById(R.id.btnTakePictureCreateFeedback).performClick();
        // Item 1 among gallery, camera and removal picks the camera.
        shadowOf(pictureChoices(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);
        takePhoto(create);

        create.findViewById(R.id.btnSaveFeedback).performClick();
        // Waits for both the form to finish and the status update to arrive; the other requests
        // are checked after that.
        Ui.waitFor(() -> create.isFinishing() && Backend.lastRequest(start, "update_activity_status") != null);

        Map<String, String> upload = Backend.lastRequest(start, "uploadImageToAWSServer");
        assertEquals("Feedback", upload.get("activity"));
        // The upload carries image bytes taken from the photo.
        assertFalse(upload.get("imageBytes").isEmpty());
        Map<String, String> feedback = Backend.lastRequest(start, "insertFeedback");
        assertEquals("1", feedback.get("idUser"));
        assertEquals("COL-POS-01", feedback.get("posCode"));
        assertEquals("Shelf moved", feedback.get("title"));
        assertEquals("Our shelf is now behind the checkout", feedback.get("comments"));
        assertEquals("6", feedback.get("idActivity"));
        // imgPath wraps the URL of the uploaded photo, read back by lastPhotoUrl, in an img tag.
        assertEquals("<img src=\"" + lastPhotoUrl(backend) + "\"></img>", feedback.get("imgPath"));
        // id_activity is the tile's AppointmentID extra, "512".
        assertEquals("512", Backend.lastRequest(start, "update_activity_status").get("id_activity"));
        // Exactly one completion row for tile 12 at this store.
        assertEquals(1, completedRows());

        // Back on the list, which reloads: the new feedback is there.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Results are not delivered automatically, so this hands RESULT_OK to the list, which
        // reloads.
        shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
        Ui.settle();
        assertEquals(before + 1, rows.getAdapter().getCount());
        // The new feedback comes at the end of the list, at the old count.
        assertEquals("Shelf moved", ((FeedbackItem) rows.getAdapter().getItem(before)).getTitle());
    }

    @Test
    public void feedbackWithoutATitleIsNotSent() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        FeedbackCreateActivity create = openCreate(openTile());
        ((EditText) create.findViewById(R.id.txtTitleCreateFeedback)).setText("   ");
        ((EditText) create.findViewById(R.id.txtCommentariesCreateFeedback)).setText("Our shelf is now behind the checkout");
        ((Spinner) create.findViewById(R.id.listActivitiesCreateFeedback)).setSelection(1);

        create.findViewById(R.id.btnSaveFeedback).performClick();

        assertEquals(create.getString(R.string.help_message_no_send), message());
        assertFalse(create.isFinishing());
        // null means no insertFeedback request arrived since the test began.
        assertEquals(null, Backend.lastRequest(start, "insertFeedback"));
        assertEquals(0, completedRows());
    }

    @Test
    public void savingBeforeTheActivitiesHaveLoadedAsksForOneAndSendsNothing() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        FeedbackUserActivity list = openTile();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Offline before the form opens, so its list of activities cannot load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.findViewById(R.id.btnAddFeedbackUser).performClick();
        // The form shows its dialogs only when it is on top of the task list.
        Device.onTop(FeedbackCreateActivity.class);
        FeedbackCreateActivity create = Robolectric.buildActivity(FeedbackCreateActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        Ui.settle();
        assertEquals(create.getString(R.string.msgVerifyConn), message());

        ((EditText) create.findViewById(R.id.txtTitleCreateFeedback)).setText("Shelf moved");
        ((EditText) create.findViewById(R.id.txtCommentariesCreateFeedback)).setText("Our shelf is now behind the checkout");
        // Saves with a title and comments but no activity chosen.
        create.findViewById(R.id.btnSaveFeedback).performClick();

        assertEquals(create.getString(R.string.help_message_no_send), message());
        assertFalse(create.isFinishing());
        assertEquals(null, Backend.lastRequest(start, "insertFeedback"));
    }

    @Test
    public void offlineTheListOffersARetryThatLoadsIt() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedbackUserActivity list = openTile();
        assertEquals(list.getString(R.string.msgVerifyConn), message());
        // A null adapter means the list was never filled.
        assertEquals(null, ((ListView) list.findViewById(R.id.feedback_user_list)).getAdapter());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Accepting the msgVerifyConn dialog retries, now online, and loads the list.
        confirm(list.getString(R.string.msgVerifyConn));
        Ui.settle();
        assertTrue(((ListView) list.findViewById(R.id.feedback_user_list)).getAdapter().getCount() > 0);
    }

    /** Tile 12 of the visit, with the extras ActivitiesActivity puts. */
    private FeedbackUserActivity openTile() throws Exception
    {
        Intent tile = new Intent(context, FeedbackUserActivity.class);
        tile.putExtra("posCode", "COL-POS-01");
        tile.putExtra("namePos", ActivitiesActivity.posName); // the visit screen's field, as it puts it
        // AppointmentID is passed as a string; it comes back as id_activity in
        // update_activity_status.
        tile.putExtra("AppointmentID", "512");
        FeedbackUserActivity list = Robolectric.buildActivity(FeedbackUserActivity.class, tile).setup().get();
        Ui.settle();
        return list;
    }

    /** The list's add button opens the form, which loads the activities a feedback can be about. */
    private FeedbackCreateActivity openCreate(FeedbackUserActivity list) throws Exception
    {
        list.findViewById(R.id.btnAddFeedbackUser).performClick();
        createIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        FeedbackCreateActivity create = Robolectric.buildActivity(FeedbackCreateActivity.class, createIntent).setup().get();
        Ui.settle();
        Spinner activities = create.findViewById(R.id.listActivitiesCreateFeedback);
        // The form offers three entries, with "Sales" at position 1.
        assertEquals(3, activities.getAdapter().getCount());
        assertEquals("Sales", activities.getAdapter().getItem(1));
        return create;
    }

    /** The list of picture sources the dialog shows. */
    private static ListView pictureChoices(android.view.View view)
    {
        // Depth-first search of the dialog's views; returns the first ListView found, or null if
        // there is none.
        if(view instanceof ListView)
            return (ListView) view;
        if(view instanceof android.view.ViewGroup)
            for(int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                ListView found = pictureChoices(((android.view.ViewGroup) view).getChildAt(i));
                if(found != null)
                    return found;
            }
        return null;
    }

    private int completedRows()
    {
        // Opens its own helper on the app database and counts completion rows for tile 12 at the
        // store "COL-POS-01".
        Cursor cursor = new DatabaseHelper(context).getWritableDatabase().rawQuery("SELECT * FROM T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = 12 AND POS_CODE = 'COL-POS-01'", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
