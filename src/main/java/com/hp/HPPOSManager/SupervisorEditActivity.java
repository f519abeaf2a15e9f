/*
 * Lists advisers fetched from the user-information-by-role web service and filters them by name as
 * the user types. onCreate reads the user id and role id from UserPreferences and builds the
 * custom action bar with its notification badge. It picks the title and whether the add button
 * works from the role id, adds a footer to the list and starts the first load. LoadUsersTask
 * builds the SOAP request on the UI thread, calls it in the background, and turns each returned
 * row into a GenericRecord in the shared users list, which it wraps in a new AdviserAdapter.
 * onQueryTextChange filters that same list into the adapter, and onResume reloads it after every
 * return to the screen except the first.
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
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SupervisorEditActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener
{
    FloatingActionButton addUserButton;
    SearchView searchView;
    ListView userList;
    /**
     * Replaced with a new empty list at the start of each load and filled as rows are parsed. The
     * search filter always reads the current one.
     */
    List<GenericRecord> users;
    int userId;
    int userRoleId;
    public static TextView notificationBadge;
    /**
     * Shown by loadUsers and dismissed in onPostExecute on both the data path and the empty or
     * offline path. It can't be cancelled, so the screen stays blocked until the task finishes.
     */
    ProgressDialog progressDialog;
    /**
     * False until the first onResume, so the load started in onCreate isn't repeated straight away
     * by onResume.
     */
    boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        loaded = false;
        progressDialog = new ProgressDialog(SupervisorEditActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        // Both ids default to 0 when absent. A role id of 0 matches none of the role checks below,
        // so no title is set and the add button is hidden.
        userId =  getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);
        userRoleId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userRoleId", 0);
        setContentView(R.layout.supervisor_activity);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = (TextView) findViewById(R.id.generic_bar_title);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);


        // Role ids 2 and 29 get the create title and, further down, a working add button. 31 gets
        // the consult title, and any other role sets no title.
        if(userRoleId == 2 || userRoleId == 29){
            titleTextView.setText(getResources().getString(R.string.createAdviser_Menu));
        }
        else if(userRoleId == 31){
            titleTextView.setText(getResources().getString(R.string.consultAdviser_Menu));
        }


        //The notification icon listener
        ImageView imageView = findViewById(R.id.generic_notification_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupervisorEditActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        //*NOTIFICATION COUNTER INITIALIZATION
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int counter = prefs.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0)
        {
            notificationBadge.setVisibility(View.GONE);
        }
        else
        {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }


        //FloatingActionButton
        addUserButton = (FloatingActionButton) findViewById(R.id.adviser_plus);
        searchView = (SearchView) findViewById(R.id.search_users);
        userList = (ListView) findViewById(R.id.list_users);



        if( (userRoleId == 2) || (userRoleId == 29)){
            addUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(), SupervisorEditNewAdvisor.class);
                    // Started for a result, but the list is refreshed through onResume when this
                    // screen comes back.
                    startActivityForResult(intent, 0);
                }
            });
        }
        else{
            addUserButton.hide();
        }
        // Tapping anywhere on the collapsed search view expands it, not just its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchView.setIconified(false);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_footer, null, false);
        // Once a footer is added, the ListView wraps any adapter set later in a
        // HeaderViewListAdapter, which onQueryTextChange unwraps.
        userList.addFooterView(view);
        setupSearch();
        loadUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearch()
    {
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Case-insensitive substring match on first name or last name, so "an" keeps "Ana" and
        // "Durán". Empty text keeps every user. First and last name must not be null.
        List<GenericRecord> filteredUsers = new ArrayList<>();
        for (GenericRecord user : users)
        {
            String firstName = user.getFirstName().toLowerCase();
            String lastName = user.getLastName().toLowerCase();
            if (firstName.contains(newText.toLowerCase()) || lastName.contains(newText.toLowerCase()))
            {
                filteredUsers.add(user);
            }


        }
        // getAdapter returns the footer wrapper, so the AdviserAdapter is taken from inside it.
        // This relies on LoadUsersTask having already set an adapter.
        AdviserAdapter adapter = (AdviserAdapter)((HeaderViewListAdapter) userList.getAdapter()).getWrappedAdapter();
        adapter.setAdvisers(filteredUsers);


        return false;
    }

    // Language id sent to the web service: 1 for "en", 3 for "pt", 2 for anything else
    private int getLanguageCode()
    {
        String localeLanguage = getResources().getConfiguration().locale.getLanguage();
        int languageId = 0;
        switch (localeLanguage)
        {
            case "en":
                languageId = 1;
                break;
            case "pt":
                languageId = 3;
                break;
            default:
                languageId = 2;
                break;
        }
        return languageId;
    }

    private void loadUsers()
    {
        progressDialog.show();
        LoadUsersTask task = new LoadUsersTask();
        task.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The first resume follows onCreate, which has already started a load, so it only sets the
        // flag. Every later resume, for example back from the add-adviser or notification screen,
        // reloads the list.
        if (loaded)
        {
            loadUsers();
        }
        else
        {
            loaded = true;
        }
    }

    private class LoadUsersTask extends AsyncTask<Void, Void, Void>
    {
        boolean connected;
        SoapRequest request;

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the call, so a filter typed during the load works
            // against this new, still-empty list.
            users = new ArrayList<>();
            super.onPreExecute();
            NetworkChecker internetConnectionChecker = new NetworkChecker(getApplicationContext());
            // Connectivity is checked once, before the call. The result only decides whether
            // onPostExecute parses the response.
            connected = internetConnectionChecker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_USER_INFORMATION_BY_ROLE_TYPE.toString(), SoapActionName.WEB_SERVICES_GET_USER_INFORMATION_BY_ROLE_TYPE.toString());
            request.addProperty("userId", userId);
            // The role type is sent as the string "2", while the user id and language code go as
            // ints.
            request.addProperty("roleType", "2");
            request.addProperty("language", getLanguageCode());
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The network call runs here, off the UI thread. Any exception is printed and
                // swallowed, so onPostExecute still runs and reads whatever response the request
                // holds.
                request.call();
            }
            catch (Exception e)
            {
                System.out.print(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapObject response = request.getResponse();
            // Offline or an empty response only dismisses the dialog, and the list keeps whatever
            // adapter it already had.
            if (connected && response.getPropertyCount() > 0)
            {
                for (int i = 0; i < response.getPropertyCount(); i++)
                {
                    try
                    {


                        // Each property is one user row. The three id fields go through
                        // Integer.parseInt, so a non-numeric id throws, and the catch below skips
                        // that row alone while the loop goes on.
                        SoapObject currentObject = (SoapObject) response.getProperty(i);
                        GenericRecord record = new GenericRecord();
                        record.setUserId(Integer.parseInt(currentObject.getPrimitivePropertyAsString("ID_USER")));
                        record.setRoleId(Integer.parseInt(currentObject.getPrimitivePropertyAsString("ID_ROLE")));
                        record.setRoleName(currentObject.getPrimitivePropertyAsString("ROLE_NAME"));

                        record.setFirstName(currentObject.getPrimitivePropertyAsString("NAME"));
                        record.setLastName(currentObject.getPrimitivePropertyAsString("LAST_NAME"));

                        record.setCellphone(currentObject.getPrimitivePropertyAsString("CELLPHONE"));
                        record.setEmail(currentObject.getPrimitivePropertyAsString("EMAIL"));
                        record.setSupervisorId(Integer.parseInt(currentObject.getPrimitivePropertyAsString("ID_SUPERVISOR")));
                        record.setSupervisorName(currentObject.getPrimitivePropertyAsString("SUPERVISOR_NAME"));
                        record.setCountry(currentObject.getPrimitivePropertyAsString("COUNTRY"));
                        record.setUserDocument(currentObject.getPrimitivePropertyAsString("USER_DOCUMENT"));
                        record.setActive(currentObject.getPrimitivePropertyAsString("ACTIVE"));

                        users.add(record);
                    }
                    catch (Exception e)
                    {
                        System.out.println(e.toString());
                        e.printStackTrace();
                    }
                    // The adapter is rebuilt over the shared users list on each pass, so after the
                    // last row it covers every parsed record. The dialog is already dismissed on
                    // the first pass.
                    AdviserAdapter adviserAdapter = new AdviserAdapter(SupervisorEditActivity.this, users);
                    userList.setAdapter(adviserAdapter);
                    progressDialog.dismiss();

                }
            }
            else
            {
                progressDialog.dismiss();
            }
        }
    }
}
