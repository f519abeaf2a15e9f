/*
 * Lets a user request a password reminder for an email address. The button validates the email
 * field, checks connectivity and starts PasswordReminderTask, which sends the email to a SOAP
 * service in the background. When offline, a non-cancelable dialog retries the whole request. If
 * the call throws, a short toast asks the user to check the connection and the screen stays open;
 * otherwise a confirmation toast appears and the activity finishes.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;


/**
 * A screen that requests a password reminder for an email address.
 */
public class LoginActivity_missed_credentials extends AppCompatActivity {

    /**
     * Keep track of the running reminder task.
     */
    private PasswordReminderTask reminderTask = null;

    // UI references.
    public AutoCompleteTextView emailField;
    /**
     * Refreshed on each request and read only after the email passes validation, to choose between
     * starting the task and showing the retry dialog.
     */
    public boolean connected;

    /**
     * Same rule as the login form: any text containing an @ passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * A validation error is shown on the field and stops the request; connectivity is checked
     * before validation but consulted only after the email is valid.
     */
    private void requestPasswordReminder() {
        Context context = this.getApplicationContext();
        NetworkChecker connectionChecker = new NetworkChecker(context);
        connected = connectionChecker.isOnline();

        // Store values at the time of the request.
        String email = emailField.getText().toString();

        // Check for required email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
        } else {
            if (connected) {
                reminderTask = new PasswordReminderTask();
                reminderTask.execute((Void) null);
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPasswordReminder();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }
        }
    }

    /**
     * failed is set only when call throws, and onReminderSent reads it on the UI thread after
     * doInBackground. A call that returns without throwing counts as sent, whatever the response
     * holds.
     */
    private class PasswordReminderTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_SendPasswordReminder.toString(), SoapActionName.WEB_SERVICES_SEND_PASSWORD_REMINDER.toString());
            // Reads the field text again when the task starts, untrimmed, unlike the trimmed email
            // the login task sends.
            request.addProperty("email",emailField.getText().toString());
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {

                request.call();
            } catch (Exception exception) {
                System.out.println(exception.toString());
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            onReminderSent(param);
        }

        protected void onReminderSent(Void param) {
            super.onPostExecute(param);
            reminderTask = null;

            if (failed) {
                Toast.makeText(LoginActivity_missed_credentials.this, R.string.msgVerifyConn, Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(LoginActivity_missed_credentials.this, "Enviado", Toast.LENGTH_SHORT).show();
            finish();
        }

        /**
         * A cancelled task only clears the reference; no toast appears.
         */
        @Override
        protected void onCancelled() {
            reminderTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        // Add main bar
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.generic_bar);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The title view belongs to the custom bar set just above and is found before the content
        // layout is set; its text is blanked.
        TextView standardTitle = (TextView) findViewById(R.id.generic_bar_title);
        standardTitle.setText("");

        setContentView(R.layout.activity_login_missed_credentials);

        Button recoverButton = (Button) findViewById(R.id.email_missed_credentials_button);
        emailField = (AutoCompleteTextView) findViewById(R.id.email_missed_credentials);

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPasswordReminder();
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home, the up arrow enabled in onCreate, just finishes this screen; the superclass
            // still receives every item afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }
}
