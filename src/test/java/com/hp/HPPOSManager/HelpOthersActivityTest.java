/*
 * Covers the "Other help" screen, which sends a support request about a chosen activity,
 * optionally with a photo. Before each test the topic is opened and the number of requests
 * received so far is kept in sent, so Backend.operationsSent(sent) lists only what that test
 * triggered. A photo comes either from the camera intent, answered by writing a JPEG where its
 * EXTRA_OUTPUT points, or from the gallery, answered by the Gallery provider. In both cases the
 * image is read back from the last SERVICE_REQUEST_IMAGES row and its size checked.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.HelpOptionsActivityTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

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
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import backend.SoapBackend;

/** A request to support about an activity, with a photo from the camera, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpOthersActivityTest
{
    SoapBackend backend;
    HelpOthersActivity others;
    /**
     * Requests the backend had received once the topic was loaded; operationsSent starts from
     * here, so each test sees only its own requests.
     */
    int sent;

    @Before
    public void openTheTopic() throws Exception
    {
        backend = Backend.get();
        others = HelpActivityTest.topic(HelpOthersActivity.class, "Other help");
        Spinner activities = others.findViewById(R.id.lstHelpOtherActivities);
        // The activity list's adapter is waited for before sent is taken, so the request that
        // loads the list is already counted.
        Ui.waitFor(() -> activities.getAdapter() != null);
        sent = backend.received.size();
    }

    @Test
    public void aRequestWithAPhotoOpensAServiceRequestAndUploadsThePhoto() throws Exception
    {
        // choose asserts that position 1 reads "Sales" before selecting it.
        choose(1, "Sales");
        ((EditText) others.findViewById(R.id.txtHelpOtherActivity)).setText("The sales screen is blank");
        takePhoto();

        others.findViewById(R.id.btnHelpOtherSend).performClick();
        // The confirmation dialog alone is not enough here: the image upload is also waited for,
        // so both the dialog and the upload request must be seen.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Backend.operationsSent(sent).contains("uploadServiceRequestImage"));

        String[] request = last("HELP_SUPPORT");
        SoapBackend.Table inbox = backend.tables.get("HELP_SUPPORT");
        assertEquals("1", inbox.get(request, "ID_USER"));
        assertEquals("6", inbox.get(request, "ID_HELP"));
        assertEquals("Other help", inbox.get(request, "SUBJECT"));
        // The chosen activity's id (3 for "Sales") is prefixed to the comment, then a newline,
        // then the typed text.
        assertEquals("ID_ACTIVITY: 3\nThe sales screen is blank", inbox.get(request, "COMMENTS"));
        SoapBackend.Table images = backend.tables.get("SERVICE_REQUEST_IMAGES");
        String[] image = last("SERVICE_REQUEST_IMAGES");
        // The image row points back to its request by both the inbox ID and the service request
        // id.
        assertEquals(inbox.get(request, "ID"), images.get(image, "INBOX_ID"));
        assertEquals(inbox.get(request, "SR_ID"), images.get(image, "SR_ID"));
        Bitmap photo = sentPhoto();
        // The camera's 1200 x 900 picture arrives as 700 x 700, unlike the gallery case below,
        // which keeps the proportion.
        assertEquals(700, photo.getWidth());
        assertEquals(700, photo.getHeight());

        // help_message_send holds the placeholder XXXXX, which the screen replaces with the inbox
        // row's ID.
        assertTrue(showing(others.getString(R.string.help_message_send).replace("XXXXX", inbox.get(request, "ID"))));
        assertEquals("", ((EditText) others.findViewById(R.id.txtHelpOtherActivity)).getText().toString());
        // After a send the text is cleared and the spinner is back at position 0.
        assertEquals(0, ((Spinner) others.findViewById(R.id.lstHelpOtherActivities)).getSelectedItemPosition());
    }

    @Test
    public void aPhotoFromTheGalleryIsCompressedAndUploaded() throws Exception
    {
        choose(1, "Sales");
        ((EditText) others.findViewById(R.id.txtHelpOtherActivity)).setText("Shelf label is wrong");
        // The gallery hands back a 2000 x 1500 JPEG written to the app's DCIM folder.
        File photo = new File(others.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shelf.jpg");
        try(OutputStream out = new FileOutputStream(photo))
        {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        // The permissions are granted first, so the photo dialog opens without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        others.findViewById(R.id.btnHelpOtherTakePicture).performClick();
        // Item 0 of the photo dialog is the gallery source; item 1, used in takePhoto, is the
        // camera.
        shadowOf(list((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
        Intent gallery = shadowOf(others).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Gallery answers any URI with the same file, so the number in this one does not matter.
        shadowOf(others).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/5")));

        others.findViewById(R.id.btnHelpOtherSend).performClick();
        Ui.waitFor(() -> Backend.operationsSent(sent).contains("uploadServiceRequestImage") && ShadowDialog.getLatestDialog().isShowing());
        // Kept in proportion within 700 x 700.
        Bitmap compressed = sentPhoto();
        // Scaling 2000 x 1500 into 700 x 700 keeps 4:3: the width becomes 700 and the height 1500
        // * 700 / 2000 = 525.
        assertEquals(700, compressed.getWidth());
        assertEquals(525, compressed.getHeight());
    }

    /** The phone's media store: every picture it is asked for is the one file. */
    public static class Gallery extends android.content.ContentProvider
    {
        /**
         * Set by the test before the provider is registered; it is static because Robolectric
         * creates the provider instance itself.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // addRow needs one value per column, so this cursor only works for a one-column
            // projection, which the path answers.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void withoutAPhotoTheRequestIsConfirmedAtOnce() throws Exception
    {
        // choose asserts that position 2 reads "Competition" before selecting it.
        choose(2, "Competition");
        ((EditText) others.findViewById(R.id.txtHelpOtherActivity)).setText("Competitor prices are missing");

        others.findViewById(R.id.btnHelpOtherSend).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        String id = backend.tables.get("HELP_SUPPORT").get(last("HELP_SUPPORT"), "ID");
        assertTrue(showing(others.getString(R.string.help_message_send).replace("XXXXX", id)));
        // Without a photo only insertHelpSupport is sent, and no image upload follows.
        assertEquals(List.of("insertHelpSupport"), Backend.operationsSent(sent));
    }

    @Test
    public void aRequestWithoutAnActivityIsNotSent() throws Exception
    {
        ((EditText) others.findViewById(R.id.txtHelpOtherActivity)).setText("Something is wrong");

        others.findViewById(R.id.btnHelpOtherSend).performClick();

        assertTrue(showing(others.getString(R.string.help_message_no_send)));
        // With no activity selected, the warning shows and no request is made.
        assertTrue(Backend.operationsSent(sent).isEmpty());
    }

    private void choose(int position, String activity)
    {
        Spinner spinner = others.findViewById(R.id.lstHelpOtherActivities);
        assertEquals(activity, spinner.getAdapter().getItem(position));
        spinner.setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the test goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the camera in the photo dialog; the camera writes its picture where the app asked and returns OK. */
    private void takePhoto() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        others.findViewById(R.id.btnHelpOtherTakePicture).performClick();
        shadowOf(list((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);

        Intent camera = shadowOf(others).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file behind the app's FileProvider address (path "pictures" = the app's pictures directory).
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pictures", output.getPathSegments().get(0));
        // The picture is written before the OK result is delivered, as a camera would have done,
        // so the app can read it when the result arrives.
        File file = new File(others.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Bitmap picture = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        try(OutputStream out = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(others).receiveResult(camera, Activity.RESULT_OK, null);
        // Returning from the camera closes the photo dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list the photo dialog shows its sources in. */
    private static ListView list(ViewGroup group)
    {
        // Searches the dialog's view tree depth first and returns the first ListView found, or
        // null if there is none.
        for(int i = 0; i < group.getChildCount(); i++)
        {
            if(group.getChildAt(i) instanceof ListView)
                return (ListView) group.getChildAt(i);
            if(group.getChildAt(i) instanceof ViewGroup)
            {
                ListView list = list((ViewGroup) group.getChildAt(i));
                if(list != null)
                    return list;
            }
        }
        return null;
    }

    /** The photo the stand-in received (sent as base64). */
    private Bitmap sentPhoto()
    {
        // The MIME decoder also accepts line breaks inside the base64 text.
        byte[] jpeg = Base64.getMimeDecoder().decode(backend.tables.get("SERVICE_REQUEST_IMAGES").get(last("SERVICE_REQUEST_IMAGES"), "IMAGE_BYTES"));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private String[] last(String table)
    {
        // Rows are appended, so the last one is the newest; an empty table throws here.
        List<String[]> rows = backend.tables.get(table).rows;
        return rows.get(rows.size() - 1);
    }
}
