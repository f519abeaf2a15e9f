/*
 * Lists the users a coordinator can assign, fetched from a SOAP web service and filtered by the
 * role type chosen in a spinner. Each spinner selection stores its position and starts
 * LoadCoordinatorUsersTask, which checks connectivity and builds the request in onPreExecute,
 * calls the service on a worker thread and parses the reply into Adviser objects on the main
 * thread. The parsed list is shown through CoordinatorUserAdapter. The loading dialog is shown
 * before each request and dismissed on every outcome.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class CoordinatorAssignUserActivity extends AppCompatActivity {

    /**
     * Static so code outside this instance can reach the badge; it is reassigned on every
     * onCreate.
     */
    public static TextView notificationBadge;
    ProgressDialog loadingDialog;
    List<Adviser> users;
    Spinner userSpinner;
    ListView usersList;

    /**
     * Both come from the shared user preferences and default to 0 when not stored; only userId is
     * sent with the request.
     */
    int roleId;
    int userId;

    /**
     * The raw spinner index, sent as roleTypeUserID, so the service must interpret positions in
     * the spinner's item order.
     */
    int roleTypePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Built before super.onCreate, since ProgressDialog only needs the activity as its context
        // here.
        loadingDialog = new ProgressDialog(CoordinatorAssignUserActivity.this);
        loadingDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userId = prefs.getInt("userId", 0);
        roleId = prefs.getInt("userRoleId", 0);

        setContentView(R.layout.coordinator_assign_users);

        //custom notification and logo action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(getResources().getString(R.string.adviser_title));

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pop the notification activity
                Intent i = new Intent(CoordinatorAssignUserActivity.this, NotificationActivity.class);
                startActivity(i);
            }
        });

        int notificationsCount = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        if (notificationsCount == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationsCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //end custom notification and logo action bar

        userSpinner = (Spinner)findViewById(R.id.usersCoordinatorSpinner);
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before loadUsers because the task reads roleTypePosition
                // in onPreExecute when it builds the request.
                roleTypePosition = position;

                loadUsers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        usersList = (ListView)findViewById(R.id.list_users_coordinator_assign);

        // add a footer view at the end of the list
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer stays attached across reloads because only the adapter is replaced later.
        View listFooterView = layoutInflater.inflate(R.layout.list_footer, null, false);
        usersList.addFooterView(listFooterView);

    }

    /**
     * Shows the dialog first; every branch of showUsers dismisses it once the task finishes.
     */
    private void loadUsers()
    {
        loadingDialog.show();
        LoadCoordinatorUsersTask loadCoordinatorUsersTask = new LoadCoordinatorUsersTask();
        loadCoordinatorUsersTask.execute();
    }

    /**
     * gets the preferred locale of the device
     * @return corresponding locale id for call to WS
     * en = 1, es = 2, pt = 3
     */
    private int getLanguageId() {

        // Languages other than the three handled keep the starting value 2.
        int languageId = 2;
        // Reads the language from the resources' configuration, which follows the locale applied
        // by LocaleUtil rather than only the system default.
        String language = getResources()
                .getConfiguration().locale.getLanguage();

        switch (language) {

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemSelected = item.getItemId();

        // The up arrow closes this screen.
        if (itemSelected == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // load coordinator users and fill users list view
    private class LoadCoordinatorUsersTask extends AsyncTask<Void, Void, Void> {


        /**
         * Created in onPreExecute, called in doInBackground and read in showUsers, so the same
         * object carries the reply from the worker to the main thread.
         */
        SoapRequest request;
        /**
         * Checked in showUsers; when false, the reply is ignored and the list keeps whatever it
         * showed before.
         */
        boolean connected;

        // update UI, executed in main thread
        protected void showUsers(Void v) {
            // Runs on the main thread through onPostExecute below.
            super.onPostExecute(v);
            // get the service response
            SoapObject response = request.getResponse();

            if (connected) {
                // A reply with no properties clears the list by removing its adapter.
                if (response.getPropertyCount() > 0) {

                    for (int i = 0; i < response.getPropertyCount(); i++) {

                        try {
                            SoapObject resultUser = (SoapObject) response
                                    .getProperty(i);
                            Adviser adviser = new Adviser();
                            // Each property is one user; ID_USER and IS_ACTIVE are parsed as
                            // integers, so a non-numeric value throws and that user is left out.
                            adviser.setId(Integer.parseInt(resultUser.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setName(resultUser.getPrimitivePropertyAsString("ADVISER_NAME"));
                            adviser.setRoleName(resultUser.getPrimitivePropertyAsString("ROLE_NAME"));
                            // The parsed IS_ACTIVE value is stored as the adviser's selected flag,
                            // which the adapter receives along with the rest of the user.
                            adviser.setSelected(Integer.parseInt(resultUser.getPrimitivePropertyAsString("IS_ACTIVE")));

                            users.add(adviser);

                        } catch (Exception e) {
                            // A failure drops only this user; the loop continues with the next
                            // property.
                            System.out.println(e.toString());
                            e.printStackTrace();
                        }
                        // Runs on every loop iteration, so the adapter is rebuilt with the users
                        // collected so far and the dialog is dismissed repeatedly; the last
                        // iteration leaves the full list.
                        usersList.setAdapter(new CoordinatorUserAdapter(CoordinatorAssignUserActivity.this, users));
                        loadingDialog.dismiss();
                    }
                } else {

                    // Setting a null adapter empties the list view while the footer stays
                    // attached.
                    usersList.setAdapter(null);
                    loadingDialog.dismiss();
                }
            } else {
                // Offline: nothing is parsed, only the dialog is closed.
                loadingDialog.dismiss();
            }
        }

        // executed in worker thread
        protected Void fetchUsers(Void... v) {

            // A failed call is only printed; showUsers then reads whatever response the request
            // object holds.
            try {

                // make request to endpoint
                request.call();

            } catch (Exception e) {
                System.out.print(e.toString());

            }

            return null;
        }

        // initialize SoapRequest before executing task
        protected void onPreExecute() {

            // A new list per run, so results of a previous spinner selection are not mixed into
            // the new one.
            users = new ArrayList<>();
            super.onPreExecute();
            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            // connected holds the network check result taken before the call.
            connected = networkChecker.isOnline();
            // Endpoint and SOAP action come from the same enum constant name in WebServiceName and
            // SoapActionName.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_COORDINATOR_USERS.toString(), SoapActionName.WEB_SERVICE_GET_COORDINATOR_USERS.toString());
            request.addProperty("userID", userId);
            // The spinner position chosen by the user, passed unchanged.
            request.addProperty("roleTypeUserID", roleTypePosition);
            request.addProperty("languageID", getLanguageId());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchUsers(voids);
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Delegates to showUsers so the parsing runs on the main thread, where views may be
            // changed.
            showUsers(voids);
        }
    }


}
