/*
 * Shows a help topic that sends the user to a device settings screen. While the screen is being
 * built, a background SOAP call asks which kind of settings screen applies to this topic and
 * stores the answer in locationSettingType. The send button reads that field when it is tapped and
 * opens either the location source settings or the general settings. If the call fails, or is
 * still running when the button is tapped, the field is 0 and the location settings open.
 */
package com.hp.HPPOSManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import org.ksoap2.serialization.SoapPrimitive;

public class HelpSettingsActivity extends AppCompatActivity {
    int helpId;
    String messageHelp;
    String subtitleHelp;
    /**
     * Settings kind returned by the service. Values 0 and 1 open location source settings, and any
     * other value opens general settings; it stays 0 until the task finishes.
     */
    int locationSettingType;

    // Notification badge -------------------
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
        this.setContentView(R.layout.help_settings);

        // Besides reading the extras, this starts LoadSettingsTypeTask, so the lookup runs while
        // the rest of the screen is being built.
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
                Intent notificationActivity = new Intent(HelpSettingsActivity.this,NotificationActivity.class);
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

        TextView textLbl = (TextView) findViewById(R.id.lblHelpSettings);
        String message = messageHelp.replace("\\n ",
                System.getProperty("line.separator") +
                        System.getProperty("line.separator"));
        textLbl.setText(message);

        Button sendButton = (Button) findViewById(R.id.btnHelpSettingsSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value is read at tap time, so a tap made before the reply arrives uses the
                // default of 0. A reply of "2" would instead send the user to
                // android.settings.SETTINGS.
                if(locationSettingType == 0){
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }else if(locationSettingType == 1){
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }else{
                    startActivity(new Intent("android.settings.SETTINGS"));
                }

            }//onClick
        });

    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void readIntentExtras(){
        helpId = getIntent().getIntExtra("idHelp", 0);
        messageHelp = getIntent().getStringExtra("messageHelp");
        subtitleHelp =getIntent().getStringExtra("subtitleHelp");
        // Runs after helpId has been assigned, because the task's onPreExecute executes
        // synchronously inside execute() and puts helpId into the request.
        loadSettingsType();
    }//readIntentExtras

    /**
     * Fetches the settings kind for helpId. The network state is checked once before the call and
     * cleared if the call throws.
     */
    private class LoadSettingsTypeTask extends AsyncTask<Void, Void, Void>{

        SoapRequest request;
        boolean online;

        @Override
        protected Void doInBackground(Void... params) {

            try{

                request.callBinary();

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

            SoapPrimitive response = request.getBinaryResponse();

            // All three conditions must hold: the device was online, the call did not throw, and
            // the reply is non-empty. Otherwise the fallback branch runs.
            if(online && response != null && !response.toString().isEmpty()){ //Validate request status

                    // The reply must be an integer string; for example "1" stores 1 and the button
                    // then opens location settings.
                    locationSettingType = Integer.parseInt(response.toString());

            }else{
                //By default, open the location settings
                locationSettingType = 0;
            }//else

        }//onPostExecute

        @Override
        protected void onPreExecute()
        {

            super.onPreExecute();

            //Validate network status
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            online = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_TYPE_SETTINGS.toString(),
                    SoapActionName.WEB_SERVICE_GET_TYPE_SETTINGS.toString());
            // Only the topic id is sent; no user id is part of this request.
            request.addProperty("idHelp", helpId);
        }//onPreExecute

    }//LoadSettingsTypeTask

    private void loadSettingsType(){
        //Start loading background task
        LoadSettingsTypeTask loadSettingsTypeTask = new LoadSettingsTypeTask();
        loadSettingsTypeTask.execute();
    }//loadSettingsType

}//HelpSettingsActivity
