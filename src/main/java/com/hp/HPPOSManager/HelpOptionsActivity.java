/*
 * Shows a help topic whose answer is chosen from a list of options instead of typed. onCreate
 * fills the action bar, the notification badge and the message, and then starts LoadOptionsTask.
 * That task fetches the options for the user and topic and fills the spinner, with a blank first
 * entry. The spinner listener records the chosen position. sendSelectedOption maps that position
 * back to an option, sanitizes the option's name, and sends it through SendOptionTask to the same
 * send-help service used for typed replies, then handles the reply in the same way.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class HelpOptionsActivity extends AppCompatActivity {
    int helpId;
    String messageHelp;
    String subtitleHelp;
    /**
     * Parallel to the spinner's string list: index 0 is a blank placeholder and index i holds the
     * option shown at spinner position i. It stays null until a load returns at least one option.
     */
    ArrayList<LabelPair> optionList;
    ArrayAdapter<String> optionAdapter;
    String comments;
    int userId;
    Spinner optionSpinner;
    /**
     * Last spinner position reported by the listener; 0 (the placeholder) until the user picks
     * something.
     */
    int selectedIndex;

    private ProgressDialog progressDialog;

    // Notification badge -------------------
    AlertDialog.Builder alertBuilder;
    public static TextView notificationBadge;
    // ------------------------------------------------

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy(){
        // Release the badge only if it still belongs to this screen
        if(notificationBadge == findViewById(R.id.generic_notification_counter_badge)){
            notificationBadge = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        this.setContentView(R.layout.help_options);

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
                Intent notificationActivity = new Intent(HelpOptionsActivity.this,NotificationActivity.class);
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

        TextView textLbl = (TextView) findViewById(R.id.lblHelpOptions);
        // "\\n " in Java source is the literal text backslash, n, space. Each occurrence becomes
        // two line separators, so "A.\n B." is shown as "A.", a blank line, then "B.". messageHelp
        // comes from getStringExtra, which returns null when the extra is missing, so the caller
        // must supply it.
        String message = messageHelp.replace("\\n ",
                System.getProperty("line.separator") +
                System.getProperty("line.separator"));
        textLbl.setText(message);

        optionSpinner = (Spinner) findViewById(R.id.lstHelpOptions);
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id){
                // Only the position is stored. The option itself is looked up in optionList when
                // the user sends.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Button sendButton = (Button) findViewById(R.id.btnHelpOptionsSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelectedOption();
            }
        });

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        userId = preferences.getInt("userId", 0);

        // This starts before progressDialog is created a few lines below. That still works because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned.
        loadOptions();

        //initialize progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(this.getResources().getString(R.string.dialogTitlePublishing));
        progressDialog.setMessage(this.getResources().getString(R.string.dialogMessageHelp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        //Set ProgressBar color
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this,R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendSelectedOption(){
        // Before the options load, or when the service returned none, optionList is null and the
        // send falls through to the "nothing to send" alert.
        LabelPair selected = optionList != null ? optionList.get(selectedIndex) : null;
        // The key holds the option's NAME_OPTION text, so the option's name, not its ID_OPTION
        // value, is what ends up in comments.
        String message = selected != null ? selected.getKey() : null;
        // True when there is no selected option or when its key is null or empty.
        boolean emptyMessage = (message != null && !message.isEmpty()) ? false : true;

        if(emptyMessage){

            AlertDialog.Builder alert = new AlertDialog.Builder(HelpOptionsActivity.this);
            alert.setMessage(R.string.help_message_no_send);
            alert.setPositiveButton(R.string.accept, null);
            alert.create().show();

        }else{

            // Sanitize the comment before sending
            comments = new TextSanitizer().sanitize(message);

            //Start background task
            startSendTask();

        }//else

    }//sendSelectedOption

    private void readIntentExtras(){
        helpId = getIntent().getIntExtra("idHelp", 0);
        messageHelp = getIntent().getStringExtra("messageHelp");
        subtitleHelp =getIntent().getStringExtra("subtitleHelp");
    }//readIntentExtras

    private void loadOptions(){
        //Start background task
        LoadOptionsTask loadTask = new LoadOptionsTask();
        loadTask.execute();
    }//loadOptions

    /**
     * Fetches the options for this user and help topic. On failure it keeps offering a retry, and
     * on success it rebuilds both optionList and the spinner adapter.
     */
    private class LoadOptionsTask extends AsyncTask<Void, Void, Void>{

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

            SoapObject response = request.getResponse();

            // Offline covers both cases: the network check failed before the call, or the call
            // threw.
            if(!online){

                progressDialog.dismiss();

                //Show error and retry
                AlertDialog.Builder alert = new AlertDialog.Builder(HelpOptionsActivity.this);
                alert.setMessage(R.string.msgVerifyConn);
                // Each retry starts a brand-new LoadOptionsTask, because an AsyncTask instance can
                // be executed only once.
                alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //retry
                        loadOptions();
                    }
                });

                //Show alert
                alert.setCancelable(false);
                // The builder was made non-cancelable, so back and outside taps do not close this
                // alert; Retry is its only button.
                alert.create().show();

            }else {

                // With zero properties, optionList and the spinner are left exactly as they were,
                // which means null and empty on the first load.
                if(response.getPropertyCount() > 0){

                    optionList = new ArrayList<>();
                    ArrayList<String> options = new ArrayList<>();
                    // The blank placeholder is added to both lists at the same index, so spinner
                    // position 0 maps to optionList.get(0).
                    optionList.add(new LabelPair());
                    options.add("");

                    for (int i = 0; i < response.getPropertyCount(); i++) {

                        try{
                            //Get option object
                            SoapObject optionObject =(SoapObject)response.getProperty(i);

                            // Both property lookups happen before anything is added. An entry that
                            // throws is therefore skipped in both lists, and their positions stay
                            // aligned; for example, if the second of three entries fails, the
                            // spinner shows blank, first and third at positions 0 to 2.
                            LabelPair option = new LabelPair();
                            option.setValue(optionObject.getPrimitivePropertyAsString("ID_OPTION"));
                            option.setKey(optionObject.getPrimitivePropertyAsString("NAME_OPTION"));

                            optionList.add(option);

                            options.add(optionObject.getPrimitivePropertyAsString("NAME_OPTION"));

                        } catch (Exception e) {
                            //handle error
                            e.printStackTrace();
                        }//catch
                    }//for

                    optionAdapter = new ArrayAdapter<>(HelpOptionsActivity.this,
                            android.R.layout.simple_spinner_item, options);

                    optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter's positions match optionList indices one-for-one, which is what
                    // lets sendSelectedOption use selectedIndex directly.
                    optionSpinner.setAdapter(optionAdapter);

                }//if

                //Ocultar diaálogo
                progressDialog.dismiss();

            }//else
        }//onPostExecute

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

            //Validate network status
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            online = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_HELP_OPTIONS.toString(),
                    SoapActionName.WEB_SERVICE_GET_HELP_OPTIONS.toString());
            request.addProperty("idUser", userId);
            request.addProperty("idHelp", helpId);
        }//onPreExecute

    }//LoadOptionsTask

    /**
     * Shows the blocking dialog and then starts a one-shot SendOptionTask. The task's
     * onPostExecute dismisses the dialog.
     */
    private void startSendTask() {

        //Show dialog
        progressDialog.show();

        //Start background task
        HelpOptionsActivity.SendOptionTask sendHelpTask = new HelpOptionsActivity.SendOptionTask();
        sendHelpTask.execute();

    }//startSendTask

    /**
     * Builds the request in onPreExecute on the main thread from userId, helpId and comments. It
     * posts in the background and then interprets the reply on the main thread.
     */
    private class SendOptionTask extends AsyncTask<Void, Void, Void>{

        SoapRequest request;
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

            SoapPrimitive response = request.getBinaryResponse();

            //Hide dialog
            progressDialog.dismiss();

            if(online){
                if(response != null && !response.toString().isEmpty()){

                    // The reply must be an integer string such as "1"; only exactly 1 is treated
                    // as success.
                    int helpCount = Integer.parseInt(response.toString());

                    // Any other count, such as "0", shows nothing and keeps the current selection.
                    if(helpCount == 1){

                        //Reset data after update
                        resetAfterSend();

                        //Abrir alertDialogBuilder
                        alertBuilder = new AlertDialog.Builder(HelpOptionsActivity.this);
                        alertBuilder.setTitle(R.string.help_message_send_title);
                        alertBuilder.setMessage(R.string.help_message_send_no_id);

                        alertBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // The empty listener just lets OK close the dialog.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        //Mostrar alertDialog
                        alertBuilder.show();

                    }//if

                }//if
            }else{
                //Show error
                AlertDialog.Builder alert = new AlertDialog.Builder(HelpOptionsActivity.this);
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
            // The network state is sampled once here, before the call. If the device was offline,
            // or the call throws, the reply is ignored and the error alert is shown.
            online = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_SEND_HELP_NOTIFICATION.toString(),
                    SoapActionName.WEB_SERVICE_SEND_HELP_NOTIFICATION.toString());
            // The same userId travels as "idAdvisor" here but as "idUser" in LoadOptionsTask.
            request.addProperty("idAdvisor", userId);
            request.addProperty("idHelp", helpId);
            request.addProperty("comments", comments);

        }//onPreExecute

    }//SendOptionTask

    /**
     * Moves the spinner back to the blank placeholder at position 0 after a confirmed send. The
     * false argument skips the selection animation.
     */
    private void resetAfterSend() {

        //Hide dialog
        progressDialog.dismiss();

        //Reset option selection
        optionSpinner.setSelection(0, false);

    }//resetAfterSend
}
