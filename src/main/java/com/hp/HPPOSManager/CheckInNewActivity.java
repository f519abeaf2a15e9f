/*
 * Lets a user record a check-in or check-out at a point of sale. It shows the store and a circle
 * of maxDistanceMeters around it on a map, tracks the device's location, requires a camera photo,
 * and sends the record to a SOAP service. onCreate reads the intent extras and builds the comment
 * spinner, and onMapReady draws the store and starts location updates. Two listeners, the map's
 * my-location listener and a LocationManager listener, write the shared static currentLocation and
 * retint the save button. saveCheckIn checks location services, a mock provider, the photo and the
 * distance, in that order, before CheckInUploadTask uploads, and the server's numeric reply
 * decides whether the screen navigates, finishes or offers a retry.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * The activity is its own click listener for the photo and save buttons, its own permission-result
 * handler and the map's ready callback. The my-location click callback is empty, and the button
 * callback returns false, so the map keeps its default handling of that button.
 */
public class CheckInNewActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback,
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {

    /**
     * CAMERA is the request code both for the storage and camera permission request and for the
     * camera intent. The literal 1 passed with the READ_PHONE_STATE requests equals it, so those
     * permission results also arrive in the CAMERA case of onRequestPermissionsResult.
     */
    private static final int CAMERA = 1;
    /**
     * Request code for the ACCESS_FINE_LOCATION permission request; its result restarts location
     * updates in onRequestPermissionsResult.
     */
    private static final int LOCATION = 0;

    // Activity ids handled by this screen
    private static final int CHECKIN_ACTIVITY_ID = 1;
    private static final int CHECKOUT_ACTIVITY_ID = 5;

    /**
     * Created by launchCamera before the camera intent starts, and read by onActivityResult once
     * the camera app has written the picture into it.
     */
    File photoFile = null;

    TextView storeNameView;

    /**
     * This one radius gates the save button and the upload in saveCheckIn, sizes the circle drawn
     * on the map, and seeds the fallback value returned by distanceToStore.
     */
    int maxDistanceMeters = 700;
    LatLng storeLatLng;
    /**
     * Stamped by CheckInUploadTask.onPreExecute and then read by getCheckStatus, so it holds the
     * moment the upload was prepared rather than the moment of the last location fix.
     */
    Date checkTime;

    String appVersionName;
    String osVersion;
    String deviceImei;
    int appVersionCode;

    Button saveButton;

    ImageButton photoButton;
    int countryId;
    int userId;
    String pointOfSale;
    String posCode;
    /**
     * Boxed Doubles that are unboxed when distances are computed; readIntentExtras fills them with
     * 0 when the extras are absent.
     */
    Double storeLatitude;
    Double storeLongitude;
    int appointmentId;
    int subretailId;
    int appointmentActivityId;
    int activityId;
    String activityName;
    /**
     * Static and public, so it is shared across instances and written by both the map listener
     * (onLocationUpdated) and the LocationManager listener; it stays null until the first fix
     * arrives.
     */
    public static Location currentLocation;
    Spinner commentSpinner;
    private FloatingActionButton botButton;

    /**
     * The order matters: onRequestPermissionsResult expects exactly three results for the CAMERA
     * request code and launches the camera only when all three are granted.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    PackageInfo packageInfo;
    ProgressDialog uploadDialog;
    ProgressDialog loadingDialog;
    LocationManager locationManager;
    LocationListener locationListener;
    GoogleMap map;
    com.google.android.gms.location.LocationCallback fusedCallback;
    /**
     * False until the first map fix moves the camera. onResume resets it so that the next fix
     * re-centres the map and dismisses the loading dialog again.
     */
    boolean cameraCentered;

    AlertDialog alertDialog;
    AlertDialog.Builder alertBuilder;
    /**
     * Compressed JPEG bytes of the captured photo. A null value blocks saveCheckIn with the
     * need-photo dialog, and a non-null value is sent as imageBytes in the upload.
     */
    byte[] photoBytes;

    /**
     * Creates the app-specific Pictures directory so File.createTempFile in launchCamera has a
     * folder to write into; mkdirs runs only when the folder does not exist yet.
     */
    private void ensurePicturesDir() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"");

        if(!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Opens the camera only when camera and storage permissions are held. Otherwise it requests
     * them, and the camera then opens from onRequestPermissionsResult once all three are granted.
     */
    private void startCameraCapture() {
        if(this.hasCameraPermissions()) {
            this.launchCamera();
        }
        else {
            this.requestStoragePermissions();
        }
    }

    /**
     * The checks run in a fixed order: location services, mock provider, photo, distance, and only
     * then the upload. Because the mock check comes before the photo check, a faked location is
     * reported even when no photo has been taken yet. Any exception thrown along the way is sent
     * to the audit log through logException instead of reaching the user.
     */
    private void saveCheckIn() {
        try {
            if (!this.isLocationEnabled()) {
                this.showLocationSettingsDialog();
            }
            else if (currentLocation.isFromMockProvider()) {
                // Sends the fake-GPS audit entry before the blocking dialog appears, and the
                // dialog's accept button leaves the screen through onBackPressed.
                reportFakeGps();

                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
                builder.setMessage(R.string.msgFakeGPS);
                builder.setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onBackPressed();
                            }
                        });
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                // The upload dialog is dismissed here because this branch ends the save attempt.
                uploadDialog.dismiss();

                // Each dialog is shown only while this activity is the top task activity, so a
                // result arriving after the user has moved to another screen raises no dialog.
                if(isActivityOnTop()) {
                    dialog.show();
                }
            } else if (photoBytes == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
                builder.setMessage(R.string.msgNeedPhoto);
                builder.setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startCameraCapture();
                            }
                        });
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                if(isActivityOnTop()) {
                    dialog.show();
                }
            } else if (this.distanceToStore() > maxDistanceMeters) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
                builder.setMessage(R.string.msgTooFarFromPOS);
                builder.setPositiveButton(R.string.accept, null);
                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                if(isActivityOnTop()) {
                    dialog.show();
                }
            } else {
                this.startCheckInUpload();
            }
        }
        catch(Exception error) {
            this.logException(error);
        }
    }

    /**
     * Returns the straight-line distance in metres from currentLocation to the store. The array is
     * seeded with maxDistanceMeters + 1 (701), so with no fix yet the store counts as out of range
     * and every distance gate stays closed. Location.distanceBetween overwrites results[0] with
     * the computed distance.
     */
    private double distanceToStore() {
        float[] results = { maxDistanceMeters + 1};

        if(currentLocation != null) {
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    storeLatitude, storeLongitude, results);
        }

        return results[0];
    }

    /**
     * Tints the spinner of the upload dialog with the app's blue and shows it before the task
     * starts. The dialog stays up until CheckInUploadTask's result handling or one of the error
     * dialogs dismisses it.
     */
    private void startCheckInUpload() {
        ProgressBar progressBar = new ProgressBar(getBaseContext());
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.hp_blue),
                PorterDuff.Mode.SRC_IN);
        uploadDialog.setIndeterminateDrawable(drawable);
        uploadDialog.show();

        new CheckInUploadTask().execute();
    }

    /**
     * logDeviceInfo must run first because FakeGpsLogTask.onPreExecute reads appVersionName,
     * osVersion and appVersionCode, which logDeviceInfo fills in.
     */
    private void reportFakeGps() {
        logDeviceInfo(this);
        FakeGpsLogTask task = new FakeGpsLogTask();
        task.execute();
    }

    /**
     * Compares the class name of the top activity in the running task, with the package prefix
     * removed, to this activity's local class name. Example:
     * "com.hp.HPPOSManager.CheckInNewActivity" becomes "CheckInNewActivity", which matches, so the
     * method returns true.
     */
    private boolean isActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String currentActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();

        String localClassName = getLocalClassName();
        return currentActivity.replace("com.hp.HPPOSManager.", "").equals(localClassName);
    }


    /**
     * Reports use of a mock location provider to the audit-log service. The request is built on
     * the main thread, sent in the background, and the outcome is shown on the main thread.
     */
    private class FakeGpsLogTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the local time at the moment of sending. Replacing the space with "T" gives the
            // date-T-time form sent as the date property.
            String currentDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance()
                    .getTime());

            // The connectivity result is captured before sending, and a false value later forces
            // the retry dialog even when the call itself succeeded.
            connected = (new NetworkChecker(getBaseContext())).hasInternetAccess();

            request = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_AUDIT_LOG_FAKE.toString(), SoapActionName.WEB_SERVICES_INSERT_AUDIT_LOG_FAKE.toString());

            request.addProperty("entity", "T_CHECK");
            request.addProperty("date", currentDate.replace(" ", "T"));
            // The user id comes from shared preferences rather than the userId field, defaulting
            // to 0 when it was never stored.
            int userId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);
            request.addProperty("idIser", userId);
            request.addProperty("description", "Fake GPS Activated");
            request.addProperty("imei", getDeviceImei(CheckInNewActivity.this));
            request.addProperty("appVersion", appVersionName);
            request.addProperty("androidVersion", osVersion);
            request.addProperty("apiVersion", appVersionCode);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
                success = true;
            } catch (Exception error) {
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Any failure, whether no connection, a null response or an exception in
            // doInBackground, offers a retry that calls reportFakeGps again, which builds and runs
            // a fresh task. On that path the loading dialog is still dismissed further down.
            SoapPrimitive response = request.getPrimitiveResponse();

            if(!connected || response == null || !success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                reportFakeGps();
                            }
                        });
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                if(isActivityOnTop()) {
                    dialog.show();
                }
            }
            else if(response.toString() == "") {
                return;
            }

            loadingDialog.dismiss();
        }

    }

    /**
     * Shown when the upload service returns 2. Retry repeats the whole upload with the same photo
     * and comment, and Cancel only closes the dialog, leaving the user on this screen.
     */
    private void showSaveErrorDialog() {
        uploadDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyImageSavingProcess);
        builder.setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCheckInUpload();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        if(isActivityOnTop()) {
            dialog.show();
        }
    }

    /**
     * Shown when connectivity was missing before the upload. Retry re-runs startCheckInUpload, and
     * the dialog cannot be cancelled, so the user must retry.
     */
    private void showConnectionErrorDialog() {
        uploadDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyConn);
        builder.setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCheckInUpload();
                    }
                });
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        if(isActivityOnTop()) {
            dialog.show();
        }

    }

    /**
     * Shown for a null or empty response or any status other than 1 or 2. Like the other error
     * dialogs, it first removes the upload progress dialog.
     */
    private void showDataServerErrorDialog() {
        uploadDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyDataServer);
        builder.setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCheckInUpload();
                    }
                });
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        if(isActivityOnTop()) {
            dialog.show();
        }
    }

    /**
     * Text sent as the activity property of the upload: 1 gives "CheckIn", 5 gives "CheckOut", and
     * any other id gives an empty string.
     */
    private String getCheckTypeName() {
        switch(this.activityId) {
            case CHECKIN_ACTIVITY_ID:
                return "CheckIn";

            case CHECKOUT_ACTIVITY_ID:
                return "CheckOut";
        }

        return "";
    }

    /**
     * Maps activityId to the check type used by the server and by the navigation choices: 1
     * becomes 1 (check-in), 5 becomes 2 (check-out), and any other id falls back to 1.
     */
    private int getCheckType() {
        switch(this.activityId) {
            case CHECKIN_ACTIVITY_ID:
                return 1;

            case CHECKOUT_ACTIVITY_ID:
                return 2;
        }

        return 1;
    }

    /**
     * Uploads the completed check with the photo, coordinates, comment and timing status. A null
     * currentLocation or photo here would fail, which is why it is only started after
     * saveCheckIn's checks have passed.
     */
    private class CheckInUploadTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean connected;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            connected = (new NetworkChecker(getBaseContext())).hasInternetAccess();

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            // checkTime must be set before the request is built, because getCheckStatus, called a
            // few lines below, formats it to decide whether the check is on time.
            CheckInNewActivity.this.checkTime = new Date();
            String hour = timeFormat.format(CheckInNewActivity.this.checkTime.getTime());

            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_COMPLETED_CHECK.toString(), SoapActionName.WEB_SERVICE_REGISTER_COMPLETED_CHECK.toString());
            request.addProperty("idUser", userId);
            request.addProperty("idAppointment", appointmentId);
            request.addProperty("idAppointmentActivity", appointmentActivityId);
            // currentLocation is non-null here because saveCheckIn has already called
            // isFromMockProvider on it before starting the upload.
            request.addProperty("longitudeCheck", currentLocation.getLongitude());
            request.addProperty("latitudeCheck", currentLocation.getLatitude());
            request.addProperty("idCheckType", getCheckType());
            request.addProperty("idCheckStatus", getCheckStatus());
            request.addProperty("typeVisit", "DAILY");
            request.addProperty("comments", "N/A");
            // Sends the store's coordinates, not the device's, as longitude then latitude joined
            // by a comma.
            request.addProperty("locPhoto", CheckInNewActivity.this.storeLongitude + "," + CheckInNewActivity.this.storeLatitude);
            // Sends the comment text currently shown in the spinner, chosen from the resource
            // array picked by createCommentAdapter.
            request.addProperty("userComments", commentSpinner.getSelectedItem().toString());
            request.addProperty("imageBytes", photoBytes);
            request.addProperty("middlePath", "/Images");
            request.addProperty("activity", getCheckTypeName());
            request.addProperty("hour", hour);
            request.addProperty("status", "Completed");

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception is logged through logException, and success stays false.
                // onPostExecute decides its outcome from connected and the response, so success is
                // not read there.
                request.callPrimitiveWithDatesAndTimeout();
                success = true;
            } catch (Exception error) {
                logException(error);
                System.out.println(error.getMessage());
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Order of checks: no connection gives the connection dialog; a null or empty response
            // gives the data-server dialog; otherwise the reply is parsed as an integer. 1 is
            // success, 2 is the image-saving error, and any other number is the data-server error.
            SoapPrimitive response = request.getPrimitiveResponse();

            if(!connected) {
                showConnectionErrorDialog();
            } else if(response == null || response.toString().isEmpty()) {
                showDataServerErrorDialog();
            } else {
                int returnStatus = Integer.parseInt(response.toString());

                if(returnStatus == 1) {
                    uploadDialog.dismiss();
                    // After a successful check-in, location updates stop and the user moves on to
                    // the activity list. After a check-out, the local activity row is marked
                    // completed and this screen closes.
                    if (getCheckType() == 1) {
                        if(locationManager != null && locationListener != null) {
                            locationManager.removeUpdates(locationListener);
                        }
                        goToActivities();
                    } else {
                        markActivityCompleted();
                        finish();
                    }
                    loadingDialog.dismiss();
                }
                else if(returnStatus == 2) {
                    showSaveErrorDialog();
                }
                else {
                    showDataServerErrorDialog();
                }

            }
        }

    }

    /**
     * Sets STATUS to 'Completed' in the local T_ACTIVITIES table for the row whose ID_ACTIVITY
     * equals CHECKOUT_ACTIVITY_ID (5), whatever activityId holds. Failures are only printed, so
     * the caller continues either way.
     */
    private void markActivityCompleted() {
        try {
            DatabaseHelper helper = new DatabaseHelper(this.getBaseContext());
            SQLiteDatabase database = helper.getWritableDatabase();
            String[] args;

            helper.openDatabase();

            args = new String[] { String.valueOf(CHECKOUT_ACTIVITY_ID) };
            database.execSQL(
                    "UPDATE T_ACTIVITIES SET STATUS = 'Completed' WHERE ID_ACTIVITY = ?",
                    args);

            helper.close();
            database.close();
        }
        catch(Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Opens ActivitiesActivity with the appointment details. Some extras are forwarded from this
     * screen's intent under the same keys, and others come from the fields filled by
     * readIntentExtras.
     */
    private void goToActivities() {
        Intent intent = new Intent(this, ActivitiesActivity.class);
        intent.putExtra("idUser", getIntent().getIntExtra("idUser", 0));
        intent.putExtra("idAppointment", appointmentId);
        intent.putExtra("idSubretail", subretailId);
        intent.putExtra("startDate", getIntent().getStringExtra("startDate"));
        intent.putExtra("assignedHourIn", getIntent().getStringExtra("assignedHourIn"));
        intent.putExtra("dateEnd", getIntent().getStringExtra("dateEnd"));
        // The key "assignedHoutOut" is spelled the same way getCheckStatus reads it, so both
        // screens use the same spelling.
        intent.putExtra("assignedHoutOut", getIntent().getStringExtra("assignedHoutOut"));
        intent.putExtra("posCode", posCode);
        intent.putExtra("pointOfSale", pointOfSale);
        intent.putExtra("companyName", getIntent().getStringExtra("companyName"));
        intent.putExtra("latitude", storeLatitude);
        intent.putExtra("longitude", storeLongitude);
        intent.putExtra("idState", getIntent().getIntExtra("idState", 0));

        // FLAG_ACTIVITY_CLEAR_TOP reuses an ActivitiesActivity already in the back stack and
        // removes the activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        if(locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        finish();
    }

    /**
     * Returns 2 when the check is outside the assigned time and 1 otherwise. The "HH:mm:ss"
     * strings are zero-padded to a fixed width, so compareTo orders them by time. For a check-in,
     * assigned "09:00:00" and actual "09:15:30" give a negative difference, so the result is 2.
     * For a check-out, assigned "18:00:00" and actual "17:45:00" give a positive difference, so
     * the result is 2. A check-out is compared with the assigned hour out (assignedHoutOut), a
     * check-in with the assigned hour in (assignedHourIn); that extra must be present.
     */
    private int getCheckStatus() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        String assignedHour = getIntent().getStringExtra(getCheckType() == 2 ? "assignedHoutOut" : "assignedHourIn");
        // checkTime is read without a null check, so this method is only safe after
        // CheckInUploadTask.onPreExecute has set it.
        String actualHour = timeFormat.format(checkTime.getTime());

        int difference = assignedHour.compareTo(actualHour);

        if(getCheckType() == 2) {
            return (difference > 0) ? 2 : 1;
        }

        return (difference < 0) ? 2 : 1;

    }

    /**
     * Sends the message, stack trace and localized message of a caught exception to the audit-log
     * service. logException uses it for every caught error, not only camera failures. setError
     * must be called before execute because onPreExecute reads the error.
     */
    private class CameraErrorLogTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;
        Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String currentDate = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance()
                    .getTime());

            // Uses isOnline for its connectivity check, while the other tasks call
            // hasInternetAccess.
            connected = (new NetworkChecker(getBaseContext())).isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());

            request.addProperty("entity", "T_CHECK");
            request.addProperty("date", currentDate.replace(" ", "T"));
            int userId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);
            request.addProperty("id_user", userId);
            request.addProperty("description", "Camera Exception Message: " + error.getMessage() + " StackTrace:" + Arrays.toString(error.getStackTrace()) + " Localized Message:" + error.getLocalizedMessage());
        }

        public void setError(Exception error) {
            this.error = error;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
            } catch (Exception error) {
                // A failed call is recorded by clearing connected, so onPostExecute shows the
                // retry dialog whose button calls logException again with the same error.
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();

            if(!connected || response == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                logException(error);
                            }
                        });
                builder.setCancelable(false);

                final AlertDialog dialog = builder.create();
                loadingDialog.dismiss();
                if(isActivityOnTop()) {
                    dialog.show();
                }
            }
            else {
                if(response.toString() != "") {
                    loadingDialog.dismiss();
                }

            }
        }


    }

    /**
     * Starts a new CameraErrorLogTask for each call, because an AsyncTask instance can be executed
     * only once.
     */
    private void logException(Exception error) {
        CameraErrorLogTask task = new CameraErrorLogTask();
        task.setError(error);
        task.execute();
    }

    /**
     * Sends a status change for this appointment activity. setStatus must be called before
     * execute, because onPreExecute adds the status to the request and compares it with
     * "Completed".
     */
    private class ActivityStatusTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean connected;
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            connected = (new NetworkChecker(getBaseContext())).hasInternetAccess();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            request.addProperty("id_appointment", appointmentId);
            request.addProperty("id_activity", appointmentActivityId);
            request.addProperty("status", status);

            // For a check-out being marked "Completed", the local row is updated before the server
            // call, so the local change stands even if the call fails.
            if(activityId == CHECKOUT_ACTIVITY_ID && status.equals("Completed")) {
                markActivityCompleted();
            }
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
            } catch (Exception error) {
                System.out.println(error.toString());
                loadingDialog.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();
            // A null response only dismisses the loading dialog. A reply of 1 with status
            // "Completed" also stops location updates and leaves the screen, to the activity list
            // for check-ins or back for check-outs.
            if(response == null) {
                loadingDialog.dismiss();
                return;
            }
            int returnStatus = Integer.parseInt(response.toString());

            if(returnStatus == 1 && status.equals("Completed")) {
                locationManager.removeUpdates(locationListener);
                if (getCheckType() == 1) {
                    goToActivities();
                } else {
                    finish();
                }
            }

            loadingDialog.dismiss();


        }

    }

    /**
     * Creates and runs a new status task with the given status; each task instance can be executed
     * only once.
     */
    private void logStatus(String status) {
        ActivityStatusTask task = new ActivityStatusTask();
        task.setStatus(status);
        task.execute();
    }

    /**
     * Fills osVersion, deviceImei, appVersionName and appVersionCode, which FakeGpsLogTask sends.
     * The version name and code come from this app's PackageInfo.
     */
    private void logDeviceInfo(Context context) {
        osVersion = Build.VERSION.RELEASE;
        deviceImei = getDeviceImei(this);

        try {
            packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appVersionCode = packageInfo.versionCode;
    }

    /**
     * Handles fixes from the map's my-location layer. The first fix centres the camera at zoom 15
     * and removes the loading dialog. Then, outside the radius, it draws a dashed red line from
     * store to device and greys the save button. Inside the radius, a mock provider raises the
     * blocking fake-GPS dialog and greys the button, and a real fix tints it blue.
     */
    private void onLocationUpdated(Location location) {
        currentLocation = location;
        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if(!cameraCentered) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
            loadingDialog.dismiss();
            cameraCentered = true;
        }

        // A new polyline is added on every out-of-range fix, and none are removed, so each such
        // fix adds another line to the map.
        if(distanceToStore() > maxDistanceMeters) {
            // The dash and gap are each 30 pixels, giving an evenly dashed line.
            List<PatternItem> patternItems = new ArrayList<>();
            patternItems.add(new com.google.android.gms.maps.model.Dash(30));
            patternItems.add(new com.google.android.gms.maps.model.Gap(30));

            map.addPolyline(new PolylineOptions()
                    .add(storeLatLng, currentLatLng)
                    .width(5)
                    .color(Color.RED)
                    .pattern(patternItems));
        }
        else if(currentLocation.isFromMockProvider()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckInNewActivity.this);
            builder.setMessage(R.string.msgFakeGPS);
            builder.setPositiveButton(R.string.accept,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();

            if(isActivityOnTop()) {
                dialog.show();
            }
        }
        else {
            // Returning here skips the grey tint below, which the other two branches share.
            saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
            return;
        }

        saveButton.getBackground().setTint(Color.GRAY);
    }

    /**
     * Copies the launch extras into fields. Missing numbers default to 0, except activityId, which
     * defaults to CHECKIN_ACTIVITY_ID, so a launch without "idActivity" behaves as a check-in.
     */
    private void readIntentExtras() {
        this.pointOfSale = getIntent().getStringExtra("pointOfSale");
        this.posCode = getIntent().getStringExtra("posCode");
        this.storeLatitude = getIntent().getDoubleExtra("latitude", 0);
        this.storeLongitude = getIntent().getDoubleExtra("longitude", 0);
        this.appointmentId = getIntent().getIntExtra("idAppointment", 0);
        this.subretailId = getIntent().getIntExtra("idSubretail", 0);
        this.appointmentActivityId = getIntent().getIntExtra("idAppointmentActivity", 0);
        this.activityId = getIntent().getIntExtra("idActivity", CHECKIN_ACTIVITY_ID);
        this.activityName = getIntent().getStringExtra("activityName");
    }

    /**
     * Reports "Started" to the server when the launching screen passed "Not Started". The extra
     * "statusActivity" is dereferenced directly, so it must be present.
     */
    private void checkStatusStarted() {
        String status = getIntent().getStringExtra("statusActivity");

        if(status.equals("Not Started")) {
            logStatus("Started");
        }
    }

    /**
     * Chooses the comment list by activity and country. Country ids 13 and 28 select the arrays
     * suffixed Brazil, and any other id selects the default arrays. An activity id other than 1 or
     * 5 returns null, which onCreate treats as a reason to log out.
     */
    private ArrayAdapter<CharSequence> createCommentAdapter() {
        int resourceId;

        switch(this.activityId) {
            case CHECKIN_ACTIVITY_ID:
                if (countryId == 13 || countryId == 28) {
                    resourceId = R.array.checkInCommentsArrayBrazil;
                } else {
                    resourceId = R.array.checkInCommentsArray;
                }
                break;
            case CHECKOUT_ACTIVITY_ID:
                if (countryId == 13 || countryId == 28) {
                    resourceId = R.array.checkOutCommentsArrayBrazil;
                } else {
                    resourceId = R.array.checkOutCommentsArray;
                }
                break;
            default:
                return null;
        }

        return ArrayAdapter.createFromResource(this, resourceId, R.layout.support_simple_spinner_dropdown_item);
    }

    /**
     * Does nothing when location services are off. Without permission it asks for it, and the
     * LOCATION result calls this method again. With permission it replaces the LocationManager
     * listener, registers it with GPS, and enables the map's my-location layer, whose changes go
     * to onLocationUpdated.
     */
    private void requestLocationUpdates() {
        if (this.isLocationEnabled()) {
            if (this.hasLocationPermission()) {

                createLocationListener();

                //GPS
                Criteria crit = new Criteria();
                crit.setAccuracy(Criteria.ACCURACY_FINE);
                crit.setPowerRequirement(Criteria.POWER_LOW);


                // This permission check repeats hasLocationPermission but passes when either fine
                // or coarse location is granted, which lets requestLocationUpdates compile without
                // a permission warning.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                // GPS updates arrive at most every 5000 ms and only after a move of at least 10 m.
                // These updates only retint the save button; map drawing comes from the
                // my-location listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
                try {
                    // setMyLocationEnabled can throw if permissions are missing, so the call sits
                    // in a try block and the error is only printed.
                    map.setMyLocationEnabled(true);
                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            onLocationUpdated(location);

                        }
                    });
                } catch (Exception error) {
                    System.out.println(error.getMessage());
                }


            } else {
                this.requestLocationPermissions();
            }
        }

    }

    /**
     * Removes any earlier listener before creating a new one, so repeated calls, for example from
     * onResume, onProviderEnabled or permission results, do not leave several listeners
     * registered.
     */
    private void createLocationListener() {

        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                if (location != null) {

                    currentLocation = location;

                    // Inside the radius the save button is enabled and tinted blue. Outside it is
                    // only greyed, not disabled, and saveCheckIn's distance check still blocks the
                    // upload.
                    if (distanceToStore() <= maxDistanceMeters) {
                        saveButton.setEnabled(true);
                        saveButton.getBackground().
                            setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));

                    }
                    else {
                        saveButton.getBackground().setTint(Color.GRAY);
                    }
                    // At 30 m or closer the fix is considered good enough and this listener
                    // unregisters itself. Example: a fix 25 m from the store stops further GPS
                    // updates, while one at 40 m keeps them running.
                    if (distanceToStore() <= 30) {
                        locationManager.removeUpdates(this);
                    }

                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            // When GPS is switched off, the button is greyed, the listener unregisters, and the
            // user is sent to location settings, or asked for permission if services are on but
            // permission is missing.
            public void onProviderDisabled(String provider) {
                try {
                    saveButton.getBackground().setTint(Color.GRAY);
                    locationManager.removeUpdates(locationListener);

                    if (!isLocationEnabled()) {
                        showLocationSettingsDialog();
                    }
                    else if(!hasLocationPermission()) {
                        requestLocationPermissions();
                    }
                } catch (Exception error) {
                    System.out.println(error.getMessage());
                }
            }

            // Re-enabling a provider runs requestLocationUpdates again, which creates and
            // registers a fresh listener.
            public void onProviderEnabled(String provider) {
                requestLocationUpdates();
            }
        };

    }

    /**
     * From API 19 it reads LOCATION_MODE and treats anything but LOCATION_MODE_OFF as enabled,
     * returning false if the setting is missing. Older versions count location as enabled when the
     * allowed-providers string is non-empty.
     */
    private boolean isLocationEnabled() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        String locationProviders;
        boolean available = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                locationMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                                                Settings.Secure.LOCATION_MODE);
                available =  (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                System.out.println(e.toString());
            }

            return available;
        }
        else {
            locationProviders = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Gets the LocationManager only when camera and storage permissions are held and location is
     * on. Otherwise it requests location and phone-state permissions. onCreate has already
     * assigned locationManager, so it is not left null when this takes the other branch.
     */
    private void initLocationManager() {
        if (this.hasCameraPermissions() && this.isLocationEnabled()) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
        else {
            this.requestLocationPermissions();
        }
    }

    /**
     * The dialog and builder are kept in fields. Accepting opens the system location settings, and
     * onResume re-checks the settings when the user comes back.
     */
    private void showLocationSettingsDialog() {
        try {
            this.alertBuilder = new AlertDialog.Builder(this);

            this.alertBuilder.setTitle(R.string.attention);
            this.alertBuilder.setMessage(R.string.msgTurnOnLocServices)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                    });
            this.alertBuilder.setCancelable(false);

            this.alertDialog = alertBuilder.create();

            if(isActivityOnTop()) {
                alertDialog.show();
            }
        }
        catch(Exception error) {
            this.logException(error);
            System.out.println(error.getMessage());
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older versions always return true. From
     * M, both fine and coarse location must be granted.
     */
    private boolean hasLocationPermission() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * From API 23, camera, write-storage and read-storage permissions are all required, matching
     * the three results that onRequestPermissionsResult checks for the CAMERA code.
     */
    private boolean hasCameraPermissions() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Two separate requests are sent: fine location with code LOCATION (0), then READ_PHONE_STATE
     * with code 1. The phone-state result arrives in the CAMERA case with one grant result instead
     * of three, so it does not open the camera.
     */
    private void requestLocationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, LOCATION);

        permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Requests the three permissions in requiredPermissions under the CAMERA code, so the camera
     * opens only after all three are granted.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, CheckInNewActivity.requiredPermissions, CAMERA);
    }

    /**
     * Creates a uniquely named JPEG in the app's Pictures folder, passes its FileProvider URI as
     * EXTRA_OUTPUT so the camera app writes the full picture there, and waits for the result in
     * onActivityResult. Any failure is logged and a retry dialog appears.
     */
    private void launchCamera() {

        try {
            this.ensurePicturesDir();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds a unique suffix between the prefix and ".jpg", so two captures
            // in the same second still get different files.
            photoFile = File.createTempFile(timeStamp + "pos_man", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if(photoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws and the catch block shows the can't-start-camera dialog.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", photoFile));
                startActivityForResult(cameraIntent, CAMERA);
            }
        }
        catch(Exception error) {
            this.logException(error);
            System.out.println(error.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.msgCantStartCamera);
            builder.setPositiveButton(R.string.retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startCameraCapture();
                        }
                    });
            builder.setCancelable(false);

            final AlertDialog dialog = builder.create();

            if(isActivityOnTop()) {
                dialog.show();
            }


        }
    }

    /**
     * Draws the store marker and a circle of maxDistanceMeters with a blue stroke and a
     * translucent blue fill (alpha 0x22), then starts location updates. map must be set before
     * requestLocationUpdates, which enables the my-location layer on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        initLocationManager();

        map.setOnMyLocationClickListener(this);
        map.setOnMyLocationButtonClickListener(this);

        storeLatLng = new LatLng(storeLatitude, storeLongitude);
        map.addMarker(new MarkerOptions().position(storeLatLng)
                .title(pointOfSale))
            .setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.store));

        map.addCircle(new CircleOptions().center(storeLatLng)
                    .radius(maxDistanceMeters)
                    .strokeColor(Color.BLUE)
                    .fillColor(0x220000FF)
                    .strokeWidth(5));

        requestLocationUpdates();
    }

    @Override
    public void onMyLocationClick(Location location) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Routes the photo button to startCameraCapture and the save button to saveCheckIn. Other
     * views are ignored.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnTakePicture:
                this.startCameraCapture();
                break;

            case R.id.btnSaveCheckIn:
                this.saveCheckIn();
                break;
        }
    }

    /**
     * Returns the telephony device id, falling back to Build.SERIAL when that is null or empty.
     * Without READ_PHONE_STATE it asks for the permission and returns "" at once. Any exception is
     * logged and gives "Not Found".
     */
    public String getDeviceImei(Context ctx){
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(ctx,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE };
                ActivityCompat.requestPermissions((Activity)ctx, permissions, 1);
                return "";
            }
            deviceId = tm.getDeviceId();
            if(deviceId == null || deviceId.isEmpty()) {
                deviceId = Build.SERIAL;
            }
        } catch (Exception e) {
            logException(e);
            e.printStackTrace();
            deviceId = "Not Found";
        }

        return deviceId;
    }

    /**
     * Any OK result is treated as the camera's, since the request code is not checked. The photo
     * button is greyed and disabled first, and the file is compressed into photoBytes. If
     * compression fails, photoBytes is cleared and the button re-enabled so the user can take
     * another photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
                photoButton.getBackground().setTint(Color.GRAY);
                photoButton.setEnabled(false);
            try {
                photoBytes = (new ImageCompressor(this.getBaseContext())).compressToBytes(photoFile.getAbsolutePath());
            }
            catch(Exception error) {
                logException(error);
                System.out.println(error.toString());
                error.printStackTrace();

                photoBytes = null;

                photoButton.getBackground().setTint(ContextCompat.getColor(this.getBaseContext(), R.color.hp_blue));
                photoButton.setEnabled(true);
            }

        }
    }

    /**
     * A check-out returns to the activity list, while a check-in stops GPS updates and closes.
     * super.onBackPressed runs first in both cases.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(getCheckType() == 2) {
            goToActivities();
        } else {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }

            finish();
        }
    }

    /**
     * The upload dialog is built before super.onCreate, and the loading dialog stays up until the
     * first map fix. The method returns early, after clearing preferences and opening
     * LoginActivity, when the activity id has no comment list. Otherwise it wires the buttons,
     * reports a "Started" status if needed, and requests phone-state permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage(getResources().getString(R.string.dialogUploading));
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uploadDialog.setCancelable(false);


        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_check_in_wbot);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.checkInMap);
        // The map is requested asynchronously, and onMapReady carries on the setup once it is
        // ready.
        mapFragment.getMapAsync(this);

        this.readIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = findViewById(R.id.generic_bar_title);
        title.setText(activityName);

        ImageView imageView = findViewById(R.id.generic_notification_image_view);
        imageView.setVisibility(View.GONE);

        TextView textView= findViewById(R.id.generic_notification_counter_badge);
        textView.setVisibility(View.GONE);
        // Country and user id default to 0 when they are absent from the user preferences.
        countryId = this.getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userCountryId", 0);
        this.userId = this.getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loadingLocation));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(getBaseContext());
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(),
                R.color.hp_blue),
                PorterDuff.Mode.SRC_IN);
        loadingDialog.setIndeterminateDrawable(drawable);
        // Calling dismiss before show makes sure the dialog is freshly displayed, and it remains
        // until onLocationUpdated centres the map on the first fix.
        loadingDialog.dismiss();
        loadingDialog.show();


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // The fused-location callback overrides nothing and is not registered anywhere in this
        // class.
        this.fusedCallback = new com.google.android.gms.location.LocationCallback() {

        };

        commentSpinner = findViewById(R.id.checkInComm);
        ArrayAdapter<CharSequence> dataAdapter = this.createCommentAdapter();

        // A null adapter means activityId is neither check-in nor check-out. In that case the
        // stored preferences are wiped and the user is sent to log in again, and the method
        // returns before the views below are wired.
        if (dataAdapter != null) {
            dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            commentSpinner.setAdapter(dataAdapter);
        }
        else {
            SharedPreferences.Editor editor = this.getSharedPreferences(
                    "com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        storeNameView = findViewById(R.id.txtStoreName);
        storeNameView.setText(pointOfSale);

        photoButton = findViewById(R.id.btnTakePicture);
        photoButton.setOnClickListener(this);

        saveButton = findViewById(R.id.btnSaveCheckIn);
        saveButton.setOnClickListener(this);

        // Runs after readIntentExtras, because the status task sends appointmentId and
        // appointmentActivityId.
        this.checkStatusStarted();

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        botButton = (FloatingActionButton) this.findViewById(R.id.bot_activity);
        botButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckInNewActivity.this, BotFrameworkActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * LOCATION restarts updates when its single permission is granted. CAMERA launches the camera
     * only when exactly three grants come back, so the one-result phone-state requests with the
     * same code do nothing here. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        switch(requestCode) {
            case LOCATION:
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.requestLocationUpdates();
                }

                break;

            case CAMERA:
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    this.launchCamera();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * map is null until onMapReady, so the first resume does nothing here. Later resumes reset
     * cameraCentered and show the loading dialog, so the next fix re-centres the map, or they ask
     * for settings or permission when either is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (map != null) {
            if (this.hasLocationPermission()) {
                if (this.isLocationEnabled()) {
                    cameraCentered = false;
                    loadingDialog.show();
                    this.requestLocationUpdates();

                } else {
                    this.showLocationSettingsDialog();
                }
            } else {
                this.requestLocationPermissions();
            }
        }
    }



    /**
     * Stops LocationManager updates while the screen is not visible. onResume registers a new
     * listener through requestLocationUpdates.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(this.isLocationEnabled()) {
            if (this.hasLocationPermission()) {
                if(locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }
    }

    /**
     * The loading dialog is dismissed before the activity is torn down, so its window does not
     * outlast the activity. Exceptions from super.onDestroy are only printed.
     */
    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        try {
            super.onDestroy();
        }
        catch(Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * The action-bar home button does the same as back: a check-out returns to the activity list,
     * and a check-in stops GPS updates and finishes. The loading dialog is dismissed for every
     * menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        loadingDialog.dismiss();

        switch(item.getItemId()) {

            case android.R.id.home:
                if(getCheckType() == 2) {
                    goToActivities();
                } else {
                    if (locationListener != null) {
                        locationManager.removeUpdates(locationListener);
                    }

                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
