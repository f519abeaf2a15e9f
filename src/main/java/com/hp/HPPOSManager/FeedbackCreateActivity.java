/*
 * Lets a user compose a feedback entry from a title, an activity picked from a list loaded from a
 * web service, comments and an optional photo, and sends it through SOAP requests. onCreate fills
 * the spinner with LoadActivitiesTask. A gallery pick or camera shot is downscaled and
 * JPEG-encoded into imageBytes. save() snapshots the form and starts UploadImageTask, which stores
 * the returned URL in imageUrl; InsertFeedbackTask waits for that upload before sending the
 * feedback with the URL wrapped in an img tag. On success the screen records a completion row in a
 * local SQLite table, returns RESULT_OK, finishes and fires a status update, while network
 * failures show retry dialogs only when this screen is on top.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FeedbackCreateActivity extends AppCompatActivity {
    /**
     * Passed as one batch by requestPermissions; hasCameraPermissions checks the same three, so
     * checkPermissionsAndCapture asks again if any one of them is missing.
     */
    private static String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ImageButton takePictureButton;
    EditText titleInput;
    Spinner activitySpinner;
    EditText commentsInput;
    /**
     * Holds the image-source dialog opened from the picture button so onActivityResult can dismiss
     * it once a picture has been attached.
     */
    AlertDialog imageDialog;

    /**
     * InsertFeedbackTask polls this task's status to wait for the upload that save() started.
     */
    UploadImageTask uploadTask;
    private ProgressDialog progressDialog;

    /**
     * These four values are snapshots taken by save() and read later by
     * InsertFeedbackTask.onPreExecute, so edits made after tapping save are not sent.
     */
    String date;
    String title;
    int activityId;
    String comments;

    /**
     * Null means no image is attached. Only onActivityResult fills it; clearForm, the remove
     * option in the image dialog, and any cancelled or unknown result clear it.
     */
    byte[] imageBytes;
    /**
     * Empty until UploadImageTask.handleResult stores the server's reply; InsertFeedbackTask reads
     * an empty value after an upload as a failed upload.
     */
    String imageUrl;
    private String activityType;
    /**
     * Index-aligned with the spinner's adapter: entry 0 is a blank placeholder in both, so
     * selectedActivityPosition indexes this list directly. It stays null when the load fails or
     * returns no rows.
     */
    ArrayList<NamedId> activities;
    ArrayAdapter<String> activityAdapter;
    String appointmentId;
    int selectedActivityPosition;

    /**
     * Both are set to 1280 in onCreate and bound the size that compressImage produces for gallery
     * images.
     */
    private float maxWidth, maxHeight;

    /**
     * Static, so it is shared by every instance of the screen and refers to the badge view of the
     * most recently created one.
     */
    public static TextView notificationBadge;

    /**
     * posCode comes from the launching intent, and userId comes from preferences, where it
     * defaults to 0.
     */
    String posCode;
    int userId;

    //region Task methods
    private void save() {
        // Reset before anything else, so a feedback without a picture sends an empty imgPath and a
        // retry never reuses a URL from an earlier attempt.
        imageUrl = "";

        // The upload runs alongside the insert task rather than before it; InsertFeedbackTask
        // blocks its background thread until this task is FINISHED.
        if (imageBytes != null) {
            uploadTask = new UploadImageTask();
            uploadTask.execute();
        }

        java.util.Date dateValue = Calendar.getInstance().getTime();
        SimpleDateFormat requestDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Replacing the space gives a value of the form yyyy-MM-ddTHH:mm:ss in device local time,
        // with no zone offset.
        date = requestDateFormat.format(dateValue).replace(" ", "T");
        title = titleInput.getText().toString();
        comments = commentsInput.getText().toString();
        // A null list means the activities never loaded; activityId is then 0 and the check below
        // refuses to send.
        activityId = (activities == null) ? 0 : activities.get(selectedActivityPosition).getId();

        // Whitespace-only text counts as empty. In that case only the help dialog appears, so no
        // progress dialog is shown and no insert starts.
        if (title.trim().isEmpty() || comments.trim().isEmpty() || activityId == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.help_message_no_send);
            alertDialog.setPositiveButton(R.string.accept, null);
            alertDialog.create().show();
        } else {
            startInsertFeedback();
        }
    }

    private void clearForm() {
        titleInput.setText(""); // Clear Subject
        commentsInput.setText(""); // Clear Comments
        imageBytes = null; // Clear image
        imageUrl = ""; // Clear image url
        // Position 0 is the blank placeholder; passing false skips the selection animation.
        activitySpinner.setSelection(0, false); // Reset Spinner
    }

    private void startInsertFeedback() {
        // Shown here on the main thread. It is dismissed by InsertFeedbackTask.handleResult on
        // success, or by showConnectionError when the upload or the insert fails.
        progressDialog.show();
        new InsertFeedbackTask().execute();
    }

    private void saveCompletedActivity(){
        try {
            // refreshDatabase runs before the database is opened. Any exception in this method is
            // printed and swallowed, so a failed local write does not stop the screen from
            // finishing.
            DatabaseHelper helper = new DatabaseHelper(getBaseContext());
            helper.refreshDatabase();
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.openDatabase();
            // The local row uses separate dd-MM-yyyy and HH:mm:ss strings, not the T-joined
            // timestamp that is sent to the server.
            String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            String hour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
            String query;
            String[] params;

            // hasCompletedActivity decides whether an existing row is updated or a new five-column
            // row is inserted.
            if(hasCompletedActivity(db)){
                query = "UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?";
                params = new String[] {date, hour, String.valueOf(activityId), String.valueOf(12), posCode};
            }else {
                query = "INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)";
                params = new String[] {String.valueOf(12), String.valueOf(activityId), date, hour, posCode};
            }

            db.execSQL(query, params);
            helper.close();
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Gets a decode subsampling factor from the bounds-only pass. It starts from the smaller
     * rounded side ratio, then raises the factor until the sampled pixel count fits within twice
     * the requested area.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Example: a 4000x3000 source with a 1280x960 request gives round(3.125)=3 for both
            // ratios, so the factor starts at 3.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            sampleSize = Math.min(heightRatio, widthRatio);
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Continuing the example: 12,000,000/9 is about 1,333,333 pixels, which is under the cap
        // of 1280*960*2 = 2,457,600, so 3 is returned unchanged.
        while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
            sampleSize++;
        }

        return sampleSize;
    }

    /**
     * Returns a copy of the bitmap turned by the EXIF orientation, or null if reading EXIF or
     * building the copy throws; onActivityResult keeps the unrotated bitmap in that case.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, String imgPath) {
        Bitmap rotatedBitmap = null;

        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Orientations other than the three rotations, such as NORMAL or mirrored values, map
            // to 0 degrees, which gives an unrotated copy.
            int rotationAngle = exifOrientationToDegrees(orientation);
            Matrix matrix = new Matrix();
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                matrix.preRotate(rotationAngle);
            }

            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return rotatedBitmap;
    }

    /**
     * Produces a size-limited JPEG copy of the image at imgPath. It reads the bounds, fits the
     * size inside maxWidth by maxHeight keeping the aspect ratio, decodes subsampled, scales onto
     * an exact-size canvas, applies the EXIF rotation, writes at quality 80 and returns the new
     * file's path.
     */
    private String compressImage(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns no bitmap, so bitmap holds
        // nothing until the second decode below.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Example: a 4000 wide by 3000 high photo has imgRatio 1.333, which is above maxRatio 1,
        // so the second branch gives scale 1280/4000=0.32 and a 1280x960 target.
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxHeight / maxWidth;

        // Images no larger than 1280 on either side keep their own size and are only re-encoded.
        if (actualHeight > maxWidth || actualWidth > maxHeight) {
            // A portrait 3000x4000 photo has imgRatio 0.75, so this branch scales by
            // 1280/4000=0.32 to give a 960x1280 target.
            if (imgRatio < maxRatio) {
                imgRatio = maxWidth / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxWidth;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxHeight / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxHeight;
            } else {
                actualHeight = (int) maxWidth;
                actualWidth = (int) maxHeight;

            }
        }
        // The factor is computed from the target size, so the decode lands close to it, and the
        // canvas below scales the rest of the way to an exact size.
        options.inSampleSize = calculateSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            // RGB_565 uses two bytes per pixel and has no alpha, so a 1280x960 target takes
            // 2,457,600 bytes.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the decoded bitmap's size, so these
        // ratios map that size onto the target; for example, a 2000x1500 decode gives 0.64 on both
        // axes for a 1280x960 canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        // The bitmap is drawn centred on the canvas midpoint, and scaling about that same midpoint
        // stretches it to cover exactly actualWidth by actualHeight.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            // Once drawn, the full decode is recycled, so only the scaled copy continues to hold
            // memory.
            bitmap.recycle();
        }

        // The EXIF orientation says whether to rotate 90, 180 or 270 degrees. The rotation is
        // applied after scaling, so only the small bitmap is copied. For 90 and 270, width and height
        // swap in the result.
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotationMatrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationMatrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationMatrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationMatrix.postRotate(270.0f);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each call gets a new file in the Compressed directory. The path is returned even when
        // opening the stream fails.
        String filePath = createCompressedImagePath();
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(filePath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * COUNT returns a single row, so the loop reads one value. Any query error makes this return
     * false, which sends saveCompletedActivity down the INSERT branch.
     */
    private boolean hasCompletedActivity(SQLiteDatabase db) {
        int count = 0;
        try {
            String query = "SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?";
            Cursor cursor = db.rawQuery(query, new String[] {posCode, String.valueOf(12)});

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return count > 0;
    }

    /**
     * Re-encodes at quality 100 and then recycles the input bitmap, so callers must not draw or
     * reuse that bitmap afterwards.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bitmap.recycle();
        return baos.toByteArray();
    }
    //endregion

    private static int exifOrientationToDegrees(int exifOrientation) {
        // Values other than the three rotations, including NORMAL, UNDEFINED and the mirrored
        // orientations, give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }

        return 0;
    }

    //region Helper methods
    private void readIntentExtras() {
        // posCode feeds the local SQL and the feedback request, and appointmentId feeds
        // UpdateStatusTask; a missing extra leaves the field null.
        posCode = getIntent().getStringExtra("posCode");
        appointmentId = getIntent().getStringExtra("AppointmentID");
    }

    private void ensurePicturesDir() {
        // This is the app-specific pictures directory where takePicture creates its temp file, so
        // it must exist before createTempFile runs.
        File picturesDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
    }
    //endregion

    //region File management
    File imageFile;

    private void pickImageFromGallery() {
        // Request code 100 routes the picked image to the gallery branch of onActivityResult.
        Intent pickPicture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPicture, 100);
    }

    private void takePicture() {
        try {
            ensurePicturesDir();
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = timeStamp + "pos_man";

            // createTempFile adds generated characters between the prefix and ".jpg", so two
            // captures in the same second still get distinct files.
            imageFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if (imageFile != null) {
                // The authority string has to match the FileProvider the app declares; if it does
                // not, getUriForFile throws and the catch below shows the retry dialog.
                Uri imageUri = FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", imageFile);

                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 1 selects the camera branch, which reads the full image the camera
                // wrote to imageFile through EXTRA_OUTPUT.
                startActivityForResult(takePicture, 1);
            }
        } catch (Exception e) {
            System.out.println(e.toString());

            // Retry goes through checkPermissionsAndCapture, so a failure caused by missing
            // permissions leads to the permission prompt instead of the same error.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.error);
            dialog.setMessage(R.string.msgCantStartCamera);
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermissionsAndCapture();
                }
            });

            dialog.setCancelable(false);
            dialog.create().show();
        }
    }
    //endregion

    //region Auxiliar methods
    private void checkPermissionsAndCapture() {
        if (hasCameraPermissions()) {
            takePicture();
        } else {
            requestPermissions();
        }
    }

    private boolean hasCameraPermissions() {
        // Below API 23 permissions are granted at install time, so the runtime check applies only
        // from Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camera = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            int write = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

            return camera == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    private void requestPermissions() {
        // The prompt is asynchronous; this call returns before the user answers.
        ActivityCompat.requestPermissions(this, cameraPermissions, 1);
    }
    //endregion

    private String createCompressedImagePath(){
        // The directory sits under the external storage root at
        // Android/data/<package>/Files/Compressed and is created on first use.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files/Compressed");

        if (!file.exists()) {
            file.mkdirs();
        }

        // The name is IMG_ followed by the current time in milliseconds and ".jpg".
        String uniqueSuffix = System.currentTimeMillis() + ".jpg";
        String fileName = "IMG_" + uniqueSuffix;
        return (file.getAbsolutePath() + "/" + fileName);
    }

    //region Soap methods
    private class InsertFeedbackTask extends AsyncTask<Void, Void, Void>{
        SoapRequest request;
        /**
         * success starts as the network check and becomes false if the call throws; uploadFailed
         * marks an attached image that got no URL.
         */
        boolean success;
        boolean uploadFailed;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            // The connectivity check runs on the main thread before the request; when offline, the
            // background call still runs, but handleResult treats the attempt as a failure.
            success = networkChecker.isOnline();

            // The property values are the snapshots save() stored just before execute.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_FEEDBACK.toString(), SoapActionName.WEB_SERVICE_INSERT_FEEDBACK.toString());
            request.addProperty("idUser ", userId);
            request.addProperty("date ", date);
            request.addProperty("posCode ", posCode);
            request.addProperty("title ", title);
            request.addProperty("idActivity ", activityId);
            request.addProperty("comments ", comments);
        }

        protected Void doRequest(Void... params){
            try{
                if(imageBytes != null) {
                    //Wait until image upload has finished
                    if(uploadTask.getStatus() != Status.FINISHED){
                        while (uploadTask.getStatus() != Status.FINISHED) {}
                    }

                    // The upload task has already shown its retry dialog, so nothing is sent.
                    if (imageUrl.isEmpty()) {
                        uploadFailed = true;
                        return null;
                    }

                    // Example: an imageUrl of X is sent as <img src="X"></img>, so the server
                    // receives markup rather than a bare URL.
                    imageUrl = "<img src=\"" + imageUrl + "\"></img>";
                }

                // Without an image, imgPath carries the empty string that save() set.
                request.addProperty("imgPath ", imageUrl);
                request.callPrimitive();
            } catch (Exception ex){
                System.out.println(ex.toString());
                // A thrown call turns into the connection-error dialog in handleResult.
                success = false;
            }

            return null;
        }

        /**
         * Order on success: dismiss the progress dialog, clear the form, report the result,
         * record the completion locally, close the screen, then send the status update.
         */
        protected void handleResult(Void aVoid){
            super.onPostExecute(aVoid);

            SoapPrimitive result = request.getPrimitiveResponse();
            // On a failed upload, UploadImageTask already called showConnectionError, which
            // dismissed the progress dialog, so nothing more is shown here.
            if (uploadFailed) {
                return;
            }
            if (!success) {
                showConnectionError();
                return;
            }
            progressDialog.dismiss();
            clearForm();
            // setResult has to come before finish for the launching activity to receive RESULT_OK.
            setResult(RESULT_OK);
            saveCompletedActivity();
            finish();
            // Started after finish; the task touches no views, so it does not depend on the screen
            // staying open.
            new UpdateStatusTask().execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doRequest(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }
    }

    private void uploadImage() {
        new UploadImageTask().execute();
    }

    /**
     * The retry button sends the feedback again, uploading any attached image first. The dialog is shown only while this
     * screen is the top activity.
     */
    private void showConnectionError(){
        // Both failure paths, the upload and the insert, reach here, so this is where their
        // progress dialog is closed.
        progressDialog.dismiss();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.msgVerifyConn);
        alertDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
        alertDialog.setCancelable(false);

        AlertDialog alert = alertDialog.create();

        if(isActivityOnTop()){
            alert.show();
        }
    }

    private class UploadImageTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The request is built at execute time, so it carries the imageBytes that were
            // attached when save() ran.
            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            success = networkChecker.isOnline();

            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String hour = df.format(new Date());
            String midlepath = "/Images";

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString(), SoapActionName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString());
            request.addProperty("imageBytes", imageBytes);
            request.addProperty("midlepath", midlepath);
            // activityType is set to "Feedback" in onCreate.
            request.addProperty("activity", activityType);
            request.addProperty("hour", hour);
        }

        protected Void doRequest(Void... params) {
            try {
                // Exceptions are only printed here; handleResult judges the outcome from the
                // connectivity flag and the response.
                request.callBinary();
            } catch (Exception exx) {
                System.out.println(exx.toString());
                System.out.println(exx.getMessage());
            }

            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapPrimitive result = request.getBinaryResponse();

            // All three conditions must hold for imageUrl to be set; otherwise it stays empty,
            // which the insert task reads as a failed upload.
            if (success && result != null && !result.toString().isEmpty()) {
                imageUrl = result.toString();
            } else {
                showConnectionError();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doRequest(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }
    }

    private void loadHelpActivities() {
        // Also used as the retry action of the load-failure dialog, which rebuilds the list from
        // scratch.
        new LoadActivitiesTask().execute();
    }

    private boolean isActivityOnTop() {
        // Reads the top activity of the front task and strips the app's package prefix from its
        // class name, so <package>.FeedbackCreateActivity becomes FeedbackCreateActivity, which
        // can match getLocalClassName.
        ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String className = am.getRunningTasks(1).get(0).topActivity.getClassName();
        String currentActivity = getLocalClassName();

        if (className.replace("com.hp.HPPOSManager.", "").equals(currentActivity)) {
            return true;
        }

        return false;
    }

    private class LoadActivitiesTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_HELP_ACTIVITIES.toString(), SoapActionName.WEB_SERVICE_GET_HELP_ACTIVITIES.toString());
            // The language id comes from getLanguageId, which maps the saved language code.
            request.addProperty("idLanguage", getLanguageId());
        }

        protected Void doRequest(Void... params) {
            try {
                request.call();
            }
            catch (Exception e) {
                System.out.println(e.toString());
                success = false;
            }

            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject result = request.getResponse();

            if (!success) {
                // progressDialog is assigned in onCreate after this task is started; onPostExecute
                // runs later on the main thread, so the field is set by the time this line runs.
                progressDialog.dismiss();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FeedbackCreateActivity.this);
                alertDialog.setMessage(R.string.msgVerifyConn);
                alertDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadHelpActivities();
                    }
                });

                alertDialog.setCancelable(false);

                AlertDialog alert = alertDialog.create();

                if (isActivityOnTop()) {
                    alert.show();
                }

                return;
            }

            // An empty reply leaves activities null and the spinner without an adapter, so save()
            // refuses to send.
            if (result.getPropertyCount() > 0) {
                activities = new ArrayList<>();
                ArrayList<String> activityNames = new ArrayList<>();
                // The placeholder at index 0 keeps activities and activityNames in step with the
                // spinner positions.
                activities.add(new NamedId());
                activityNames.add("");
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    try {
                        SoapObject activity = (SoapObject) result.getProperty(i);
                        NamedId activityItem = new NamedId();
                        activityItem.setId(Integer.parseInt(activity.getPrimitivePropertyAsString("ID_ACTIVITY")));
                        activityItem.setName(activity.getPrimitivePropertyAsString("ACTIVITY"));
                        activities.add(activityItem);
                        activityNames.add(activity.getPrimitivePropertyAsString("ACTIVITY"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }
                }

                activityAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, activityNames);
                activityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter replaces any previous one, so a retried load rebuilds the spinner
                // rather than appending to it.
                activitySpinner.setAdapter(activityAdapter);
            }

            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doRequest(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }
    }

    /**
     * Runs after the screen has finished. It shows nothing, and any failure is only printed.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, Void>{
        SoapRequest request;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            request.addProperty("id_appointment","2");
            request.addProperty("id_activity",appointmentId);
            request.addProperty("status", "Completed");
        }

        protected Void doRequest(Void... params){
            try {
                request.callPrimitive();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        protected void handleResult(Void aVoid){
            super.onPostExecute(aVoid);

            SoapPrimitive result = request.getPrimitiveResponse();
            if (result != null) {
                int resultCode = Integer.parseInt(result.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doRequest(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }
    }

    private int getLanguageId() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE);
        // An empty or unrecognised code falls through to the default 2, the same id as "es"; for
        // example, "pt" gives 3.
        String language = sharedPreferences.getString("language", "");
        int languageId = 2;

        switch (language) {
            case "en":
                languageId = 1;
                break;
            case "es":
                languageId = 2;
                break;
            case "pt":
                languageId = 3;
                break;
        }

        return languageId;
    }
    //endregion

    //region App lifecycle methods

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a cancelled or unknown result also drops any earlier image, and the
        // else branch restores the button colour for the no-image state.
        imageBytes = null;

        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            Uri uri = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the MediaStore DATA column,
            // because compressImage and ExifInterface work on file paths.
            Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
            cursor.moveToFirst();
            String imageFilePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
            cursor.close();
            File image = new File(imageFilePath);

            // The image is compressed into a new file and then decoded back, so imageBytes holds a
            // bitmap that fits within 1280 pixels.
            String compressedImgPath = compressImage(image.getAbsolutePath());
            Bitmap compressedImage = BitmapFactory.decodeFile(compressedImgPath);

            imageBytes = bitmapToBytes(compressedImage);
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            // imageFile is the temp file takePicture created, which the camera filled.
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            Bitmap rotatedBitmap = rotateBitmap(bitmap, imageFile.getAbsolutePath());

            if (rotatedBitmap != null) {
                bitmap = rotatedBitmap;
            }

            // The camera image ends up exactly 500 by 500 pixels, whatever its aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);

            imageBytes = bitmapToBytes(bitmap);
        } else {
            takePictureButton.getBackground().setTint(getResources().getColor(R.color.hp_blue));
            return;
        }

        // A grey button marks an attached image, and the image-source dialog is closed.
        takePictureButton.getBackground().setTint(Color.GRAY);
        imageDialog.dismiss();
    }
    //endregion

    //region Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the saved language is
        // applied.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.feedback_create);

        //region Toolbar Definition

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtTitleBar = findViewById(R.id.generic_bar_title);
        txtTitleBar.setText(getResources().getString(R.string.feedback_menu));

        ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FeedbackCreateActivity.this, NotificationActivity.class);
                startActivity(i);
            }
        });

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int counter = preferences.getInt("notificationCounter", 0);

        notificationBadge = findViewById(R.id.generic_notification_counter_badge);

        // A zero counter hides the badge rather than showing 0.
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //endregion

        readIntentExtras(); //Load extras that came from the activity that started

        // Touching the form background hides the keyboard; the touch is consumed whether or not a
        // view has focus.
        findViewById(R.id.formCreateFeedbackLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getCurrentFocus() == null) return true;

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                return true;
            }
        });

        titleInput = (EditText)findViewById(R.id.txtTitleCreateFeedback);

        activitySpinner = (Spinner) findViewById(R.id.listActivitiesCreateFeedback);
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // save() reads this position to index the activities list.
                selectedActivityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        commentsInput = (EditText) findViewById(R.id.txtCommentariesCreateFeedback);

        takePictureButton = (ImageButton) findViewById(R.id.btnTakePictureCreateFeedback);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //region Options defined
                AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackCreateActivity.this);
                alert.setTitle(R.string.prompt_url_image_post);
                final ListView modeList = new ListView(getBaseContext());
                // The option list depends on whether an image is already attached, because
                // image_type_array1 is used only when imageBytes holds data.
                String[] stringArray = (imageBytes == null) ? getResources().getStringArray(R.array.image_type_array) : getResources().getStringArray(R.array.image_type_array1);
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(FeedbackCreateActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
                modeList.setAdapter(modeAdapter);

                modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        // Position 0 opens the gallery, position 1 opens the camera, and position
                        // 2 drops the attached image and restores the no-image colour.
                        if (i == 0) {
                            pickImageFromGallery();
                        } else if (i == 1) {
                            takePicture();
                        } else if (i == 2) {
                            imageBytes = null;
                            takePictureButton.getBackground().setTint(getResources().getColor(R.color.hp_blue));
                        }
                    }
                });

                alert.setView(modeList);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Stored so that onActivityResult can dismiss the dialog after a picture arrives.
                imageDialog = alert.show();
                //endregion
            }
        });

        Button saveButton = (Button) findViewById(R.id.btnSaveFeedback);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // userId defaults to 0 when no user is stored and is sent as the feedback author.
        userId = userPreferences.getInt("userId", 0);

        // The load's result arrives after onCreate returns, by which time progressDialog below has
        // been built.
        loadHelpActivities();

        //region Image management
        activityType = "Feedback";

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageSavingFeedback));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // mutate() lets the blue tint change only this copy of the spinner drawable and not others
        // that share the same state.
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        // These limits are read only by compressImage, which scales gallery images down to fit
        // within 1280 by 1280.
        maxWidth = 1280.0f;
        maxHeight = 1280.0f;
        //endregion

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion
}
