/*
 * Shows a searchable list of users fetched from a SOAP web service, with a notification badge and,
 * for role 2, a button that opens the adviser creation screen. onCreate reads the user id and role
 * from shared preferences, builds the action bar and list, then calls loadUsers, which shows a
 * blocking dialog and runs LoadUsersTask. The task resets users, sends the user id, role type and
 * language code, parses each returned row into a GenericRecord and sets a new AdviserAdapter.
 * onQueryTextChange filters users into that adapter, and onResume reloads the list on every resume
 * after the first.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class CoordinatorActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener {
    //attributes
    ProgressDialog progressDialog;
    /**
     * False until the first onResume, which only sets it. After that each onResume reloads, so
     * returning from the creation screen refreshes the list.
     */
    boolean loaded;
    SearchView searchView;
    ListView usersList;
    FloatingActionButton addAdvisor;
    /**
     * Public and static, so it can be reached without an instance; each onCreate points it at that
     * instance's badge view.
     */
    public static TextView notificationBadge;
    int userId;
    int userRoleId;
    /**
     * Full unfiltered result of the last load. onPreExecute replaces it with an empty list and
     * applyResult fills it, while filtering reads it but never changes it.
     */
    List<GenericRecord> users;

    //Registers this activity as the listener of the searchView
    private void initSearch() {
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
    }

    //Loads users info
    private void loadUsers() {
        // The dialog is not cancelable and applyResult dismisses it on both branches, so the
        // screen stays blocked until the task ends.
        progressDialog.show();
        LoadUsersTask task = new LoadUsersTask();
        // Passing a Void[] matters: the raw task's doInBackground casts its array to Void[], and a
        // bare execute() would hand it an Object[] that fails that cast.
        task.execute(new Void[0]);
    }

    //Returns the specific code for the requested language
    private int getLanguageCode() {
        //Code for languages
        int languageCode = 2;
        //Obtain the current language from the app
        Locale localeChecker = getResources().getConfiguration().locale;
        // Only en and pt change the default code 2. en gives 1, pt gives 3, and any other
        // language, for example fr, sends 2.
        String language = localeChecker.getLanguage();
        //Depending on the language corresponds to one or another code that will be passed to the WebService
        switch (language) {
            case "en":
                languageCode = 1;
                break;
            case "pt":
                languageCode = 3;
                break;
        }
        return languageCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loaded = false;
        //Create progress bar
        progressDialog = new ProgressDialog(CoordinatorActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        //Obtain information from the app's shared preferences
        SharedPreferences sharedPref;
        sharedPref = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int defaultValue = 0;
        userId = sharedPref.getInt("userId", defaultValue);
        // Both ids default to 0 when never stored. A 0 role leaves the add button hidden, and a 0
        // user id is sent as is.
        userRoleId = sharedPref.getInt("userRoleId", defaultValue);
        setContentView(R.layout.coordinator_activity);
        //Set up the custom action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleView = findViewById(R.id.generic_bar_title);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getResources().getString(R.string.adviser_title));
        ImageView mImageView = findViewById(R.id.generic_notification_image_view);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(CoordinatorActivity.this, NotificationActivity.class);
                CoordinatorActivity.this.startActivity(myIntent);
            }
        });
        //Get the notification badge value from the app's shared preferences
        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = findViewById(R.id.generic_notification_counter_badge);
        // A counter of 0 hides the badge. Any other value is shown as text, so 5 appears as "5".
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //Obtain the interface objects
        addAdvisor = findViewById(R.id.adviser_plus);
        searchView = findViewById(R.id.search_users);
        usersList = findViewById(R.id.list_users);

        //If the user role is equal to two, the button opens the screen to create advisors; otherwise it gets no listener
        if (userRoleId == 2) {
            addAdvisor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(getApplicationContext(), SupervisorEditNewAdvisor.class);
                    // When the creation screen closes, onResume runs with loaded already true and
                    // reloads the list.
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            addAdvisor.hide();
        }
        //Clicking on the search field makes it active
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when the collapsed view is tapped.
                searchView.setIconified(false);
            }
        });
        //Add the footer to the listview
        LayoutInflater inflaterLv = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View FooterView = inflaterLv.inflate(R.layout.list_footer, null, false);
        // Because the footer is added before setAdapter, the ListView wraps each adapter in a
        // HeaderViewListAdapter, which onQueryTextChange unwraps.
        usersList.addFooterView(FooterView);
        //Set up the search
        initSearch();
        //Load users information
        loadUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        //It allows the use of back button from the action bar
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens as
        // the text changes.
        return false;
    }

    //Filters the elements in the dataset according to the search parameter used
    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on first name or last name. Empty
        // text matches everyone, and "an" matches "Ana".
        List<GenericRecord> filteredUsers = new ArrayList<>();
        // users is set in onPreExecute, which execute runs on the calling thread from onCreate, so
        // it exists before any typing. While a load runs it may still be empty.
        for (GenericRecord usr : users) {
            if (usr.getFirstName().toLowerCase().contains(newText.toLowerCase()) || usr.getLastName().toLowerCase().contains(newText.toLowerCase())) {
                filteredUsers.add(usr);
            }
        }
        // Until the first load succeeds no adapter is set, so the filtered list is dropped.
        if (usersList.getAdapter() == null) {
            return false;
        }
        AdviserAdapter usersAdapter = (AdviserAdapter) ((HeaderViewListAdapter) usersList.getAdapter()).getWrappedAdapter();
        // The adapter gets the filtered subset. Clearing the search text matches every user and
        // restores the full list.
        usersAdapter.setAdvisers(filteredUsers);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate, which already started a load, so it only marks the
        // activity as loaded.
        if (loaded) {
            loadUsers();
        } else {
            loaded = true;
        }
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute forward to fetchInBackground and
     * applyResult, which do the work.
     */
    private class LoadUsersTask extends AsyncTask {
        SoapRequest request;
        boolean online;

        //Send request to web service in background
        protected Void fetchInBackground(Void... arg0) {
            try {
                // A failed call is printed and swallowed; applyResult still runs and reads
                // whatever response the request holds.
                request.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        //Process the completed web service call
        protected void applyResult(Void unused) {
            super.onPostExecute(unused);
            SoapObject response;
            response = request.getResponse();
            // Rows are parsed only when the device was online when the task started and the
            // response has at least one property. Otherwise the dialog closes and the list view
            // keeps its current adapter.
            if (online && response.getPropertyCount() > 0) {
                int i = 0;
                while (i < response.getPropertyCount()) {
                    try {
                        // Each property is one user. If any field fails, for example a non-numeric
                        // ID_USER or ID_SUPERVISOR, the exception is printed and only that row is
                        // skipped.
                        SoapObject property = (SoapObject) response.getProperty(i);
                        GenericRecord user = new GenericRecord();
                        user.setUserId(Integer.parseInt(property.getPrimitivePropertyAsString("ID_USER")));
                        user.setRoleId(Integer.parseInt(property.getPrimitivePropertyAsString("ID_ROLE")));
                        user.setRoleName(property.getPrimitivePropertyAsString("ROLE_NAME"));
                        user.setFirstName(property.getPrimitivePropertyAsString("NAME"));
                        user.setLastName(property.getPrimitivePropertyAsString("LAST_NAME"));
                        user.setCellphone(property.getPrimitivePropertyAsString("CELLPHONE"));
                        user.setEmail(property.getPrimitivePropertyAsString("EMAIL"));
                        user.setSupervisorId(Integer.parseInt(property.getPrimitivePropertyAsString("ID_SUPERVISOR")));
                        user.setSupervisorName(property.getPrimitivePropertyAsString("SUPERVISOR_NAME"));
                        user.setCountry(property.getPrimitivePropertyAsString("COUNTRY"));
                        user.setUserDocument(property.getPrimitivePropertyAsString("USER_DOCUMENT"));
                        user.setActive(property.getPrimitivePropertyAsString("ACTIVE"));
                        users.add(user);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        ex.printStackTrace();
                    }

                    i++;
                }
                // A fresh adapter over the whole list replaces any filtered one, so a search typed
                // before the reload no longer applies.
                usersList.setAdapter(new AdviserAdapter(CoordinatorActivity.this, users));
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        }

        protected Object doInBackground(Object[] objectArr) {
            return fetchInBackground((Void[]) objectArr);
        }

        protected void onPostExecute(Object obj) {
            applyResult((Void) obj);
        }

        //Resets the users list and prepares the call to the web service
        protected void onPreExecute() {
            // Reset before the request so rows from an earlier load are not repeated.
            users = new ArrayList<>();
            super.onPreExecute();
            // Connectivity is checked once, here on the UI thread, and it gates parsing in
            // applyResult.
            online = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_USER_INFORMATION_BY_ROLE_TYPE.toString(), SoapActionName.WEB_SERVICES_GET_USER_INFORMATION_BY_ROLE_TYPE.toString());
            request.addProperty("userId", userId);
            // roleType is sent as the string "2", while userId and language are sent as ints.
            request.addProperty("roleType", "2");
            request.addProperty("language", getLanguageCode());
        }
    }
}
