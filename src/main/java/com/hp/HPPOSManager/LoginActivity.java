/*
 * Drives the sign-in screen: it validates the email and password fields, requires a stored
 * terms-and-conditions acceptance, and sends the trimmed email and a password hash to an
 * authentication SOAP service through LoginTask. On a non-empty response, the user's profile
 * fields and token are written to the UserPreferences shared preferences and MainActivity opens;
 * onCreate later skips the form whenever a non-zero userId is already stored there. The language
 * comes from a saved preference, the device locale, a selection dialog or the options menu, and
 * each explicit choice is saved and restarts this activity. Loader callbacks query the device
 * profile's email addresses to fill the email field's suggestions.
 */
package com.hp.HPPOSManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;
import com.hp.HPPOSManager.theme.Sha1Hasher;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Refreshed from NetworkChecker at the start of each login or recovery attempt; onLoginResult
     * reads it to tell an offline failure apart from rejected credentials.
     */
    public Boolean connected;
    /**
     * Passed as the saved-state bundle when attemptLogin builds the terms dialog directly.
     */
    Bundle dialogArgs;

    /**
     * Keep track of the login task to avoid starting it twice.
     */
    private LoginTask loginTask = null;

    // UI references.
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    /**
     * Spinner that replaces formView while LoginTask runs; showProgress toggles the two views.
     */
    private View progressView;
    /**
     * Also becomes the focus target when a missing terms acceptance blocks the login.
     */
    private View formView;
    /**
     * Modal spinner dialog built in onCreate, before the early exit for signed-in users;
     * onLoginResult dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the code chosen in showLanguageDialog and starts as English.
     */
    private String language = "en";

    /**
     * Any string containing an @ passes, for example "a@". Empty input never reaches this check,
     * because attemptLogin tests for emptiness first.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Requires at least four characters, so "abc" fails and "abcd" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 3;
    }

    /**
     * Checks connectivity first. When offline, a non-cancelable dialog's Retry button calls this
     * method again, so the dialog keeps coming back until the device is online.
     */
    private void openCredentialsRecovery() {
        Context context = this.getApplicationContext();
        NetworkChecker connectionChecker = new NetworkChecker(context);

        connected = connectionChecker.isOnline();

        if (connected) {
            Intent forgotCredentialsActivity = new Intent(this, LoginActivity_missed_credentials.class);
            startActivity(forgotCredentialsActivity);
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.msgVerifyConn);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openCredentialsRecovery();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Builds the terms dialog on the activity's context. Agree stores TERMS_AND_CONDITIONS with a
     * synchronous commit before calling attemptLogin again, so the repeated check already reads
     * true.
     */
    public class TermsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setMessage(R.string.action_termsConditions)
                    .setPositiveButton(R.string.action_agree, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            SharedPreferences preferences = getSharedPreferences("PLANT_PLACES_PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("TERMS_AND_CONDITIONS", true);
                            editor.commit();
                            LoginActivity.this.attemptLogin();
                        }
                    });
            // Build the dialog and return it
            return builder.create();
        }
    }

    /**
     * List positions 0, 1 and 2 map to es, en and pt; any other position leaves the current
     * language value unchanged. After a choice, the locale is applied and saveLanguage restarts
     * the activity.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder
                .setItems(R.array.languageSelection,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0: language = "es"; break;
                            case 1: language = "en"; break;
                            case 2: language = "pt"; break;

                        }
                        setLocale(language);
                        LoginActivity.this.saveLanguage(language);
                    }
                });
        builder.create().show();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        SharedPreferences preferences = getSharedPreferences("PLANT_PLACES_PREFS", MODE_PRIVATE);
        NetworkChecker connectionChecker = new NetworkChecker(this.getApplicationContext());
        boolean termsConditions;
        boolean cancel = false;

        connected = connectionChecker.isOnline();

        // Stops a second attempt while a LoginTask is in flight; connected has already been
        // refreshed at this point. onLoginResult and onCancelled clear loginTask, which allows a
        // new attempt.
        if (loginTask != null) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        View focusView = null;

        // The password is checked before the email, and each failure overwrites focusView. Focus
        // therefore goes to the last failing check: the email field wins over the password field,
        // and formView wins over both when terms are missing.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Check for required email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        // Check for required terms and conditions acceptance
        termsConditions = preferences.getBoolean("TERMS_AND_CONDITIONS", false);
        if (!termsConditions) {
            TermsDialogFragment dialogView = new TermsDialogFragment();
            Dialog termsConditionsView = dialogView.onCreateDialog(dialogArgs);
            termsConditionsView.show();
            // The message view can only be looked up after show() has built the dialog's views;
            // the movement method makes links in the terms text clickable.
            TextView textView = termsConditionsView.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            cancel = true;
            focusView = formView;
        }

        // Every branch that sets cancel also sets focusView, so focusView is not null when this
        // branch runs.
        if (cancel || !termsConditions) {

            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {

            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The task is stored before execute, because that reference is what the guard at the
            // top of this method checks.
            loginTask = new LoginTask(email, password);
            loginTask.execute((Void) null);
        }
    }

    /**
     * Projection for the profile email query; populateEmails reads column 0, the address.
     */
    private interface ContactsQuery {
        String[] emailProjection = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY
        };
    }

    /**
     * Shows the progress UI and hides the login form, or the other way round.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13 and later, the hidden view fades to alpha 0 and the shown view to alpha 1.
            // Each listener re-applies the final visibility when its fade ends, and visibility is
            // also set before the fade starts.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        populateEmails(cursorLoader, cursor);
    }

    /**
     * Reads column 0 of each row in cursor order; the loader sorts primary addresses first, so
     * they lead the suggestions. An empty cursor makes isAfterLast true right away and yields an
     * empty list.
     */
    public void populateEmails(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<String>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        showEmailSuggestions(emails);
    }

    private void showEmailSuggestions(List<String> emails) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, emails);

        emailField.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Built on the UI thread in onPreExecute and called in doInBackground; onLoginResult reads
         * its response afterwards.
         */
        SoapRequest request;
        private final String email;
        private final String password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        /**
         * ID, country, city and role are parsed as ints, so a non-numeric value throws
         * NumberFormatException. ACTIVE is true only for the text "true" in any letter case.
         * dateToken stores the current epoch milliseconds. commit is synchronous, so MainActivity,
         * started right after, sees these values.
         */
        private void saveUserPreferences(final SoapObject responseData){
            SharedPreferences.Editor preferences = LoginActivity.this.getApplicationContext().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).edit();
            preferences.putInt("userId", Integer.parseInt(responseData.getPrimitivePropertyAsString("ID_USER")));
            preferences.putInt("userCountryId", Integer.parseInt(responseData.getPrimitivePropertyAsString("ID_COUNTRY")));
            preferences.putInt("userCityId", Integer.parseInt(responseData.getPrimitivePropertyAsString("ID_CITY")));
            preferences.putInt("userRoleId", Integer.parseInt(responseData.getPrimitivePropertyAsString("ID_ROLE")));
            preferences.putString("userCellphone", responseData.getPrimitivePropertyAsString("CELLPHONE"));
            preferences.putString("userEmail", responseData.getPrimitivePropertyAsString("EMAIL"));
            preferences.putString("userName", responseData.getPrimitivePropertyAsString("NAME"));
            preferences.putString("userLastname", responseData.getPrimitivePropertyAsString("LAST_NAME"));
            preferences.putString("userPassword", responseData.getPrimitivePropertyAsString("PASSWORD"));
            preferences.putBoolean("userIsActive", Boolean.parseBoolean(responseData.getPrimitivePropertyAsString("ACTIVE")));
            preferences.putString("userToken", responseData.getPrimitivePropertyAsString("TOKEN"));
            preferences.putLong("dateToken", Calendar.getInstance().getTimeInMillis());
            preferences.commit();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A failed call is only printed. The returned Boolean is always null, so onLoginResult
            // judges the outcome from the SOAP response rather than from this value.
            try {

                request.call();
            } catch (Exception exception) {
                System.out.println(exception.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String hashSha1;
            // If Sha1Hasher.sha1Hex throws, an empty string is sent in place of the hash.
            try {
                hashSha1 = Sha1Hasher.sha1Hex(password);
            } catch (Exception e) {
                hashSha1 = "";
            }

            request = new SoapRequest(WebServiceName.WEB_SERVICE_AUTHENTICATE_USER.toString(), SoapActionName.WEB_SERVICE_AUTHENTICATE_USER.toString());
            // The email is trimmed, so leading or trailing spaces typed into the field are not
            // sent; the password goes out only as the hash computed above.
            request.addProperty("email", email.trim());
            request.addProperty("password", hashSha1);
            request.addProperty("session_number", 5555);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            onLoginResult(success);
        }

        /**
         * loginTask is cleared first so that a new attempt is allowed. A response with at least
         * one property counts as success, and its first property holds the user record. Otherwise,
         * an offline state gets a retry dialog; online, both fields are marked incorrect and the
         * email field keeps focus because it is requested last.
         */
        protected void onLoginResult(Boolean success) {
            loginTask = null;
            showProgress(false);

            SoapObject response = request.getResponse();

            if (response.getPropertyCount() > 0) {
                SoapObject responseData = (SoapObject) response.getProperty(0);

                getSupportActionBar().hide();
                saveUserPreferences(responseData);
                Intent mainActivity = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(mainActivity);
                // Passing 0, 0 removes the transition animation into MainActivity.
                overridePendingTransition(0, 0);
                finish();
            } else {
                if (!connected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            attemptLogin();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    passwordField.setError(getString(R.string.error_incorrect_password));
                    passwordField.requestFocus();
                    emailField.setError(getString(R.string.error_incorrect_password));
                    emailField.requestFocus();
                }
            }
            progressDialog.dismiss();
        }

        /**
         * Resets the same state as onLoginResult, so a cancelled task does not block later
         * attempts at the guard in attemptLogin.
         */
        @Override
        protected void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }

    /**
     * Each language item applies the locale and then saves it, which restarts the activity.
     * Returning true marks every item, including unmatched ones, as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.languageEnglish:
                LoginActivity.this.setLocale("en");
                LoginActivity.this.saveLanguage("en");
                break;
            case R.id.languageSpanish:
                LoginActivity.this.setLocale("es");
                LoginActivity.this.saveLanguage("es");
                break;
            case R.id.languagePortuguese:
                LoginActivity.this.setLocale("pt");
                LoginActivity.this.saveLanguage("pt");
                break;
        }

        return true;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences update at once, so the
     * restarted activity reads the new value. Starting a fresh LoginActivity and finishing this
     * one reloads every string in the new language.
     */
    private void saveLanguage(String language) {
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("language", language);
        editor.apply();
        Intent refresh = new Intent(this, LoginActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Sets both the JVM default locale and the resource configuration. Both API branches end with
     * the updateConfiguration after the if, which applies the locale to this activity's resources.
     */
    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            getApplicationContext().createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * An empty stored value means no choice has been made yet. In that case the dialog appears
     * only when the device language is not es, en or pt, so a supported device language is kept as
     * it is. A stored value is applied directly.
     */
    private void applyStoredLanguage(){
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE);
        String language = preferences.getString("language", "");
        if (language.equals("")) {
            String lang = Locale.getDefault().getLanguage();
            if (!lang.equals("es") && !lang.equals("en") && !lang.equals("pt")) {
                showLanguageDialog();
            }
        } else {
            setLocale(language);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        LocaleUtil.applySavedLanguage(this);

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);

        // A non-zero userId, written by saveUserPreferences after a successful login, counts as
        // already signed in. The form is not inflated in that case, so the view fields stay unset.
        if (preferences.getInt("userId", 0) != 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Runs before setContentView, so a saved locale is in place when the layout's strings
            // are inflated.
            applyStoredLanguage();

            setContentView(R.layout.activity_login);

            // Add main bar
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.activity_login_bar);

            // Set up the login form.
            emailField = findViewById(R.id.email);

            passwordField = findViewById(R.id.password);
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Done, or an enter key reported as IME_NULL, submits the same way as the
                    // sign-in button; returning false for other actions leaves them to the default
                    // handling.
                    if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            Button mSignInButton = findViewById(R.id.email_sign_in_button);
            Button forgotCredentialsButton = findViewById(R.id.credentialsMissed);

            forgotCredentialsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCredentialsRecovery();
                }
            });

            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });

            // Both views are assigned here, which comes before any click can reach attemptLogin
            // and showProgress, which use them.
            formView = findViewById(R.id.login_form);
            progressView = findViewById(R.id.login_progress);

            TextView politicsLogin = findViewById(R.id.politicsLogin);
            // Makes links in the policy text clickable.
            politicsLogin.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Queries the device owner's profile data rows that have the email MIME type, with primary
     * addresses first; onLoadFinished passes the cursor to populateEmails.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(this,
                // Retrieve data rows for the device user's 'profile' contact.
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ContactsQuery.emailProjection, ContactsContract.Contacts.Data.MIMETYPE +
                " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},
                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    /**
     * Inflates the menu whose language items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
