/*
 * Shows one help topic: its title and message text come from the launching intent, the user types
 * a reply, and the sanitized reply is posted to the send-help SOAP service. onCreate wires the
 * custom action bar, the unread-notification badge, the send button and a progress dialog.
 * sendHelpMessage checks the text, stores it in comments and starts SendHelpTask. That task builds
 * its request on the main thread from helpId, userId and comments, calls the service in the
 * background, and then shows a success dialog, an error dialog or nothing.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import org.ksoap2.serialization.SoapPrimitive;

public class HelpMessageActivity extends AppCompatActivity {
    /**
     * Help topic id from the "idHelp" extra, 0 when the extra is absent; sent to the service as
     * "idHelp".
     */
    int helpId;
    String messageHelp;
    String subtitleHelp;
    /**
     * Sanitized text of the last accepted reply, set by sendHelpMessage just before the task
     * starts and read when SendHelpTask.onPreExecute builds the request.
     */
    String comments;
    /**
     * Advisor id read from the "userId" preference in onCreate, 0 when it is not stored; sent as
     * "idAdvisor".
     */
    int userId;
    EditText messageInput;

    private ProgressDialog progressDialog;

    // Notification badge -------------------
    AlertDialog.Builder alertBuilder;
    /**
     * Static, so it is shared by every instance of this screen and holds the badge view of the
     * most recently created one.
     */
    public static TextView notificationBadge;
    // ------------------------------------------------

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        this.setContentView(R.layout.help_message);

        // Must run before the title and message labels are filled, because both read subtitleHelp
        // and messageHelp set here.
        readIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleLbl = (TextView) findViewById(R.id.generic_bar_title);
        titleLbl.setText(subtitleHelp);

        // Notification badge -------------------
        ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // When the user taps the notification button send him to the notification page
                Intent notificationActivity = new Intent(HelpMessageActivity.this,NotificationActivity.class);
                startActivity(notificationActivity);

            }
        });

        // Get the number of unread notifications
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationNumber = prefs.getInt("notificationCounter", 0);

        // Initiate and configure the notification badge
        notificationBadge = (TextView)  findViewById(R.id.generic_notification_counter_badge);
        // A count of 0 hides the badge entirely; a stored count of 3 shows the text "3".
        if(notificationNumber == 0){
            notificationBadge.setVisibility(TextView.GONE);
        } else{
            notificationBadge.setText(Integer.toString(notificationNumber));
            notificationBadge.setVisibility(TextView.VISIBLE);
        }//else
        // ------------------------------------------------

        TextView textLbl = (TextView) findViewById(R.id.lblHelpMessage);
        // getStringExtra returns null when the extra is missing, so the caller must supply
        // "messageHelp". The Java literal "\\n " is a backslash, an n and a space, so the text
        // "Step one.\n Step two." becomes "Step one." followed by a blank line and then "Step
        // two.".
        String message = messageHelp.replace("\\n ",
                System.getProperty("line.separator") +
                        System.getProperty("line.separator"));
        textLbl.setText(message);

        messageInput = (EditText) findViewById(R.id.txtHelpMessage);

        Button sendButton = (Button) findViewById(R.id.btnHelpMessageSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendHelpMessage();

            }
        });

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        userId = preferences.getInt("userId", 0);

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.getResources().getString(R.string.dialogTitlePublishing));
        progressDialog.setMessage(this.getResources().getString(R.string.dialogMessageHelp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot close it while a send is running; only onPostExecute
        // and resetAfterSend dismiss it.
        progressDialog.setCancelable(false);

        //Set ProgressBar color
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        // mutate() gives this drawable its own state, so the blue tint does not change other
        // progress bars that share the same drawable.
        drawable.setColorFilter(ContextCompat.getColor(this,R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back key; the call then falls through
        // to the default handling.
        if (item.getItemId() == android.R.id.home){
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the typed reply. A reply that is empty or only whitespace, such as "   ", only shows
     * an alert and sends nothing. Otherwise the untrimmed text is sanitized and sent.
     */
    private void sendHelpMessage(){
        String message = messageInput.getText().toString();
        boolean emptyMessage = message.trim().isEmpty();

        if(emptyMessage){

            AlertDialog.Builder alert = new AlertDialog.Builder(HelpMessageActivity.this);
            alert.setMessage(R.string.help_message_no_send);
            alert.setPositiveButton(R.string.accept, null);
            alert.create().show();

        }else{

            // Sanitize the comment before sending
            comments = new TextSanitizer().sanitize(message);

            //Start background task
            startSendTask();

        }//else

    }//sendHelpMessage

    private void readIntentExtras(){
        helpId = getIntent().getIntExtra("idHelp", 0);
        messageHelp = getIntent().getStringExtra("messageHelp");
        subtitleHelp =getIntent().getStringExtra("subtitleHelp");
    }//readIntentExtras

    /**
     * The dialog is shown before execute so that it covers the whole request;
     * SendHelpTask.onPostExecute dismisses it.
     */
    private void startSendTask() {

        //Show dialog
        progressDialog.show();

        //Start background task
        HelpMessageActivity.SendHelpTask sendHelpTask = new HelpMessageActivity.SendHelpTask();
        sendHelpTask.execute();

    }//startSendTask

    /**
     * onPreExecute runs on the main thread inside execute() and creates the request from the
     * activity's fields. doInBackground performs the blocking call. onPostExecute runs back on the
     * main thread and reads the response from the same request object, so the three steps share
     * the request and online fields.
     */
    private class SendHelpTask extends AsyncTask<Void, Void, Void>{

        SoapRequest request;
        /**
         * Starts as the result of the network check and is cleared if the call throws, so true
         * means that the device looked online and the call completed.
         */
        boolean online;

        @Override
        protected Void doInBackground(Void... params) {

            try{

                // Failures are printed and mark the task offline, so onPostExecute shows an error.
                request.callBinary();

            } catch (Exception e){
                //handle request error
                System.out.println(e.toString());
                System.out.println(e.getMessage());

                //Notify error
                online = false;
            }//catch

            return null;
        }//doInBackground

        @Override
        protected void onPostExecute(Void nothing){
            super.onPostExecute(nothing);

            //Hide dialog
            progressDialog.dismiss();

            SoapPrimitive response = request.getBinaryResponse();

            // The network state is sampled once in onPreExecute, before the call. When it was
            // offline, or the call failed, the response is ignored and an error is shown.
            if(online){
                if(response != null && !response.toString().isEmpty()){

                    // The response must be a decimal integer string, for example "1".
                    int helpCount = Integer.parseInt(response.toString());

                    // Only a count of exactly 1 counts as success. Any other value, such as "0",
                    // shows no dialog and leaves the typed text in place.
                    if(helpCount == 1){

                        //Reset data after update
                        resetAfterSend();

                        //Abrir alertDialogBuilder
                        alertBuilder = new AlertDialog.Builder(HelpMessageActivity.this);
                        alertBuilder.setTitle(R.string.help_message_send_title);
                        alertBuilder.setMessage(R.string.help_message_send_no_id);

                        // The empty listener only lets the button close the dialog.
                        alertBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                }
                        });

                        //Mostrar alertDialog
                        alertBuilder.show();

                    }//if

                }//if
            }else{
                //Show error
                AlertDialog.Builder alert = new AlertDialog.Builder(HelpMessageActivity.this);
                alert.setMessage(R.string.msgVerifyConn);
                alert.setPositiveButton(R.string.accept, null);
                alert.create().show();
            }//else
        }//onPostExecute

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

            //Validate network status
            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            // The check happens here, before the call is made, so a connection lost later is
            // noticed only if callBinary throws.
            online = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_SEND_HELP_NOTIFICATION.toString(),
                    SoapActionName.WEB_SERVICE_SEND_HELP_NOTIFICATION.toString());
            // The same userId is sent under the name "idAdvisor", alongside the topic id and the
            // sanitized reply.
            request.addProperty("idAdvisor", userId);
            request.addProperty("idHelp", helpId);
            request.addProperty("comments", comments);

        }//onPreExecute

    }//SendHelpTask

    /**
     * Runs only after a confirmed send. Clearing the input means the next tap on send is rejected
     * until the user types something new, so the same text is not resent by accident.
     */
    private void resetAfterSend() {

        //Hide dialog
        progressDialog.dismiss();

        //Clear the message input
        messageInput.setText("");

    }//resetAfterSend

}//HelpMessageActivity
