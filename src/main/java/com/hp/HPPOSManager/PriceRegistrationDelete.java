/*
 * Adds a special price registration for one SKU and appointment activity, then marks that activity
 * finished. onCreate reads the SKU and appointment id from the intent and checks connectivity. It
 * then either starts the insert task or shows a retry dialog that loops until the device is
 * online. The insert task builds its SOAP request on the UI thread, sends it in the background and
 * checks the reply back on the UI thread. A non-empty reply closes the screen and starts the
 * status update task. Both tasks read the shared fields sku and appointmentId, and the insert task
 * also sets registrationDate and drives progressDialog.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Sends a price registration whose price and price type are both "-1" for the given SKU and
 * appointment activity, then reports that activity as "Completed". The activity closes itself and
 * sends that report only when the insert returns a response.
 */
public class PriceRegistrationDelete extends AppCompatActivity {

    /**
     * Both values come from intent extras and are sent unchanged in the requests; a missing extra
     * leaves them null.
     */
    String sku, appointmentId;
    /**
     * Set again at the start of every insert attempt, so a retried insert carries the time of that
     * attempt, not of the first one.
     */
    Date registrationDate;
    ProgressDialog progressDialog;
    /**
     * Boxed Boolean that is unboxed in startInsertOrRetry; it is always assigned in onCreate
     * before the first call.
     */
    Boolean isConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the user cannot close the spinner while the insert request is in
        // flight; only the insert task shows and dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        LocaleUtil.applySavedLanguage(this);

        sku = getIntent().getStringExtra("sku");
        appointmentId = getIntent().getStringExtra("appointmentID");
        isConnected = new NetworkChecker(getBaseContext()).isOnline();
        // Connectivity is sampled here. The retry path samples it again before each attempt.
        startInsertOrRetry();
    }

    /**
     * Called once from onCreate and again from each Retry tap. Every tap samples connectivity
     * first, so staying offline just shows a fresh dialog, and being online starts one insert
     * task.
     */
    private void startInsertOrRetry() {
        if (isConnected) {
            new InsertPriceRegistrationTask().execute();
        } else {
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msgVerifyConn);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // calls the insert price registration.
                    isConnected = new NetworkChecker(getBaseContext()).isOnline();
                    startInsertOrRetry();
                }
            });
            // The dialog has only the Retry button and cannot be cancelled, so the user's only way
            // on from it is to retry.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order, so service is
     * always built before it is called and before its response is read.
     */
    private class InsertPriceRegistrationTask extends AsyncTask<Void, Void, Void> {
        boolean connected;

        SoapRequest service;

        @Override
        protected Void doInBackground(Void... arg0) {

            try{
                // The return value is ignored and exceptions are only printed. Success or failure
                // is judged solely from getPrimitiveResponse in onPostExecute.
                service.callPrimitive();
            } catch (Exception e){
                System.out.println(e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.show();
            registrationDate = new Date();
            super.onPreExecute();

            connected = new NetworkChecker(getBaseContext()).isOnline();

            service = new SoapRequest(
                    WebServiceName.WEB_SERVICES_INSERT_PR.toString(),
                    SoapActionName.WEB_SERVICES_INSERT_PR.toString()
            );

            // SimpleDateFormat uses the device's default time zone, so the timestamp is local time
            // with no zone suffix.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            service.addProperty("price", "-1");
            service.addProperty("price_type", "-1");
            // Replacing the space gives the form yyyy-MM-ddTHH:mm:ss expected for a date-time text
            // value.
            service.addProperty("date", dateFormat.format(registrationDate).replace(" ", "T"));
            service.addProperty("sku", sku);
            service.addProperty("pos_code", "");
            service.addProperty("idAppoinmentActivity", appointmentId);
            service.addProperty("comment", "");
            service.addProperty("photo", null);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Read on the UI thread after doInBackground has returned, so the call has either
            // completed or thrown by now.
            final SoapPrimitive response = service.getPrimitiveResponse();

            // Only a present, non-empty response closes the screen and sends the status update.
            // Otherwise the screen stays open with a connection error. The progress dialog is
            // dismissed in both cases.
            if (response != null && !response.toString().isEmpty()){

                // finish() does not stop the task started next; it runs on its own after the
                // screen has closed.
                finish();

                // Update activity status.
                new UpdateActivityStatusTask().execute();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationDelete.this);
                builder.setMessage(R.string.error_connection);
                // A null listener makes the button only close the alert; no new insert is started
                // from here.
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }

            progressDialog.dismiss();

        }

    }

    /**
     * Sends the "Completed" status for the activity whose id came in as appointmentID; it is
     * started only from a successful insert.
     */
    private class UpdateActivityStatusTask extends AsyncTask<Void, Void, Void> {

        SoapRequest service;

        @Override
        protected Void doInBackground(Void... arg0) {

            try{
                service.callPrimitive();
            } catch (Exception e){
                System.out.println(e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            service = new SoapRequest(
                    WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(),
                    SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString()
            );

            service.addProperty("id_appointment","2");
            // The intent's appointment id is sent here as the activity id.
            service.addProperty("id_activity",appointmentId);
            service.addProperty("status","Completed");

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            final SoapPrimitive response = service.getPrimitiveResponse();
            if (response != null) {
                try {
                    // The parsed number is not kept. A numeric reply such as "12" passes silently,
                    // while a reply such as "OK" only prints a NumberFormatException.
                    Integer.parseInt(response.toString());
                } catch (NumberFormatException e) {
                    System.out.println(e.toString());
                }
            }

        }

    }

}
