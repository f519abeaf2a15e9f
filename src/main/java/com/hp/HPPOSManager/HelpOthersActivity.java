/*
 * Activity where a user picks a help activity from a spinner, types a message and can attach a
 * gallery or camera picture, then sends it through a chain of SOAP calls. onCreate wires the
 * views, reads userId from shared preferences and starts LoadActivitiesTask, which fills
 * `activities` with a blank entry followed by the server rows. Sending runs InsertHelpTask. If
 * imageBytes is set, the inbox id it returns feeds FetchRequestInfoTask, and the service request
 * id from that feeds SendHelpImageTask. Each task starts the next from onPostExecute, so the calls
 * run strictly in order. The shared progressDialog is shown once before the chain and dismissed by
 * the step that shows the outcome dialog, and resetForm then clears the message, the selection and
 * the picture.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class HelpOthersActivity extends AppCompatActivity {

    /**
     * Read from the "idHelp" intent extra, defaulting to 0, and sent as the idHelp property of
     * every insert request.
     */
    int helpId;
    String subtitle;
    String imageExtension;
    EditText messageInput;
    Spinner activitySpinner;
    ImageButton takePictureButton;
    public static TextView notificationBadge;
    /**
     * Index 0 holds an empty NamedId that matches the blank first spinner row, so spinner position
     * i maps directly to activities.get(i).
     */
    ArrayList<NamedId> activities;
    ArrayAdapter<String> activityAdapter;
    private ProgressDialog progressDialog;
    int userId;
    AlertDialog.Builder alertBuilder;
    String subject;
    String comments;
    /**
     * Updated by the spinner listener and starts at 0, the blank row, until the user picks
     * something.
     */
    int selectedActivityIndex;
    /**
     * The picture-source chooser; onActivityResult dismisses it once a picture has been turned
     * into bytes.
     */
    AlertDialog imageDialog;
    /**
     * Created by captureFromCamera and read back when the camera result (request code 1) arrives.
     */
    File tempImageFile;
    /**
     * JPEG bytes of the attached picture, or null when there is none; InsertHelpTask checks this
     * to decide whether the chain continues to the image upload.
     */
    byte[] imageBytes;
    /**
     * The same three permissions that hasPermissions checks, requested together.
     */
    private static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Bounding box used by compressImage; onCreate sets both bounds to 700.
     */
    private float maxImageWidth;
    private float maxImageHeight;

    /**
     * Fetches the help activities for the current language and fills the spinner. The connectivity
     * check runs on the main thread in onPreExecute, the SOAP call runs on the worker thread, and
     * the UI is updated back on the main thread.
     */
    private class LoadActivitiesTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean succeeded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            // The online check only seeds the flag; doInBackground still makes the call, and any
            // exception there turns the flag to false.
            succeeded = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_HELP_ACTIVITIES.toString(), SoapActionName.WEB_SERVICE_GET_HELP_ACTIVITIES.toString());
            // getLanguageId turns the device locale into the numeric language id the service
            // expects.
            request.addProperty("idLanguage", getLanguageId());
        }

         @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                succeeded = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            AlertDialog.Builder alertBuilder;
            SoapObject result = request.getResponse();

            // On failure the dialog cannot be dismissed, so the only way out is Retry, which
            // starts a new task through loadActivities.
            if (!succeeded) {
                progressDialog.dismiss();
                alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                alertBuilder.setMessage(R.string.msgVerifyConn);
                alertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadActivities();
                    }
                });
                alertBuilder.setCancelable(false);
                alertBuilder.create().show();
            }
            else {
                if (result.getPropertyCount() > 0) {
                    activities = new ArrayList<NamedId>();

                    ArrayList<String> displayActivities = new ArrayList<String>();
                    // The blank first row keeps the two lists aligned with spinner positions and
                    // gives sendHelp an unselected state to reject.
                    activities.add(new NamedId());
                    displayActivities.add("");

                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        // Both lists are appended only after the id and name have been read, so a
                        // malformed row, such as a non-numeric ID_ACTIVITY, is dropped from both
                        // and alignment holds.
                        try {
                            SoapObject activityObject = (SoapObject)result.getProperty(i);
                            NamedId element = new NamedId();

                            element.setId(Integer.parseInt(activityObject.getPrimitivePropertyAsString("ID_ACTIVITY")));
                            element.setName(activityObject.getPrimitivePropertyAsString("ACTIVITY"));

                            activities.add(element);
                            displayActivities.add(activityObject.getPrimitivePropertyAsString("ACTIVITY"));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Example: three server rows give four spinner rows, and picking position 2
                    // selects activities.get(2), the second server row.
                    activityAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, displayActivities);
                    activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activitySpinner.setAdapter(activityAdapter);

                    progressDialog.dismiss();
                }
                else {
                    progressDialog.dismiss();
                    alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                    alertBuilder.setTitle(R.string.attention);
                    alertBuilder.setMessage(R.string.msgVerifyConn);
                    alertBuilder.setPositiveButton(R.string.accept, null);
                    alertBuilder.create().show();
                }
            }
        }
    }

    /**
     * Submits the help message. The server's integer reply is the inbox id of the new request, and
     * a non-zero value means it was recorded.
     */
    private class InsertHelpTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean succeeded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            succeeded = checker.isOnline();
            // userId, subject, comments and helpId are read here at start, so sendHelp must set
            // subject and comments before this task is executed.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_HELP_SUPPORT.toString(), SoapActionName.WEB_SERVICE_INSERT_HELP_SUPPORT.toString());
            request.addProperty("idUser ", userId);
            request.addProperty("subject ", subject);
            request.addProperty("comments ", comments);
            request.addProperty("idHelp ", helpId);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                succeeded = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A missing reply ends the chain here, with a connection message and the form left as
            // it was.
            if (request.getPrimitiveResponse() == null) {
                progressDialog.dismiss();
                alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                alertBuilder.setMessage(R.string.msgVerifyConn);
                alertBuilder.setPositiveButton(R.string.accept, null);
                alertBuilder.show();
                return;
            }
            // The reply text is parsed as the decimal inbox id.
            int result = Integer.parseInt(request.getPrimitiveResponse().toString());

            if (result != 0) {
                // With a picture attached, the inbox id is passed on so the image can be linked to
                // the request; without one, the chain ends here with a confirmation.
                if (imageBytes != null) {
                    FetchRequestInfoTask fetchRequestInfoTask = new FetchRequestInfoTask();
                    fetchRequestInfoTask.inboxId = result;
                    fetchRequestInfoTask.execute();
                }
                else {
                    progressDialog.dismiss();
                    resetForm();
                    alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                    alertBuilder.setTitle(R.string.help_message_send_title);
                    // The confirmation text replaces the first "XXXXX" in the string resource with
                    // the id; for example, inbox id 1234 puts "1234" where the placeholder was.
                    alertBuilder.setMessage(getString(R.string.help_message_send).replaceFirst("XXXXX", String.valueOf(result)));
                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertBuilder.show();
                }
            }
        }
    }

    /**
     * Looks up the service request id that belongs to an inbox id, which the image upload needs in
     * addition to the inbox id.
     */
    private class FetchRequestInfoTask extends AsyncTask<Void, Void, Void>{

        SoapRequest request;
        boolean succeeded;
        /**
         * Must be set by the caller before execute(), because onPreExecute reads it when building
         * the request.
         */
        int inboxId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            succeeded = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_SERVICE_REQUEST_INFORMATION.toString(), SoapActionName.WEB_SERVICES_GET_SERVICE_REQUEST_INFORMATION.toString());
            // The inbox id comes from the reply of InsertHelpTask.
            request.addProperty("inboxID ", inboxId);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                succeeded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A result of 0, or no reply, means no service request id came back, so the image is
            // not uploaded and the confirmation uses the inbox id alone.
            int result = request.getPrimitiveResponse() == null ? 0 : Integer.parseInt(request.getPrimitiveResponse().toString());
            if(result != 0) {
                // Both ids are copied into the upload task before execute(), because its
                // onPreExecute reads them to build the request.
                SendHelpImageTask sendHelpImageTask = new SendHelpImageTask();
                sendHelpImageTask.inboxId = inboxId;
                sendHelpImageTask.serviceRequestId = result;
                sendHelpImageTask.execute();
            }
            else {
                progressDialog.dismiss();
                resetForm();
                alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                alertBuilder.setTitle(R.string.help_message_send_title);
                alertBuilder.setMessage(getString(R.string.help_message_send).replaceFirst("XXXXX", String.valueOf(inboxId)));
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertBuilder.show();
            }
        }
    }

    /**
     * Uploads imageBytes together with the inbox and service request ids through callBinary, then
     * ends the chain.
     */
    private class SendHelpImageTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean succeeded;
        int inboxId;
        int serviceRequestId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            succeeded = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_UPLOAD_SERVICE_REQUEST_IMAGE.toString(), SoapActionName.WEB_SERVICES_GET_UPLOAD_SERVICE_REQUEST_IMAGE.toString());
            // imageBytes is captured into the request here, before onPostExecute calls resetForm
            // and clears the field.
            request.addProperty("imageBytes ", imageBytes);
            request.addProperty("inboxID ", inboxId);
            request.addProperty("srID ", serviceRequestId);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callBinary();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                succeeded = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapPrimitive result = request.getBinaryResponse();

            try {
                Integer.parseInt(result.toString());
            }
            catch (Exception ex) {

            }

            // The confirmation is shown whatever the upload returned, and it reports the inbox id,
            // not the service request id.
            progressDialog.dismiss();
            resetForm();
            alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
            alertBuilder.setTitle(R.string.help_message_send_title);
            alertBuilder.setMessage(getString(R.string.help_message_send).replaceFirst("XXXXX", String.valueOf(inboxId)));
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertBuilder.show();
        }
    }

    /**
     * Chooses the power-of-subsampling for a second decode from the bounds-only pass. Example: a
     * 4000x3000 source with a 700x525 target gives height ratio round(5.71)=6 and width ratio
     * round(5.71)=6, so inSampleSize is 6. With 12,000,000 pixels, 12,000,000/36 ≈ 333,333 is
     * below the cap of 735,000, so the loop adds nothing.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should
        // be more aggressive at sub sampling the image.
        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Raises the factor one step at a time until the subsampled pixel count is no more than
        // twice the requested area; the starting value is at least 1.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Returns a copy of the bitmap rotated by its EXIF orientation, or null if the EXIF data
     * cannot be read or the bitmap cannot be built, for example when the input is null.
     */
    private Bitmap rotateByExif(Bitmap in, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL, which maps to 0 degrees, so the copy
            // comes out unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int angle = exifToDegrees(orientation);
            Matrix matrix = new Matrix();
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) { matrix.preRotate(angle); }
            return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), matrix, true);
        }
        catch(Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, a target size inside maxImageWidth x
     * maxImageHeight is worked out, then a subsampled decode is drawn scaled onto a bitmap of that
     * size. The result is rotated by EXIF, written as JPEG quality 80 to a new file, and that
     * file's path is returned.
     */
    private String compressImage(String filePath) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        //maximum height and width of the compressed image
        float maxHeight = maxImageHeight;
        float maxWidth = maxImageWidth;
        // Example: a 4000x3000 landscape has ratio 1.33, above maxRatio 1, so the scale is
        // 700/4000=0.175 and the target becomes 700x525. A 3000x4000 portrait takes the first
        // branch instead and becomes 525x700. Images already inside 700x700 keep their size.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        //width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set false to load the actual bitmap
        options.inJustDecodeBounds = false;
        options.inDither = false;

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // The ratios map the decoded bitmap onto the target size, and scaling is anchored at the
        // centre of the target.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn with its centre on the canvas centre, so the centre-anchored scale
        // makes it cover the target; FILTER_BITMAP_FLAG smooths the resampling.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Only scaledBitmap is used after drawing, so the decoded source is released.
        if (bmp != null) {
            bmp.recycle();
        }

        //check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // A missing tag reads as ORIENTATION_UNDEFINED and leaves the matrix unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // Rotation is applied after scaling, so it works on the small bitmap; 90 and 270
            // degrees swap its width and height.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        // Each call writes to a new file, named by createCompressedFilePath.
        String filename = createCompressedFilePath();
        try {
            out = new FileOutputStream(filename);

            //write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return filename;
    }

    /**
     * Encodes at JPEG quality 100 and recycles the input, so the caller must not use that bitmap
     * afterwards.
     */
    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }

    /**
     * Only the three pure rotations map to an angle; every other value, including the mirrored
     * orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_180: return  180;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            default: return 0;
        }
    }

    /**
     * Validates the form, formats the message with HelpMessageFormatter, stores subject and
     * comments in the fields that InsertHelpTask reads, then starts the send chain.
     */
    private void sendHelp() {
        String messageContent;
        int activityId = activities.get(selectedActivityIndex).getId();
        String userMessage = messageInput.getText().toString();

        // A message of only whitespace counts as empty, and an activity id of 0 counts as no
        // activity chosen; either case shows a notice and sends nothing.
        if (userMessage.trim().isEmpty() || activityId == 0) {
            //the user did not type a message to be sent or did not select an activity
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            alertBuilder.setMessage(R.string.help_message_no_send);
            alertBuilder.setPositiveButton(R.string.accept, null);

            alertBuilder.create().show();
        }
        else {
            HelpMessageFormatter formatter = new HelpMessageFormatter();
            messageContent = formatter.format(activityId, userMessage);

            // The subject is fixed, and only comments carry the formatted activity and text.
            subject = "Other help";
            comments = messageContent;

            startInsertHelp();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * subtitle is null when the extra is absent, and the action bar title then stays empty.
     */
    private void readIntentExtras() {
        helpId = getIntent().getIntExtra("idHelp", 0);
        subtitle = getIntent().getStringExtra("subtitleHelp");
    }

    /**
     * Maps "en" to 1, "pt" to 3, and "es" or any other language to 2; a French locale, for
     * example, gets 2.
     */
    private int getLanguageId() {
        String languageCode = getResources().getConfiguration().locale.getLanguage();

        switch (languageCode) {
            case "en":
                return 1;
            case "pt":
                return 3;
            case "es":
            default:
                return 2;
        }
    }

    private void loadActivities() {
        LoadActivitiesTask getActivitiesTask = new LoadActivitiesTask();
        getActivitiesTask.execute();
    }

    /**
     * The progress dialog is not cancelable and stays up until one of the chained tasks dismisses
     * it.
     */
    private void startInsertHelp() {
        progressDialog.show();

        InsertHelpTask sendHelpTask = new InsertHelpTask();
        sendHelpTask.execute();
    }

    /**
     * Run after a successful send: it empties the message, moves the spinner back to the blank
     * row, drops the picture and restores the button tint that means no picture is attached.
     */
    private void resetForm() {
        messageInput.setText("");
        activitySpinner.setSelection(0, false);
        imageBytes = null;
        takePictureButton.getBackground().setTint(ContextCompat.getColor(this.getBaseContext(), R.color.hp_blue));
    }

    /**
     * createTempFile needs the app's pictures directory to exist, so captureFromCamera calls this
     * first.
     */
    private void ensurePicturesDir() {
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");

        //if the directory does not exists, create it
        if (!directory.exists())
            directory.mkdirs();
    }

    /**
     * Request code 100 routes the result to the gallery branch of onActivityResult; without the
     * permissions this only asks for them, and the user must tap again.
     */
    private void pickFromGallery() {
        if (hasPermissions()) {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 100);
        }
        else
            requestPermissions();
    }

    private void captureFromCamera() {
        if (hasPermissions()) {
            try {
                ensurePicturesDir();
                Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = timeStamp + "pos_man";

                // createTempFile adds random characters between the timestamp-based prefix and
                // ".png", so repeated captures within the same second still get distinct files.
                tempImageFile = File.createTempFile(imageFileName, ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

                if (tempImageFile != null) {
                    // The authority must match a FileProvider the app declares, otherwise
                    // getUriForFile throws and the error dialog below is shown.
                    Uri imageUri = FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", tempImageFile);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The camera writes the full picture into tempImageFile, and request code 1
                    // routes the result to the camera branch.
                    startActivityForResult(pictureIntent, 1);
                }
            }
            catch (Exception ex) {
                System.out.println(ex.toString());

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(HelpOthersActivity.this);
                alertBuilder.setTitle(R.string.error);
                alertBuilder.setMessage(R.string.msgCantStartCamera);
                alertBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryCapture();
                    }
                });
                alertBuilder.setCancelable(false);
                alertBuilder.create().show();
            }
        }
        else
            requestPermissions();
    }

    /**
     * Called from the Retry button of the camera error dialog; it rechecks the permissions before
     * trying again.
     */
    private void retryCapture() {
        if (hasPermissions()) { captureFromCamera(); }
        else { requestPermissions(); }
    }

    /**
     * Below API 23 permissions are granted at install time, so there is nothing to check.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            //permission is already granted
            return true;
        else
            return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Builds a path under the app's folder in external storage, named from the current
     * millisecond, for example IMG_<millis>.jpg.
     */
    private String createCompressedFilePath() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files/Compressed");

        //if the directory does not exists, create it
        if (!directory.exists())
            directory.mkdirs();

        String imageFileName = "IMG_"+ String.valueOf(System.currentTimeMillis()) +".jpg";

        return directory.getAbsolutePath() + "/" + imageFileName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a cancelled or unrecognised result leaves no picture attached.
        imageBytes = null;
        Bitmap bitmap;

        if (resultCode == RESULT_OK && requestCode == 100) { //get picture from gallery
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);

                // The extension is everything from the last dot, for example
                // "/sdcard/DCIM/a.b.jpg" gives ".jpg"; a ".mp4" pick is ignored.
                String extension = imgDecodableString.substring(imgDecodableString.lastIndexOf("."), imgDecodableString.length());

                if (extension.equals(".mp4")) { //a video was selected
                    return;
                }
                else {
                    imageExtension = imgDecodableString.substring(imgDecodableString.lastIndexOf("."), imgDecodableString.length());
                }

                File imageFile = new File(imgDecodableString);
                Bitmap originalBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                Bitmap rotatedBitmap = rotateByExif(originalBitmap, imageFile.getAbsolutePath());

                // The compressed file, at most 700x700 and already EXIF-rotated, is what gets
                // encoded, not the full-size decode.
                String compressionPath = compressImage(imageFile.getAbsolutePath());
                bitmap = BitmapFactory.decodeFile(compressionPath);
            }
            else {
                return;
            }
        }
        else if (resultCode == RESULT_OK && requestCode == 1) { //capture picture from camera
            String actualPath = tempImageFile.getAbsolutePath();
            String extension = actualPath.substring(actualPath.lastIndexOf("."), actualPath.length());

            imageExtension = extension;

            Bitmap originalBitmap = BitmapFactory.decodeFile(tempImageFile.getAbsolutePath());
            Bitmap rotatedBitmap = rotateByExif(originalBitmap, tempImageFile.getAbsolutePath());

            // If EXIF rotation fails, the unrotated decode is used instead.
            Bitmap compressedBitmap = (rotatedBitmap == null) ? originalBitmap : rotatedBitmap;
            // The camera picture is stretched to exactly 700x700 whatever its aspect ratio; for
            // example, a 4000x3000 photo is squeezed horizontally.
            compressedBitmap = Bitmap.createScaledBitmap(compressedBitmap, 700, 700, true);
            bitmap = compressedBitmap;
        }
        else
            return;

        // The gray tint marks that a picture is attached, and the chooser is closed because its
        // choice has now been handled.
        imageBytes = toJpegBytes(bitmap);
        takePictureButton.getBackground().setTint(Color.GRAY);

        imageDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language is applied before setContentView, so the layout is inflated only
        // after it is set.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.help_other);

        readIntentExtras();

        //setting the notification bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = ((TextView) findViewById(R.id.generic_bar_title));
        titleView.setText(subtitle);

        //Show notifications counter
        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HelpOthersActivity.this, NotificationActivity.class);
                startActivity(myIntent);
            }});
        // The badge is hidden at 0 and otherwise shows the stored count.
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);
        if(notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        }
        else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        View mainLayout = findViewById(R.id.formHelpOthersLayout);
        // Touching the background hides the soft keyboard; returning true consumes the touch.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // If focus is on a editText, hide the keyboard when touched elsewhere
                if(getCurrentFocus()!=null){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
        });

        maxImageHeight = 700f;
        maxImageWidth = 700f;

        messageInput = (EditText)findViewById(R.id.txtHelpOtherActivity);
        activitySpinner = (Spinner)findViewById(R.id.lstHelpOtherActivities);

        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedActivityIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        takePictureButton = (ImageButton)findViewById(R.id.btnHelpOtherTakePicture);

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HelpOthersActivity.this);
                builder.setTitle(R.string.prompt_url_image_post);
                ListView imageTypeListView = new ListView(HelpOthersActivity.this);
                // The chooser lists gallery (0) and camera (1) and, at position 2, removal of the
                // picture; a second array is used once a picture is attached.
                String[] stringArray = (imageBytes == null) ? getResources().getStringArray(R.array.image_type_array) : getResources().getStringArray(R.array.image_type_array1);
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(HelpOthersActivity.this,
                        android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
                imageTypeListView.setAdapter(modeAdapter);
                imageTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, final int strPosition, long id) {
                        if (strPosition == 0) {
                            pickFromGallery();
                        } else if (strPosition == 1) {
                            captureFromCamera();
                        } else if (strPosition == 2) {
                            imageBytes = null;
                            takePictureButton.getBackground().setTint(ContextCompat.getColor(HelpOthersActivity.this.getBaseContext(), R.color.hp_blue));
                        }
                    }
                });
                builder.setView(imageTypeListView);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Kept so onActivityResult can close the chooser after a picture has been
                // processed.
                imageDialog = builder.show();
            }
        });

        Button sendButton = (Button)findViewById(R.id.btnHelpOtherSend);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHelp();
            }
        });

        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // 0 when no user id has been stored; it is sent as the user id of the help request.
        userId = userPreferences.getInt("userId", 0);

        // Started before the progress dialog is built; the task touches the dialog only in
        // onPostExecute, which runs on the main thread after onCreate has returned.
        loadActivities();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageHelp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        Drawable mDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(mDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
