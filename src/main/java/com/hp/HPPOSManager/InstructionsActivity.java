/*
 * Loads the instructions for one survey from a SOAP service and shows them in a WebView. onCreate
 * sets up the action bar, the notification badge and a progress dialog, reads the survey id and
 * starts LoadInstructionsTask. The task calls the service in the background. When it finishes, it
 * either renders the returned instructions, offers a retry when the device is offline or the call
 * failed, or warns that the survey has no instructions.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import org.ksoap2.serialization.SoapObject;

public class InstructionsActivity extends AppCompatActivity {
    /**
     * Survey id from the "SurveyId" extra, 0 when the extra is absent; sent to the service as the
     * request's survey property.
     */
    int surveyId;
    ProgressDialog progressDialog;
    WebView instructionsView;

    // Notification badge -------------------
    public static TextView notificationBadge;
    // ------------------------------------------------

    @Override
    public void onBackPressed(){
        // finish() is called after the default back handling as well, and the up arrow calls
        // finish() directly, so both ways out close this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        this.setContentView(R.layout.instructions);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the survey title
        TextView titleLbl = (TextView) findViewById(R.id.generic_bar_title);
        titleLbl.setText(getResources().getString(R.string.survey_title));

        // Notification badge -------------------
        ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // When the user taps the notification button send him to the notification page
                Intent notificationActivity = new Intent(InstructionsActivity.this,NotificationActivity.class);
                startActivity(notificationActivity);

            }
        });

        // Get the number of unread notifications
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationNumber = prefs.getInt("notificationCounter", 0);

        // Initiate and configure the notification badge
        notificationBadge = (TextView)  findViewById(R.id.generic_notification_counter_badge);
        if(notificationNumber == 0){
            notificationBadge.setVisibility(TextView.GONE);
        } else{
            notificationBadge.setText(Integer.toString(notificationNumber));
            notificationBadge.setVisibility(TextView.VISIBLE);
        }//else
        // ------------------------------------------------

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.getResources().getString(R.string.dialogMessageSchedule_surveys));
        progressDialog.setMessage(this.getResources().getString(R.string.dialogMessageSchedule1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // The task starts before instructionsView is looked up below. onPostExecute is posted to
        // the main thread and runs only after onCreate returns, and by then the view is assigned.
        readIntentExtras();
        loadInstructions();

        instructionsView = (WebView) findViewById(R.id.webViewInstructions);

    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadInstructions(){
        //Start background task
        InstructionsActivity.LoadInstructionsTask loadTask = new InstructionsActivity.LoadInstructionsTask();
        loadTask.execute();
    }//loadInstructions

    /**
     * onPreExecute builds the request from surveyId on the main thread, doInBackground performs
     * the call, and onPostExecute decides which outcome to show, all through the shared request
     * and online fields.
     */
    private class LoadInstructionsTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean online;

        @Override
        protected Void doInBackground(Void... params) {

            try{

                request.call();

            }catch (Exception e) {
                //handle request error
                System.out.println(e.toString());

                //Notify error
                online = false;

            }//catch

            return null;
        }//doInBackground

        @Override
        protected void onPostExecute(Void nothing){
            super.onPostExecute(nothing);

            //Get request response
            SoapObject instruction = request.getResponse();
            // This variable is assigned on the offline path and on the no-instructions path and
            // shown at the end of the method. The success path returns before reaching that point.
            AlertDialog.Builder alert;
            // The retry alert is not cancelable, so Retry is its only way out, and each retry runs
            // a new task instance.
            if(!online){

                alert = new AlertDialog.Builder(InstructionsActivity.this);
                alert.setMessage(R.string.msgVerifyConn);
                alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                //retry
                                loadInstructions();
                            }
                        }
                );
                alert.setCancelable(false);

            } else {
                // Zero properties means the service has no instructions for this survey, which
                // leads to the attention alert in the else branch.
                if (instruction.getPropertyCount() > 0) {

                    for (int i = 0; i < instruction.getPropertyCount(); i++) {

                        try {
                            SoapObject instructionObject = (SoapObject) instruction.getProperty(i);
                            // fromHtml decodes entities and drops tags, so stored text such as
                            // "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>". The WebView then
                            // renders that result as real HTML.
                            String text = Html.fromHtml(instructionObject.getPrimitivePropertyAsString("INSTRUCTIONS")).toString();
                            // Every entry loads into the same WebView, so when several are
                            // returned, the last one that parses is the one the user sees.
                            instructionsView.loadData(text, "text/html", null);


                        } catch (Exception e) {
                            //handle error
                            e.printStackTrace();
                        }//catch
                    }//for

                    progressDialog.dismiss();
                    // Returning here skips the shared alert at the end of the method, so a
                    // successful load shows no dialog.
                    return ;
                }else {
                    progressDialog.dismiss();
                    alert = new AlertDialog.Builder(InstructionsActivity.this);
                    alert.setTitle(R.string.attention);
                    alert.setMessage(R.string.notInstructions);
                    alert.setPositiveButton(R.string.accept, null);
                }
            }
            // Reached only on the offline path, showing the retry alert, or on the empty path,
            // showing the attention alert.
            alert.create().show();

        }//onPostExecute

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

            //Validate network status
            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            online = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SURVEY_INSTRUCTIONS.toString(),
                    SoapActionName.WEB_SERVICE_GET_SURVEY_INSTRUCTIONS.toString());
            // The property name includes a trailing space inside the quotes, exactly as written.
            request.addProperty("ID_Survey ", surveyId);

        }//onPreExecute

    }//LoadInstructionsTask
    private void readIntentExtras(){
        surveyId = getIntent().getIntExtra("SurveyId", 0);
    }//readIntentExtras


}//InstructionsActivity
