/*
 * Records locally that the inventory activity for a POS is finished, sends inventory registrations
 * with quantity -1 for one SKU, and then closes without setting a layout. onCreate reads the
 * product and appointment from the intent and writes the completion through recordCompletion. When
 * the device is online, it then starts three RegisterInventoryTask instances, one for each
 * inventory type from 1 to 3. Each task whose reply is non-null starts an UpdateStatusTask that
 * reports the status as Completed. When the device is offline, a retry dialog keeps the screen
 * open until a connection is found.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapPrimitive;

public class InventoryActivityDelete extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * inventoryType is read by each RegisterInventoryTask in its onPreExecute, so it must be set
     * just before each execute call.
     */
    String itemName, posCode, sku, appointmentId, inventoryType;
    Boolean connected;
    String quantityBod, quantityExhibition, quantityDoa;
    public static TextView statusView;

    //Progress loading
    ProgressDialog progressDialog;

    //Current date and time
    Date startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);

        //progress
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        Intent intent = getIntent();
        itemName = intent.getStringExtra("name");
        posCode = intent.getStringExtra("posCode");
        sku = intent.getStringExtra("sku");
        appointmentId = intent.getStringExtra("appointmentID");
        quantityBod = intent.getStringExtra("q1");
        quantityExhibition = intent.getStringExtra("q2");
        quantityDoa = intent.getStringExtra("q3");

        NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
        // Sampled once here; the retry button refreshes it before calling checkConnectionAndFinish
        // again.
        connected = (networkChecker.isOnline());

        // The local completion is written before the network check, so it is stored even when the
        // device is offline.
        recordCompletion();

        checkConnectionAndFinish();
    }

    //Check if there is Internet connection
    private void checkConnectionAndFinish() {
        if (connected) {
            //Register the inventory
            for (int i = 1; i <= 3; i++) {
                inventoryType = String.valueOf(i);
                new RegisterInventoryTask().execute();
            }
        } else {
            //progress
            progressDialog.dismiss();

            // The dialog cannot be cancelled, so retry is the only way on; each failed retry shows
            // a new dialog, and the return below keeps the activity from finishing.
            AlertDialog.Builder builder = new AlertDialog.Builder(InventoryActivityDelete.this);
            builder.setMessage(R.string.msgVerifyConn);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    connected = new NetworkChecker(getBaseContext()).isOnline();
                    checkConnectionAndFinish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            return;
        }

        //progress
        progressDialog.dismiss();

        // The activity finishes once the tasks are started. Tasks already started still run their callbacks
        // afterwards.
        finish();
    }

    private class RegisterInventoryTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;

        @Override
        protected void onPreExecute() {
            startTime = new Date();
            super.onPreExecute();
            LocaleUtil.applySavedLanguage(InventoryActivityDelete.this);

            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            connected = (networkChecker.isOnline());

            request = new SoapRequest(WebServiceName.WEB_SERVICES_REGISTER_INVENTORY.toString(), SoapActionName.WEB_SERVICES_REGISTER_INVENTORY.toString());
            request.addProperty("id_appointment", appointmentId);
            // The same fixed quantity of -1 is sent for each of the three inventory types.
            request.addProperty("quantity", "-1");
            request.addProperty("pos_code", posCode);

            // The time is formatted as yyyy-MM-dd HH:mm:ss and the space is then replaced, giving
            // a yyyy-MM-ddTHH:mm:ss string.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDateTime = df.format(startTime).replace(" ", "T");
            request.addProperty("date", formattedDateTime);
            request.addProperty("sku", sku.trim());
            request.addProperty("inventory_type", inventoryType);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Errors are only printed; onPostExecute then decides what to do by whether a
                // response is present.
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();
            // Any non-null reply, even an empty one, starts a status update, so one deletion can
            // be followed by up to three UpdateStatusTask calls.
            if (response != null) {
                if (!response.toString().isEmpty()) {
                    System.out.println("Next");
                }

                //Update status
                new UpdateStatusTask().execute();
            }
        }
    }

    /**
     * Opens the database through DatabaseHelper, empties T_INVENTORY_listInventoryActivity, then
     * updates or inserts the row for activity 3 at this POS in T_ACTIVITIES_COMPLETED with the
     * current date and time; each step catches and prints its own exception.
     */
    private void recordCompletion() {
        databaseHelper = new DatabaseHelper(getBaseContext());

        //first create the database
        try {
            databaseHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        //then open connection with database
        try {
            database = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        //first create the database
        try {
            databaseHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        //then open connection with database
        //try cath to be sure the database get created before open query
        try {
            database = databaseHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        try {
            databaseHelper.openDatabase();

            database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity ");

            // The date is stored as dd-MM-yyyy and the time as HH:mm:ss, both taken from the same
            // instant.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            //Calculate activity end date and time
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String strDate = sdf.format(date);
            String strTime = timeFormat.format(date);

            //add activity

            final int inventoryId = 3;

            /*
             *  first activity it's completed.
             *  Then update the row and add end date and hour
             */
            if (isActivityCompleted()) {
                // An existing row gets a new date, hour and appointment; otherwise a row is
                // inserted by position, so its values must follow the table's column order:
                // activity id, appointment, date, hour, POS code.
                database.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?",
                        new String[]{strDate, strTime, appointmentId, String.valueOf(inventoryId), posCode});
            } else {
                //then insert the activity
                database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)",
                        new String[]{String.valueOf(inventoryId), appointmentId, strDate, strTime, posCode});
            }
            databaseHelper.close();
            database.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Check if there is an activity that is completed
     *
     * @return boolean to inform DB if activity exists
     */
    private boolean isActivityCompleted() {
        boolean isActivityCompleted = false;
        int numberOfCompletedActivity = 0;

        try {
            // COUNT(COMPLETED_HOUR) counts only the rows for this POS and activity 3 whose hour is
            // not null, and always returns one row; a query error returns false, which makes
            // recordCompletion insert a row.
            Cursor cursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?",
                    new String[]{posCode, String.valueOf(3)});
            while (cursor.moveToNext()) {
                numberOfCompletedActivity = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (numberOfCompletedActivity > 0) {
            isActivityCompleted = true;
        }

        return isActivityCompleted;
    }

    /**
     * Sends a status of Completed to the activity status service; the reply is parsed as an
     * integer only so that a non-numeric reply gets logged, and the parsed value is not used.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            request.addProperty("id_appointment", "2");
            request.addProperty("id_activity", appointmentId);
            request.addProperty("status", "Completed");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            if (response != null) {
                try {
                    Integer.parseInt(response.toString());
                } catch (NumberFormatException e) {
                    System.out.println(e.toString());
                }
            }
        }
    }
}
