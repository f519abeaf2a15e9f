/*
 * Runs a store check-in or check-out screen. It reads the visit from intent extras, shows the
 * store and a circle of maxDistance meters on a map, tracks the device location, and tints the
 * save button by distance. Saving runs a chain of AsyncTasks in a fixed order: photo upload, a
 * mock-location check, a server time fetch, check registration and an activity status update. Each
 * step is started from the previous step's onPostExecute. The steps share activity fields such as
 * photoBytes, photoUrl, checkDate, checkTime and the static currentLocation, so each step relies
 * on earlier ones having set them. Error dialogs offer retries that re-enter the chain at a
 * matching step.
 */
package com.hp.HPPOSManager;

import android.Manifest;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Acts as its own click, permission-result and map callback: onClick routes the two buttons, and
 * onMapReady draws the store and starts location tracking once the map exists.
 */
public class CheckInActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, OnMapReadyCallback {
    /**
     * activityId selects the mode: actionName and checkType treat 1 as check-in and 5 as
     * check-out. appointmentActivityId is sent as the visit id to the server and also serves as
     * the uploaded image's unique_id.
     */
    int activityId, appointmentActivityId;
    ImageButton takePictureButton;
    Button saveButton;
    TextView storeNameView;
    LocationListener locationListener;
    com.google.android.gms.location.LocationCallback callback;
    GoogleMap map;
    int appointmentId, subretailId;
    /**
     * Filled from intent extras with a default of 0.0, so a missing extra places the store at
     * latitude 0, longitude 0 rather than failing.
     */
    Double storeLatitude, storeLongitude;
    String pointOfSale, posCode;
    LatLng storeLatLng;
    Spinner commentSpinner;
    LocationManager locationManager;
    String activityName;
    /**
     * photoUrl stays null until an upload returns a non-empty response; the connection-error retry
     * uses that to decide whether to upload again. checkTime holds the server time with the space
     * replaced by 'T'.
     */
    String photoUrl, checkTime;
    int countryId, userId;
    ProgressDialog loadingDialog, uploadDialog;
    File photoFile;
    /**
     * Reset to false in onResume so the first fix after each resume recenters the camera and
     * dismisses loadingDialog.
     */
    boolean initialLocationSet;
    /**
     * Null means no usable photo yet; saveCheckIn will not upload without it, and onActivityResult
     * sets it back to null when compression fails.
     */
    byte[] photoBytes;
    AlertDialog locationDialog;
    AlertDialog.Builder locationDialogBuilder;
    FloatingActionButton botButton;
    /**
     * The dashed out-of-range line from store to device; onLocationUpdated removes it on every
     * update and redraws it only while the device is out of range.
     */
    Polyline rangeLine;
    /**
     * Kept so repeated location updates from a mock provider show at most one fake-GPS dialog at a
     * time.
     */
    AlertDialog fakeGpsDialog;

    /**
     * The order matters: onRequestPermissionsResult, for request code 1, expects exactly three
     * results and checks each index.
     */
    private static String[] cameraAndStoragePermissions = new String[] {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Radius in meters shared by the map circle, the save-button tint and the range check in
     * saveCheckIn and distanceToStore.
     */
    int maxDistance = 700; //meters
    /**
     * Static, so the value is shared by every instance of this activity; written both by the
     * LocationManager listener and by the map's my-location listener.
     */
    public static Location currentLocation;
    /**
     * Set when the image upload starts, so checkStatus measures lateness from that moment rather
     * than from the server time.
     */
    Date checkDate;
    String deviceImei, appVersionName, androidRelease;
    int appVersionCode;
    PackageInfo packageInfo;

    /**
     * Creates the app-specific pictures directory when it is absent; the result of mkdirs is not
     * checked, and any failure shows up later in File.createTempFile inside launchCamera.
     */
    private void ensurePhotoDirectory(){
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if(!directory.exists()){
            directory.mkdirs();
        }
    }

    /**
     * Launches the camera only when all three camera and storage permissions are held; otherwise
     * it requests them, and the launch happens in onRequestPermissionsResult under request code 1.
     */
    private void takePictureWithPermission() {
        if(hasCameraPermission()){
            launchCamera();
        }else{
            requestCameraPermissions();
        }
    }

    /**
     * Checks three conditions in order: location services on, a photo present, and the device
     * within maxDistance. Only when all pass does it start the upload chain and return; every
     * other case shows a dialog. Exceptions are sent to the server audit log through
     * reportException.
     */
    private void saveCheckIn(){
        AlertDialog alert = null;
        try {

            boolean locationEnabled = isLocationEnabled();
            if(locationEnabled){
                if (photoBytes == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.msgNeedPhoto);
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The accept button leads straight to taking the photo, since the
                            // missing photo is the only thing blocking this branch.
                            takePictureWithPermission();
                        }
                    });
                    builder.setCancelable(false);
                    alert = builder.create();
                } else {
                    double dist = distanceToStore();
                    if(dist>maxDistance){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.msgTooFarFromPOS);
                        builder.setPositiveButton(R.string.accept, null);
                        builder.setCancelable(true);
                        alert = builder.create();
                    }else{
                        uploadPhoto();
                        return;
                    }
                }
                // Both non-upload branches above assign alert, so it is not null when shown here.
                alert.show();
            }else{
                showLocationSettingsDialog();
            }
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Location.distanceBetween writes the distance in meters into results[0]. The array is seeded
     * with maxDistance+1 (701 with the default 700), so when there is no fix yet the result is out
     * of range and saving is blocked.
     */
    private double distanceToStore() {
        float[] results = {maxDistance+1};
        if(currentLocation!=null)android.location.Location.distanceBetween(currentLocation.getLatitude(),currentLocation.getLongitude(), storeLatitude, storeLongitude, results);
        return results[0];
    }

    /**
     * Gives the spinner the app color and shows uploadDialog, which stays up until
     * ImageUploadTask's onPostExecute dismisses it.
     */
    private void uploadPhoto() {
        ProgressBar progressBar=new ProgressBar(getBaseContext());
        Drawable d=progressBar.getIndeterminateDrawable().mutate();
        d.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        uploadDialog.setIndeterminateDrawable(d);
        uploadDialog.show();

        ImageUploadTask task = new ImageUploadTask();
        task.execute();
    }

    /**
     * Runs after a successful upload and from the retry buttons. currentLocation is set here on
     * the first pass, because saveCheckIn only uploads when distanceToStore found a fix within
     * range. A mock-provider fix is logged to the server and blocks the check with a
     * non-cancelable dialog that backs out of the screen; otherwise the server time is fetched
     * next.
     */
    private void verifyAndCheckTime() {
        //verificar gps fake
        if (currentLocation.isFromMockProvider()) {
            reportFakeGps();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msgFakeGPS);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onBackPressed();
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            uploadDialog.dismiss();
            alert.show();
        } else {
            CheckTimeTask timeTask = new CheckTimeTask();
            timeTask.execute();
        }
    }

    /**
     * Loads device and version info first, because FakeGpsLogTask reads appVersionName,
     * androidRelease and appVersionCode while it builds its request in onPreExecute.
     */
    private void reportFakeGps(){
        loadDeviceInfo(this);
        FakeGpsLogTask fakeGpsTask = new FakeGpsLogTask();
        fakeGpsTask.execute();
    }

    /**
     * Reads the class name of the top activity in the most recent task, strips the package prefix,
     * and compares the result with getLocalClassName. Background tasks use this so they only show
     * retry dialogs while this screen is on top.
     */
    private boolean isForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String name = (am.getRunningTasks(1)).get(0).topActivity.getClassName();
        String localName = getLocalClassName();
        name=name.replace("com.hp.HPPOSManager.","");
        return name.equals(localName);
    }

    /**
     * Retry starts a fresh upload, because this error means the server returned no image URL.
     */
    private void showImageSaveError(){
        uploadDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyImageSavingProcess);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                uploadPhoto();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showConnectionError(){
        uploadDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyConn);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry uploads the photo if it has not been stored yet. Otherwise it resumes at
                // the fake-GPS and server-time step, so the photo is not uploaded again.
                if (photoUrl == null) {
                    uploadPhoto();
                } else {
                    verifyAndCheckTime();
                }
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown only after photoUrl has been set, so retry resumes at the mock check and server time
     * step and does not upload the image again.
     */
    private void showDataServerError(){
        uploadDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msgVerifyDataServer);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                verifyAndCheckTime();
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Supplies the upload's "activity" property; any activityId other than 1 or 5 sends an empty
     * string.
     */
    private String actionName(){
        switch (activityId) {
            case 1:
                return "CheckIn";
            case 5:
                return "CheckOut";
            default:
                return "";
        }
    }

    /**
     * Returns 1 for check-in and 2 for check-out. Any activityId other than 5 falls into the
     * default branch and counts as check-in.
     */
    private int checkType(){
        switch (activityId){
            case 1:
            default:
                return 1;
            case 5:
                return 2;
        }
    }

    /**
     * Marks the activity Completed in the local SQLite table so the local list matches the server.
     * Errors are only printed, so a local failure does not stop the server status update that
     * calls this.
     */
    private void markActivityCompleted() {
        try {
            DatabaseHelper helper = new DatabaseHelper(getBaseContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.openDatabase();

            String query = "UPDATE T_ACTIVITIES SET STATUS = 'Completed' WHERE ID_ACTIVITY = ?";
            String[] queryArgs = {String.valueOf(5)};
            db.execSQL(query, queryArgs);
            helper.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the visit's extras to ActivitiesActivity, passing most of them through from this
     * screen's own intent. It then stops GPS updates and finishes, so Back from the list does not
     * return here.
     */
    private void openActivities(){
        Intent intent;
        intent = new Intent(this, ActivitiesActivity.class);
        intent.putExtra("idUser",getIntent().getIntExtra("idUser",0));
        intent.putExtra("idAppointment", appointmentId);
        intent.putExtra("idSubretail", subretailId);
        intent.putExtra("startDate",  getIntent().getStringExtra("startDate"));
        intent.putExtra("assignedHourIn",  getIntent().getStringExtra("assignedHourIn"));
        intent.putExtra("dateEnd", getIntent().getStringExtra("dateEnd"));
        intent.putExtra("assignedHoutOut", getIntent().getStringExtra("assignedHoutOut"));
        intent.putExtra("posCode", posCode);
        intent.putExtra("pointOfSale", pointOfSale);
        intent.putExtra("companyName", getIntent().getStringExtra("companyName"));
        intent.putExtra("latitude", storeLatitude);
        intent.putExtra("longitude", storeLongitude);
        intent.putExtra("idState", getIntent().getIntExtra("idState",0));
        startActivity(intent);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        finish();
    }

    /**
     * Compares "HH:mm:ss" strings lexicographically, which orders correctly for zero-padded
     * 24-hour times. With assignedHourIn "09:00:00", a check-in at "09:15:30" gives compare < 0
     * and status 2, while one at "08:55:00" gives 1. A check-out at "08:30:00" gives compare > 0
     * and status 2. A missing assignedHourIn extra throws here.
     */
    private int checkStatus(){
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String assignedHour = getIntent().getStringExtra("assignedHourIn");
        int compare = assignedHour.compareTo(dateFormat.format(checkDate.getTime()));
        if(checkType()==2) // Check-Out
            if(compare>0) // Too erly
                return 2;
            else
                return 1;
        return compare<0?2:1;
    }

    /**
     * Sends the exception to the server audit log in the background; failures lead to a retry
     * dialog that resends the same exception.
     */
    private void reportException(Exception exception){
        ExceptionLogTask exceptionTask = new ExceptionLogTask();
        exceptionTask.setException(exception);
        exceptionTask.execute();
    }

    private void updateActivityStatus(String status){
        StatusUpdateTask statusTask = new StatusUpdateTask();
        statusTask.setStatus(status);
        statusTask.execute();
    }

    /**
     * setException must be called before execute, because onPreExecute reads the exception to
     * build the description. The request is built on the UI thread and only the SOAP call runs in
     * the background.
     */
    private class ExceptionLogTask  extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        Exception exception;
        boolean connected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = logDateFormat.format(Calendar.getInstance().getTime());
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            // Uses isOnline, while the other tasks use hasInternetAccess; a failed call also
            // clears this flag in doInBackground.
            connected = checker.isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            soapRequest.addProperty("entity", "T_CHECK");
            // Replacing the space with 'T' turns "yyyy-MM-dd HH:mm:ss" into an ISO-style date-time
            // value.
            soapRequest.addProperty("date", currentDate.replace(" ","T"));
            SharedPreferences userPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
            int userId = userPrefs.getInt("userId", 0);
            soapRequest.addProperty("id_user", userId);
            String exceptionDescription = "Camera Exception Message: " + this.exception.getMessage() + " StackTrace:" + Arrays.toString(this.exception.getStackTrace()) + " Localized Message:" + this.exception.getLocalizedMessage();
            soapRequest.addProperty("description", exceptionDescription);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.callPrimitive();
            } catch (Exception e) {
                connected = false;
            }
            return null;
        }

        public void setException(Exception ex){
            exception = ex;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapPrimitive output = soapRequest.getPrimitiveResponse();
            // On failure, loadingDialog is dismissed and the retry dialog appears only if this
            // screen is on top. On success, loadingDialog is dismissed only when the response text
            // is non-empty.
            if(!connected || output == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reportException(exception);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                loadingDialog.dismiss();
                if (isForeground()) {
                    alert.show();
                }
            }else{
                if (!output.toString().equals(""))loadingDialog.dismiss();
            }
        }
    }

    /**
     * Logs a mock-location detection to the server together with the device id and the app and
     * Android versions. Its retry runs reportFakeGps again, which reloads the device info.
     */
    private class FakeGpsLogTask  extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;
        boolean succeeded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = logDateFormat.format(Calendar.getInstance().getTime());
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            connected = checker.hasInternetAccess();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_AUDIT_LOG_FAKE.toString(), SoapActionName.WEB_SERVICES_INSERT_AUDIT_LOG_FAKE.toString());
            soapRequest.addProperty("entity", "T_CHECK");
            soapRequest.addProperty("date", currentDate.replace(" ","T"));
            SharedPreferences userPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
            int userId = userPrefs.getInt("userId", 0);
            soapRequest.addProperty("idIser", userId);
            String exceptionDescription = "Fake GPS Activated";
            soapRequest.addProperty("description", exceptionDescription);
            // getDeviceImei may request READ_PHONE_STATE and return "" when it is not yet granted,
            // so the first log can carry an empty id.
            soapRequest.addProperty("imei", getDeviceImei(getBaseContext()));
            soapRequest.addProperty("appVersion", appVersionName);
            soapRequest.addProperty("androidVersion", androidRelease);
            soapRequest.addProperty("apiVersion", appVersionCode);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.callPrimitive();
                succeeded = true;
            } catch (Exception e) {
                succeeded = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapPrimitive output = soapRequest.getPrimitiveResponse();
            // A successful call with an empty response returns early and skips the loadingDialog
            // dismissal at the end. A non-empty response falls through to it, and so does the
            // failure path after showing its retry dialog.
            if(connected && output != null && succeeded) {
                if (output.toString().equals("")) {
                    return;
                }
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reportFakeGps();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                if (isForeground()) {
                    alert.show();
                }
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Uploads the compressed photo and gets back the stored image URL, which CheckInTask later
     * sends. onPreExecute also records checkDate, the moment used for the on-time status.
     */
    private class ImageUploadTask  extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;
        boolean uploaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            connected = checker.hasInternetAccess();
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            checkDate = new Date();
            String checkHour = dateFormat.format(checkDate.getTime());
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString(), SoapActionName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString());
            soapRequest.addProperty("imageBytes",photoBytes);
            soapRequest.addProperty("midlepath","/Images");
            soapRequest.addProperty("activity", actionName());
            soapRequest.addProperty("hour",checkHour);
            soapRequest.addProperty("unique_id",appointmentActivityId); // Se usar el ID_APPOINTMENT_ACTIVITY como identificador único de la imagen.
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.callBinary();
                uploaded = true;
            } catch (Exception e) {
                uploaded = false;
                System.out.println(e.toString());
                System.out.println(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Decides the next step in order: no connection leads to a connection error, an empty
            // or null response leads to an image save error, and otherwise the URL is kept and the
            // chain moves to verifyAndCheckTime.
            SoapPrimitive output = soapRequest.getBinaryResponse();
            uploadDialog.dismiss();
            if(!connected) {
                showConnectionError();
            }else{
                if(output == null || output.toString().equals("")){
                    showImageSaveError();
                }else{
                    photoUrl = output.toString();
                    verifyAndCheckTime();
                }
            }
        }
    }

    /**
     * Fetches the server time for the current user so the check is stamped with the server's
     * clock. If the response has no rows, the chain stops here without a dialog.
     */
    private class CheckTimeTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            connected = checker.hasInternetAccess();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_GET_TIME_BY_USER.toString(), SoapActionName.WEB_SERVICES_GET_TIME_BY_USER.toString());
            soapRequest.addProperty("idUser",String.valueOf(userId));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapObject output = soapRequest.getResponse();
            if(!connected) {
                showConnectionError();
            }else{
                if(output == null){
                    showDataServerError();
                }else{
                    SoapObject timeRow;
                    if (output.getPropertyCount() > 0) {
                        // Each row overwrites checkTime, so the last readable TIME wins. A row
                        // that fails to read is printed and skipped without clearing the previous
                        // value.
                        for (int i = 0; i < output.getPropertyCount(); i++) {
                            try {

                                timeRow = (SoapObject) output.getProperty(i);


                                checkTime = timeRow.getPrimitivePropertyAsString("TIME");
                                // A value with a space between date and time becomes date 'T'
                                // time, the form sent as check_date.
                                checkTime = checkTime.replace(" ","T");

                                System.out.println(checkTime);

                            } catch (Exception re) {
                                System.out.println(re.toString());
                                re.printStackTrace();
                            }
                        }
                        CheckInTask checkIn = new CheckInTask();
                        checkIn.execute();
                    }
                }
            }

        }


    }

    /**
     * Registers the check with the visit id, the current fix, the server time, the type, the
     * on-time status, the photo URL and the selected comment. A response of "true" moves on to
     * marking the activity Completed.
     */
    private class CheckInTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;
        boolean saved;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            connected = checker.hasInternetAccess();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_CHECK.toString(), SoapActionName.WEB_SERVICE_REGISTER_CHECK.toString());
            soapRequest.addProperty("id_appointment", appointmentActivityId);
            soapRequest.addProperty("longitude_check", currentLocation.getLongitude());
            soapRequest.addProperty("latitude_check", currentLocation.getLatitude());
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            soapRequest.addProperty("check_date", checkTime);
            soapRequest.addProperty("id_checktype", checkType());
            soapRequest.addProperty("id_checkstatus", checkStatus());
            soapRequest.addProperty("type_visit", "DAILY");
            soapRequest.addProperty("comments", "N/A");
            // Store coordinates, not the device fix, joined in longitude,latitude order.
            soapRequest.addProperty("loc_photo", storeLongitude+","+storeLatitude);
            soapRequest.addProperty("photo", photoUrl);
            soapRequest.addProperty("usercomments", commentSpinner.getSelectedItem().toString());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.callPrimitiveWithDates();
                saved = true;
            } catch (Exception e) {
                reportException(e);
                System.out.println(e.getMessage());
                saved = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapPrimitive output = soapRequest.getPrimitiveResponse();
            if(!connected) {
                showConnectionError();
            }else{
                if(output == null || output.toString().equals("")){
                    showDataServerError();
                }else{
                    // Boolean.parseBoolean returns true only for "true", ignoring case; any other
                    // text, such as "false" or an error message, is treated as a server data
                    // error.
                    if(Boolean.parseBoolean(output.toString())){
                        StatusUpdateTask statusTask = new StatusUpdateTask();
                        statusTask.setStatus("Completed");
                        statusTask.execute();
                    }else {
                        showDataServerError();
                    }
                }
            }
        }
    }

    /**
     * Used twice: with "Started" from onCreate when the visit had not started, and with
     * "Completed" after a check is saved. setStatus must be called before execute, because
     * onPreExecute reads status.
     */
    private class StatusUpdateTask  extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;
        String status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker checker = new NetworkChecker(getBaseContext());
            connected = checker.hasInternetAccess();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            soapRequest.addProperty("id_appointment", appointmentId);
            soapRequest.addProperty("id_activity", appointmentActivityId);
            soapRequest.addProperty("status", status);
            // A completed check-out also updates the local database before the request is sent.
            if(activityId == 5 && status.equals("Completed")){
                markActivityCompleted();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                soapRequest.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                loadingDialog.dismiss();
            }
            return null;
        }

        public void setStatus(String status){
            this.status = status;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapPrimitive output = soapRequest.getPrimitiveResponse();
            // A null or non-integer response counts as no rows updated.
            int rowsAffected = 0;
            if (output != null) {
                try {
                    rowsAffected = Integer.parseInt(output.toString());
                } catch (NumberFormatException e) {
                    System.out.println(e.toString());
                }
            }
            if(rowsAffected == 1 && status.equals("Completed")){
                locationManager.removeUpdates(locationListener);
                if(checkType()==1) {
                    openActivities();
                }else{
                    finish();
                }
            }
            loadingDialog.dismiss();
        }
    }

    /**
     * Fills the fields that FakeGpsLogTask sends. If the package lookup throws, packageInfo keeps
     * its previous value before versionCode is read.
     */
    private void loadDeviceInfo(Context context) {
        androidRelease = Build.VERSION.RELEASE;
        deviceImei = getDeviceImei(this);
        try {
            packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionCode = packageInfo.versionCode;
    }

    @Override
    public void onMyLocationClick(Location location) {
    }

    /**
     * Driven by the map's my-location listener. The first fix after a resume zooms to level 15 and
     * dismisses loadingDialog. Every fix removes the old range line. Out of range, a red dashed
     * line is drawn and the save button turns gray. In range with a real fix, the button turns
     * blue. In range with a mock fix, a fake-GPS dialog appears and the button turns gray.
     */
    private void onLocationUpdated(Location location) {
        currentLocation = location;
        LatLng latLng  = new LatLng(location.getLatitude(), location.getLongitude());
        if(!initialLocationSet){
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            loadingDialog.dismiss(); //Dismiss the loading dialog when the marker is on the screen
            initialLocationSet = true;
        }

        double storeDistance = distanceToStore();

        if (rangeLine != null) {
            rangeLine.remove();
            rangeLine = null;
        }
        if(storeDistance > maxDistance) {
            List<PatternItem> pattern = new ArrayList<>();
            pattern.add(new com.google.android.gms.maps.model.Dash(30.0F));
            pattern.add(new com.google.android.gms.maps.model.Gap(30.0F));
            PolylineOptions polyLineOptions = new PolylineOptions()
                    .add(storeLatLng, latLng)
                    .width(5.0F)
                    .color(Color.RED)
                    .pattern(pattern);
            rangeLine = map.addPolyline(polyLineOptions);
        } else {
            // The early return keeps the blue tint; every other path falls through to the gray
            // tint at the end.
            if (!currentLocation.isFromMockProvider()) {
                saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                return;
            }
            //Verificar Fake GPS
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msgFakeGPS);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onBackPressed();
                }
            });
            builder.setCancelable(false);
            // Location updates keep arriving, so a new dialog is created only when none is
            // showing.
            if (fakeGpsDialog == null || !fakeGpsDialog.isShowing()) {
                fakeGpsDialog = builder.create();
                fakeGpsDialog.show();
            }
        }
        saveButton.getBackground().setTint(Color.GRAY);
    }

    /**
     * Fills the visit fields from the intent. When the extras are missing, ids default to 0 and
     * activityId defaults to 1, which the rest of the code treats as check-in.
     */
    private void readIntentExtras(){
        pointOfSale = getIntent().getStringExtra("pointOfSale");
        posCode = getIntent().getStringExtra("posCode");
        storeLatitude = getIntent().getDoubleExtra("latitude",0.0);
        storeLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        appointmentId = getIntent().getIntExtra("idAppointment", 0);
        subretailId = getIntent().getIntExtra("idSubretail", 0);
        appointmentActivityId = getIntent().getIntExtra("idAppointmentActivity",0);
        activityId = getIntent().getIntExtra("idActivity",1);
        activityName = getIntent().getStringExtra("activityName");
    }

    /**
     * Only a visit whose status is exactly "Not Started" is reported as Started. A missing
     * statusActivity extra throws here.
     */
    private void markStartedIfNotStarted(){
        String status = getIntent().getStringExtra("statusActivity");
        if(status.equals("Not Started")){
            updateActivityStatus("Started");
        }
    }

    /**
     * Returns the comment list for the spinner; countryId 13 or 28 selects the alternate arrays.
     * Any activityId other than 1 or 5 returns null, and onCreate then clears the saved session
     * and goes to login.
     */
    private ArrayAdapter<CharSequence> createCommentsAdapter(){
        switch (activityId) {
            case 1:
                if(countryId == 13 || countryId == 28)
                    return ArrayAdapter.createFromResource(this, R.array.checkInCommentsArrayBrazil, R.layout.support_simple_spinner_dropdown_item);
                return ArrayAdapter.createFromResource(this, R.array.checkInCommentsArray, R.layout.support_simple_spinner_dropdown_item);
            case 5:
                if(countryId == 13 || countryId == 28)
                    return ArrayAdapter.createFromResource(this, R.array.checkOutCommentsArrayBrazil, R.layout.support_simple_spinner_dropdown_item);
                return ArrayAdapter.createFromResource(this, R.array.checkOutCommentsArray, R.layout.support_simple_spinner_dropdown_item);
            default:
                return null;
        }
    }

    /**
     * Any RESULT_OK is taken as the camera result, since requestCode is not checked. The button is
     * disabled so the photo cannot be retaken, and the file is compressed into photoBytes. On
     * failure the button is enabled again and photoBytes is cleared, so saveCheckIn asks for a
     * photo again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            takePictureButton.getBackground().setTint(Color.GRAY);
            takePictureButton.setEnabled(false);
            try{
                ImageCompressor compressor = new ImageCompressor(getBaseContext());
                photoBytes = compressor.compressToBytes(photoFile.getAbsolutePath());
            }catch(Exception ex){
                reportException(ex);
                System.out.println(ex.toString());
                ex.printStackTrace();
                photoBytes = null;
                takePictureButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                takePictureButton.setEnabled(true);
            }
        }
    }

    /**
     * super.onBackPressed already finishes this screen. A check-in also stops GPS updates, while a
     * check-out goes back to the activities list through openActivities.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(checkType()==1) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            finish();
        }else{
            openActivities();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnTakePicture:
                takePictureWithPermission();
                break;
            case R.id.btnSaveCheckIn:
                saveCheckIn();
                break;
        }
    }

    /**
     * The map loads asynchronously, so location tracking starts in onMapReady; onResume returns
     * early until map is set.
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
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.checkInMap)).getMapAsync(this); //Set the callback for the map load

        readIntentExtras();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = findViewById(R.id.generic_bar_title);
        titleView.setText(activityName);


        ImageView genericImageView =findViewById(R.id.generic_notification_image_view);
        genericImageView.setVisibility(View.GONE);
        TextView genericNotificationCounter =findViewById(R.id.generic_notification_counter_badge);
        genericNotificationCounter.setVisibility(View.GONE);

        SharedPreferences userPrefs = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        countryId = userPrefs.getInt("userCountryId", 0);
        userId = userPrefs.getInt("userId", 0);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loadingLocation));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);

        ProgressBar progressBar=new ProgressBar(getBaseContext());
        Drawable d=progressBar.getIndeterminateDrawable().mutate();
        d.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        loadingDialog.setIndeterminateDrawable(d);

        // Dismissing before showing keeps a single visible instance. The dialog stays up until the
        // first map fix arrives in onLocationUpdated.
        loadingDialog.dismiss();
        loadingDialog.show();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        callback = new com.google.android.gms.location.LocationCallback() {

        };

        commentSpinner = findViewById(R.id.checkInComm);
        ArrayAdapter<CharSequence> adapter = createCommentsAdapter();
        if (adapter == null) {//Unknown activity type: clear the session and return to the login screen.
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.clear();
            editor.commit();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        commentSpinner.setAdapter(adapter);
        storeNameView = findViewById(R.id.txtStoreName);
        storeNameView.setText(pointOfSale);

        takePictureButton = findViewById(R.id.btnTakePicture);
        takePictureButton.setOnClickListener(this);
        saveButton = findViewById(R.id.btnSaveCheckIn);
        saveButton.setOnClickListener(this);

        // Runs after the views exist; the "Started" update's onPostExecute dismisses loadingDialog
        // even though no fix has arrived yet.
        markStartedIfNotStarted();

        //Get Phone IMEI Permission
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        int permsRequestCode = 1;
        // This shares request code 1 with the camera request. onRequestPermissionsResult needs
        // three results for that code, so this one-permission result does nothing there.
        ActivityCompat.requestPermissions(this,perms, permsRequestCode);

        botButton = findViewById(R.id.bot_activity);
        botButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent botIntent = new Intent(CheckInActivity.this, BotFrameworkActivity.class);
                startActivity(botIntent);
            }
        });
    }

    @Override
    protected void onDestroy(){
        // Dismisses the loading dialog so it is not left attached to a destroyed window;
        // exceptions from super.onDestroy are only printed.
        loadingDialog.dismiss();
        try{
            super.onDestroy();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        loadingDialog.dismiss();
        // The toolbar Up button mirrors onBackPressed: a check-out returns to the activities list,
        // and anything else stops GPS and finishes.
        if(item.getItemId()==android.R.id.home) {
            if(checkType()==2) {
                openActivities();
            }else {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the GPS listener while the screen is not visible; onResume restarts updates
        // through startLocationUpdates.
        if(isLocationEnabled() && hasLocationPermission()){
            if(locationManager!=null) {
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 is the fine-location request and starts tracking when granted. Code 1 launches
        // the camera only when all three camera and storage permissions are granted.
        switch(requestCode){
            case 0:
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startLocationUpdates();
                }
                break;
            case 1:
                //Camera + Storage permissions
                if((grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){
                    launchCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before onMapReady there is nowhere to draw, and onMapReady starts updates itself.
        if(map == null) return;
        if(hasLocationPermission()){
            if(isLocationEnabled()){
                initialLocationSet = false;
                loadingDialog.show();
                startLocationUpdates();
            }else{
                showLocationSettingsDialog();
            }
        }else{
            requestLocationPermission();
        }
    }

    /**
     * Keeps the map and checks permission and settings. It then adds the store marker and a circle
     * of maxDistance meters, so what the user sees matches the range check used for saving.
     */
    @Override
    public void onMapReady(GoogleMap cMap) {
        map = cMap;
        initLocationManager();

        map.setOnMyLocationClickListener(this);
        map.setOnMyLocationButtonClickListener(this);

        storeLatLng = new LatLng(storeLatitude, storeLongitude);
        map.addMarker(new MarkerOptions().position(storeLatLng).title(pointOfSale))
                .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.store));

        map.addCircle(new CircleOptions()
                .center(storeLatLng)
                .radius(maxDistance)
                .strokeColor(Color.BLUE)
                .fillColor(0x220000FF)
                .strokeWidth(5.0F));
        startLocationUpdates();
    }

    /**
     * Feeds two paths. The LocationManager GPS provider calls the listener at most every 5000 ms
     * or 10 m and drives the save-button tint. The map's my-location layer calls
     * onLocationUpdated, which drives the camera, the range line and the mock check. Each call
     * replaces locationListener with a new instance.
     */
    private void startLocationUpdates() {
        if(isLocationEnabled()){
            if(hasLocationPermission()){
                createLocationListener();
                Criteria locationCriteria = new Criteria();
                locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
                // Rechecks the runtime permission right before the request, because
                // requestLocationUpdates requires the permission to be granted at the moment it is
                // called.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000,10,locationListener);
                try {
                    map.setMyLocationEnabled(true);
                    map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            onLocationUpdated(location);

                        }
                    });
                }catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }else{
                requestLocationPermission();
            }
        }
    }

    /**
     * Builds the GPS listener. Each fix updates currentLocation and tints the save button; an
     * in-range fix also enables the button. Once a fix is within 30 m, for example at 25 m, it
     * unregisters itself, while the map listener keeps updating.
     */
    private void createLocationListener() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if(location!=null){
                    currentLocation = location;
                    double storeDistance = distanceToStore();

                    if(storeDistance <= maxDistance){
                        saveButton.setEnabled(true);
                        saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                    }else{
                        saveButton.getBackground().setTint(Color.GRAY);
                    }
                    if(distanceToStore() <= 30) {
                        locationManager.removeUpdates(this);
                    }
                }
            }

            // Turning off the provider grays the button and stops updates, then sends the user to
            // location settings or asks for permission, whichever is missing.
            @Override
            public void onProviderDisabled(String provider)
            {
                try{
                    saveButton.getBackground().setTint(Color.GRAY);
                    locationManager.removeUpdates(locationListener);
                    if(!isLocationEnabled()){
                        showLocationSettingsDialog();
                    }else{
                        if(!hasLocationPermission()){
                            requestLocationPermission();
                        }
                    }
                }catch(Exception e){
                    System.out.println(e.getMessage());
                }
            }

            // Registers a fresh listener when the provider comes back; startLocationUpdates
            // rechecks settings and permission first.
            @Override
            public void onProviderEnabled(String provider)
            {
                startLocationUpdates();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };
    }

    /**
     * Above API 18 it reads the LOCATION_MODE setting and treats anything except off as enabled.
     * On older releases it checks for a non-empty allowed-providers list. A missing setting counts
     * as disabled.
     */
    private boolean isLocationEnabled() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                int mode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                return mode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                System.out.println(e.toString());
                return false;
            }
        }else{
            String locationProviders = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Does not start updates; it only refreshes locationManager, or sends the user to settings or
     * a permission prompt when something is missing.
     */
    private void initLocationManager() {
        if(hasLocationPermission()){
            if(isLocationEnabled()){
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            }else{
                showLocationSettingsDialog();
            }
        }else{
            requestLocationPermission();
        }
    }

    /**
     * Non-cancelable, so the user must open the location settings screen; onResume checks again on
     * return.
     */
    private void showLocationSettingsDialog(){
        try{
            locationDialogBuilder = new AlertDialog.Builder(this);
            locationDialogBuilder.setTitle(R.string.attention);
            locationDialogBuilder.setMessage(R.string.msgTurnOnLocServices);
            locationDialogBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            locationDialogBuilder.setCancelable(false);
            locationDialog = locationDialogBuilder.create();
            locationDialog.show();
        }catch(Exception e){

            reportException(e);
            System.out.println(e.getMessage());
        }
    }

    private boolean hasLocationPermission() {
        // Runtime permissions start at API 23, so earlier releases count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // The fine permission, the one requested, must be granted for this to return true.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

    }

    private boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests fine location under code 0 and then phone state under code 1, one right after the
     * other; only the code 0 result starts location updates.
     */
    private void requestLocationPermission() {
        String[] perms = {"android.permission.ACCESS_FINE_LOCATION"};
        int permsRequestCode = 0;
        ActivityCompat.requestPermissions(this,perms, permsRequestCode);
        String[] phoneStatePerm = {"android.permission.READ_PHONE_STATE"};
        int phoneStateReqCode = 1;
        ActivityCompat.requestPermissions(this,phoneStatePerm, phoneStateReqCode);
    }

    private void requestCameraPermissions(){
        int requestPermsCode = 1;
        ActivityCompat.requestPermissions(this, cameraAndStoragePermissions, requestPermsCode);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Creates a time-stamped temporary JPEG in the app's pictures directory and passes its content
     * URI to the camera through FileProvider. The result comes back to onActivityResult. On
     * failure it reports the exception and offers a retry that goes through the permission check
     * again.
     */
    private void launchCamera(){
        try {
            ensurePhotoDirectory();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            photoFile = File.createTempFile(timeStamp + "pos_man", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            if (photoFile != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", photoFile));
                startActivityForResult(cameraIntent, 1);
            }
        } catch (Exception e) {
            reportException(e);
            System.out.println(e.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.msgCantStartCamera);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    takePictureWithPermission();
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Returns "" when READ_PHONE_STATE is missing, after requesting it; otherwise the telephony
     * device id. If that is null or empty it returns Build.SERIAL, and on any exception it reports
     * the error and returns "Not Found".
     */
    public String getDeviceImei(Context context) {
        String deviceUniqueIdentifier = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {"android.permission.READ_PHONE_STATE"};
                int permsRequestCode = 1;
                ActivityCompat.requestPermissions(CheckInActivity.this, perms, permsRequestCode);
                return "";
            }
            deviceUniqueIdentifier = tm.getDeviceId();
            if (null != deviceUniqueIdentifier && !deviceUniqueIdentifier.isEmpty())
                return deviceUniqueIdentifier;
            else
                return Build.SERIAL;
        } catch (Exception ex) {
            reportException(ex);
            ex.printStackTrace();
            return "Not Found";
        }
    }
}
