/*
 * Shows an edit form for one adviser user, pre-filled from the launching Intent's extras, and
 * sends the edited values to a SOAP update call. onCreate binds the views, shows the notification
 * badge from shared preferences, and reads the Intent. It then starts two background tasks that
 * load the role and supervisor lists into spinners and select the entries matching the Intent's
 * roleId and supervisorID. The spinner listeners record selectedRoleId and selectedSupervisorId,
 * which UpdateUserTask sends with the field text, the active flag, the stored country id and the
 * id from getLanguageId. Only a stored userRoleId of 2 or 29 gets a working save button; other
 * roles see the form read-only.
 */
package com.hp.HPPOSManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Holds the form views, the values read from the Intent and the ids picked in the spinners; the
 * inner tasks read and write these fields on the UI thread in their onPreExecute and onPostExecute
 * steps.
 */
public class SupervisorEditEditAdvisor extends AppCompatActivity {
    EditText nameInput, lastNameInput, idInput, emailInput, phoneInput, uidInput;
    int userId, userRoleId;
    Button saveButton;
    String intentUserId;
    /**
     * Being static, this holds the value from the most recent Intent across all instances;
     * LoadRolesTask parses it when its results arrive to find the role to preselect.
     */
    public static String roleId;
    Spinner rolesSpinner, supervisorSpinner;
    List<MenuOption> roles;
    /**
     * Written only by the spinner listeners, so they stay null until the matching list has loaded
     * and a selection event has fired.
     */
    String selectedRoleId, selectedSupervisorId;
    String firstName;
    String lastName;
    String email;
    String phone;
    String uid;
    String roleName;
    String supervisorId;
    String supervisorName;
    String activeText;
    /**
     * Mirrors the check box: seeded from the "active" extra, kept in step by its listener, and
     * sent unchanged by UpdateUserTask.
     */
    boolean active;
    Date lastUpdate;
    List<OptionItem> supervisors;
    /**
     * Both start at 0, so when no loaded entry matches the Intent's id the spinner selects its
     * first item.
     */
    int rolePosition, supervisorPosition;
    CheckBox activeCheckBox;
    /**
     * Public and static, so it refers to the badge of the most recently created instance of this
     * activity.
     */
    public static TextView notificationBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.supervisor_edit_adviser);

        //Show custom view in the action bar
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.generic_bar);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleGenericBar = (TextView) this.findViewById(R.id.generic_bar_title);


        titleGenericBar.setMaxLines(1);
        titleGenericBar.setEllipsize(TextUtils.TruncateAt.END);
        titleGenericBar.setText(getResources().getString(R.string.adviser_title));

        ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupervisorEditEditAdvisor.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // A stored counter of 0, which is also the default when the key is absent, hides the
        // badge; any other value, such as 3, is shown as the text "3".
        SharedPreferences userSession = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);

        int notificationCount = userSession.getInt("notificationCounter", 0);

        notificationBadge = findViewById(R.id.generic_notification_counter_badge);

        if(notificationCount==0) notificationBadge.setVisibility(View.GONE);
        else{
            notificationBadge.setText(Integer.toString(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        nameInput = (EditText) findViewById(R.id.adviser_name);
        lastNameInput = (EditText) findViewById(R.id.adviser_last_name);
        idInput = (EditText) findViewById(R.id.adviser_id);
        emailInput = (EditText) findViewById(R.id.adviser_email);
        phoneInput = (EditText) findViewById(R.id.adviser_phone);
        uidInput = (EditText) findViewById(R.id.adviser_id);

        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // userId is the user stored in preferences and is sent as idUser to the roles and update
        // calls; userRoleId decides below whether the form can be edited. Both default to 0.
        userId = userPreferences.getInt("userId", 0);
        userRoleId = userPreferences.getInt("userRoleId", 0);

        Intent intent = getIntent();
        //Edited user ID
        this.intentUserId = intent.getStringExtra("id_User");
        this.roleId  = intent.getStringExtra("roleId");
        this.activeText = intent.getStringExtra("active");
        //First name
        this.firstName= intent.getStringExtra("fname");
        nameInput.setText(this.firstName);
        //Last name
        this.lastName = intent.getStringExtra("lname");
        lastNameInput.setText(this.lastName);
        //Phone
        this.phone = intent.getStringExtra("phone");
        phoneInput.setText(this.phone);
        //Email
        this.email = intent.getStringExtra("mail");
        emailInput.setText(this.email);
        //UID
        this.uid = intent.getStringExtra("uId");
        uidInput.setText(this.uid);

        this.supervisorId = intent.getStringExtra("supervisorID");
        this.supervisorName = intent.getStringExtra("supervisorName");
        this.roleName = intent.getStringExtra("roleName");

        this.rolesSpinner = findViewById(R.id.spinner_roles);
        this.supervisorSpinner = findViewById(R.id.spinner_supervisor);

        activeCheckBox = (CheckBox) findViewById(R.id.active_user);
        // matches needs the whole text to be "true", so only that exact text checks the box;
        // "True" or "yes" leaves it unchecked and active false.
        if(activeText.matches("true")) {activeCheckBox.setChecked(true); active = true;}
        else {activeCheckBox.setChecked(false); active = false; }
        activeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) active = true;
                else active = false;
            }
        });



        // Runs after the spinners are bound, since the tasks' onPostExecute steps set adapters and
        // selections on them.
        loadLists();

        saveButton = (Button) findViewById(R.id.btnSaveUser);

        // Only userRoleId 2 or 29 wires the save button; any other value, including the default 0,
        // hides the button and disables the text inputs, both spinners and the check box.
        if (userRoleId == 2 || userRoleId == 29) {
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    saveUser();
                }
            });
        }

        else
        {
            saveButton.setVisibility(View.GONE);
            nameInput.setEnabled(false);
            lastNameInput.setEnabled(false);
            phoneInput.setEnabled(false);
            emailInput.setEnabled(false);
            uidInput.setEnabled(false);
            rolesSpinner.setEnabled(false);
            supervisorSpinner.setEnabled(false);
            activeCheckBox.setEnabled(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the activity; every item, handled or not, is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //Async task to update user
    private class UpdateUserTask extends AsyncTask<Void, Void, Void> {
        boolean online;
        /**
         * Built on the UI thread in onPreExecute, called in doInBackground and read back in
         * onPostExecute, so all three steps share this one request instance.
         */
        SoapRequest service;

        //Performed before call to web service
        @Override
        protected void onPreExecute() {
            // The save time is taken here, at the moment the task starts, and formatted below into
            // the date property.
            lastUpdate = new Date();
            super.onPreExecute();
            //Check network connection and define web service endpoint and the method and namespace to use
            online = (new NetworkChecker(getBaseContext())).isOnline();
            service = new SoapRequest(WebServiceName.WEB_SERVICES_UPDATE_USER.toString(), SoapActionName.WEB_SERVICES_UPDATE_USER.toString());

            // idUser carries the user from preferences, while id_user carries the edited user from
            // the Intent extra.
            service.addProperty("idUser", userId);
            service.addProperty("id_user", intentUserId);
            service.addProperty("fname", nameInput.getText().toString());
            service.addProperty("lname", lastNameInput.getText().toString());
            service.addProperty("uid", uidInput.getText().toString());
            // Taken from the roles spinner listener; it stays null if that list has not produced a
            // selection yet.
            service.addProperty("roleId", selectedRoleId);
            SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
            int idCountry = userPreferences.getInt("userCountryId", 0);
            service.addProperty("countryId", idCountry);
            service.addProperty("email", emailInput.getText().toString());
            service.addProperty("active", active);
            service.addProperty("phone", phoneInput.getText().toString());
            // The pattern yields "yyyy-MM-dd HH:mm:ss" and the single space is then swapped for T,
            // giving the yyyy-MM-ddTHH:mm:ss shape.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            service.addProperty("date", dateFormat.format(lastUpdate).replace(" ", "T"));
            service.addProperty("supervisorId", selectedSupervisorId);
            //Add languageId
            service.addProperty("languageId", getLanguageId());
            return;
        }

        //Performs call to web service
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception is printed and swallowed, so onPostExecute still runs and decides
                // the outcome from whatever getPrimitiveResponse then returns.
                service.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        //Processes the result returned by the web service
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success means a non-null response whose text is not empty; every other outcome falls
            // through to the connection-error toast.
            SoapPrimitive responseText = service.getPrimitiveResponse();
            if (responseText != null) {
                if (!responseText.toString().isEmpty()) {
                    System.out.println("Next");
                    return;
                }
            }
            // The save failed. The screen has already closed, so an application toast tells the
            // user.
            Toast.makeText(getApplicationContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts both loads; each task fills and positions only its own spinner, so neither depends on
     * the other finishing first.
     */
    private void loadLists() {
        (new LoadRolesTask()).execute();
        (new LoadSupervisorsTask()).execute();
    }

    /**
     * Fetches users of roleType "2" for the edited user, puts a blank option with id 0 first, and
     * preselects the entry whose id equals the supervisorID extra.
     */
    private class LoadSupervisorsTask extends AsyncTask<Void, Void, Void> {
        boolean online;
        SoapRequest service;

        //Performed before call to web service
        @Override
        protected void onPreExecute() {
            // The list is replaced before each run, so a repeated load starts from an empty list
            // rather than appending to an old one.
            supervisors = new ArrayList<>();
            super.onPreExecute();
            //Check network connection and define web service endpoint and the method and namespace to use
            online = (new NetworkChecker(getApplicationContext())).isOnline();
            service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_USERS_BY_ROLE_TYPE.toString(), SoapActionName.WEB_SERVICES_GET_USERS_BY_ROLE_TYPE.toString());
            service.addProperty("userId", intentUserId);
            service.addProperty("roleType", "2");
            return;
        }

        //Performs call to web service
        @Override
        protected Void doInBackground(Void... params) {
            try {
                service.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        //Processes the result returned by the web service
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Get the response from the web service
            SoapObject response = service.getResponse();
            //If the call succeeded and has returned values
            if (online && response.getPropertyCount() > 0) {
                // The blank entry sits at position 0 with id 0; for example, items with ids 5 and
                // 9 give ids 0, 5, 9, and a supervisorID of "9" selects position 2.
                OptionItem noneSupervisorOption = new OptionItem();
                noneSupervisorOption.setId(0);
                noneSupervisorOption.setLabel("");
                supervisors.add(noneSupervisorOption);

                int resp_length = response.getPropertyCount();
                //Iterate over the response
                for (int i = 0; i < resp_length; i++) {
                    // An item that fails to map, for example one with a non-numeric FieldID, is
                    // printed and skipped while the loop continues with the next item.
                    try {
                        //Create an object and map response properties
                        SoapObject item = (SoapObject) response.getProperty(i);
                        OptionItem supervisorOption = new OptionItem();

                        supervisorOption.setId(Integer.parseInt(item.getPrimitivePropertyAsString("FieldID")));
                        supervisorOption.setLabel(item.getPrimitivePropertyAsString("FieldValue"));

                        //Fill the list of supervisors
                        supervisors.add(supervisorOption);
                    } catch (Exception e) {
                        System.out.println(e.toString());
                        e.printStackTrace();
                    }

                    // Set again on each pass of the loop, so after the final pass the adapter
                    // holds the complete list, blank entry included.
                    supervisorSpinner.setAdapter(new AdviserSpinnerAdapter2(SupervisorEditEditAdvisor.this, supervisors));

                    supervisorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the chosen entry's id as text, for example "0" when the blank
                            // option is chosen.
                            selectedSupervisorId = String.valueOf(supervisors.get(position).id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //Nothing
                        }
                    });
                }

                // Scans every entry; if ids repeat, the last match wins, and with no match the
                // position keeps its earlier value, 0 at first.
                for (int i = 0; i < supervisors.size(); i++) {
                    if (supervisors.get(i).getId() == Integer.parseInt(supervisorId)) {
                        supervisorPosition = i;
                    }
                }
                supervisorSpinner.setSelection(supervisorPosition);
            }
        }
    }
    /**
     * Fetches roles of roleType "2" in the current language for the stored user and preselects the
     * entry whose ID_ROLE equals the roleId extra; unlike the supervisor list, it adds no blank
     * entry.
     */
    private class LoadRolesTask extends AsyncTask<Void, Void, Void> {
        boolean online;
        SoapRequest service;

        //Performed before call to web service
        @Override
        protected void onPreExecute() {
            // Reset before each run so that roles only ever holds the entries from the latest
            // response.
            roles = new ArrayList<>();
            super.onPreExecute();
            //Check network connection and define web service endpoint and the method and namespace to use
            online = (new NetworkChecker(getApplicationContext())).isOnline();
            service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_ROLES.toString(), SoapActionName.WEB_SERVICES_GET_ROLES.toString());
            service.addProperty("roleType", "2");
            //Add languageId
            service.addProperty("idLanguage", getLanguageId());
            service.addProperty("idUser", userId);
            return;
        }

        //Performs call to web service
        @Override
        protected Void doInBackground(Void... params) {
            try {
                service.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        //Processes the result returned by the web service
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Get the response from the web service
            SoapObject response = service.getResponse();
            //If the call succeeded and has returned values
            if (online && response.getPropertyCount() > 0) {
                int resp_length = response.getPropertyCount();
                //Iterate over the response
                for (int i = 0; i < resp_length; i++) {
                    try {
                        //Create an object and map response properties
                        SoapObject item = (SoapObject) response.getProperty(i);
                        MenuOption roleOption = new MenuOption();

                        // All three fields must map for an item to be added; a non-numeric ID_ROLE
                        // or ID_ROLETYPE drops that item in the catch below.
                        roleOption.setOptionId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_ROLE")));
                        roleOption.setRoleTypeId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_ROLETYPE")));
                        roleOption.setOptionName(item.getPrimitivePropertyAsString("ROLE_NAME"));

                        //Fill the list of roles
                        roles.add(roleOption);
                    } catch (Exception e) {
                        System.out.println(e.toString());
                        e.printStackTrace();
                    }

                    // Like the supervisor spinner, this is set on every pass, so the last pass
                    // shows every role that mapped successfully.
                    rolesSpinner.setAdapter(new RoleSpinnerAdapter(SupervisorEditEditAdvisor.this, roles));

                    rolesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position maps straight into roles because the adapter was built on
                            // this same list, so position 2 yields the third role's optionId.
                            selectedRoleId = String.valueOf(roles.get(position).optionId);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //Nothing
                        }
                    });
                }

                // Same scan as for supervisors: the last matching optionId wins, and rolePosition
                // stays 0 when nothing matches.
                for (int i = 0; i < roles.size(); i++) {
                    if (roles.get(i).getOptionId() == Integer.parseInt(roleId)) {
                        rolePosition = i;
                    }
                }
                rolesSpinner.setSelection(rolePosition);
            }
        }
    }

    /**
     * Checks the names, then starts the update and closes the screen at once without waiting for
     * the reply; UpdateUserTask reports a failure with an application toast.
     */
    private void saveUser() {

        String name = nameInput.getText().toString();
        String lname = lastNameInput.getText().toString();

        // Both names need non-whitespace text; a name of only spaces trims to empty, which shows
        // the dialog and keeps the screen open for correction.
        if(!name.trim().isEmpty() && !lname.trim().isEmpty()) {
            new UpdateUserTask().execute();
            finish();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(SupervisorEditEditAdvisor.this);
            builder.setMessage(R.string.help_message_no_send);
            builder.setPositiveButton(R.string.accept, null);
            builder.create().show();
        }
    }

    /**
     * Maps the current locale's language code to the service's language id: en gives 1, es gives
     * 2, pt gives 3, and any other code, such as fr, keeps the starting value 2.
     */
    private int getLanguageId() {
        Resources actualResources = getResources();
        Configuration actualConfiguration = actualResources.getConfiguration();
        Locale currentLocale = actualConfiguration.locale;
        int languageId = 2;
        switch (currentLocale.getLanguage()) {
            case "en":
                languageId = 1;
                break;
            case "es":
                languageId = 2;
                break;
            case "pt":
                languageId = 3;
                break;
        }
        return languageId;
    }

}
