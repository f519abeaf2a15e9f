/*
 * Shows a coordinator the advisers under a chosen supervisor, using two SOAP calls run as
 * AsyncTasks. On creation the activity reads the user id from shared preferences, sets up the
 * action bar, notification badge, spinner and list, then loads supervisors into the spinner.
 * Choosing a spinner entry stores the supervisor id and starts an adviser load, which fills the
 * shared advisers list and the list view. Tapping a row opens a detail screen with that adviser's
 * fields passed as intent extras. The advisers field doubles as a token so that only the latest
 * adviser load updates the screen.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class CoordinatorConsultAdviserActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * userId comes from preferences in onCreate and is sent with both requests;
     * selectedSupervisorId is set by the spinner listener before each adviser load.
     */
    int userId, userRoleId, selectedSupervisorId;
    ListView adviserListView;
    Spinner supervisorSpinner;
    /**
     * Index-aligned with the spinner's name list: both start with a blank placeholder at 0, and
     * each parsed row is added to both.
     */
    List<Adviser> supervisors;
    ArrayAdapter<String> supervisorAdapter;
    /**
     * Replaced by a fresh list at the start of every adviser load; list rows and click positions
     * index into it.
     */
    List<FormRecord> advisers;

    private void loadAdvisers() {
        LoadAdvisersTask loadAdvisersTask = new LoadAdvisersTask();
        loadAdvisersTask.execute();
    }

    private void loadSupervisors() {
        LoadSupervisorsTask loadSupervisorsTask = new LoadSupervisorsTask();
        loadSupervisorsTask.execute();
    }

    /**
     * Maps the current locale's language to the numeric id the services expect; for example "pt"
     * gives 3, and any unlisted language, such as "fr", falls back to 2, the same as "es".
     */
    private int getLanguageId() {
        int languageId;
        switch (this.getResources().getConfiguration().locale.getLanguage()) {
            case "en":
                languageId = 1;
                break;
            case "es":
                languageId = 2;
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

    /**
     * Fetches the coordinator's supervisors and binds their names to the spinner; on failure it
     * offers a retry dialog that restarts this load.
     */
    private class LoadSupervisorsTask extends AsyncTask<Void, Void, Void> {
        boolean success;
        SoapRequest soapRequest;

        @Override
        protected Void doInBackground(Void... v) {
            try {
                // Runs the blocking SOAP call off the main thread; an exception clears success so
                // onPostExecute shows the retry dialog instead of parsing.
                soapRequest.call();
            } catch (Exception e) {
                System.out.println(e.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r) {
            super.onPostExecute(r);
            SoapObject response = soapRequest.getResponse();
            // success is false either when the device was offline in onPreExecute or when the call
            // threw.
            if (!success) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(CoordinatorConsultAdviserActivity.this);
                alert.setMessage(R.string.msgVerifyConn);
                alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSupervisors();
                    }
                });
                alert.setCancelable(true);
                androidx.appcompat.app.AlertDialog dialog = alert.create();
                // The dialog is shown only while this activity is the top one, so a result
                // arriving after the user navigated away shows nothing.
                if (isActivityOnTop()) {
                    dialog.show();
                }
            } else {
                // With no rows the spinner keeps whatever adapter it had; when this is the first
                // load, no selection is made and no advisers load.
                if (response.getPropertyCount() > 0) {
                    supervisors = new ArrayList<>();
                    List<String> supervisorNames = new ArrayList<>();
                    // The blank first entry leaves the spinner initially unselected-looking;
                    // selecting it still calls onItemSelected with index 0 and uses this
                    // placeholder's id.
                    supervisors.add(new Adviser());
                    supervisorNames.add("");
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject supervisorRow = (SoapObject) response.getProperty(i);
                            Adviser supervisor = new Adviser();
                            // A row whose ID_USER does not parse as an integer throws before
                            // either list is appended, so it is skipped in both and they stay
                            // aligned.
                            supervisor.setId(Integer.parseInt(supervisorRow.getPrimitivePropertyAsString("ID_USER")));
                            supervisor.setName(supervisorRow.getPrimitivePropertyAsString("ADVISER_NAME"));
                            supervisors.add(supervisor);
                            supervisorNames.add(supervisorRow.getPrimitivePropertyAsString("ADVISER_NAME"));
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                    supervisorAdapter = new ArrayAdapter<>(CoordinatorConsultAdviserActivity.this, android.R.layout.simple_spinner_item, supervisorNames);
                    supervisorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the spinner report its initial selection, index 0,
                    // which triggers the first adviser load.
                    supervisorSpinner.setAdapter(supervisorAdapter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker netCheck = new NetworkChecker(CoordinatorConsultAdviserActivity.this);
            // Seeds success from the connectivity check; doInBackground can only lower it.
            success = netCheck.isOnline();

            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_COORDINATOR_SUPERVISORS.toString(),
                    SoapActionName.WEB_SERVICE_GET_COORDINATOR_SUPERVISORS.toString());
            soapRequest.addProperty("userID ", userId);
            soapRequest.addProperty("languageID ", getLanguageId());
        }
    }

    /**
     * Fetches advisers for the selected supervisor and fills the list view; several loads may
     * overlap when the spinner changes quickly.
     */
    private class LoadAdvisersTask extends AsyncTask<Void, Void, Void> {

        List<FormRecord> rows;
        boolean success;
        SoapRequest soapRequest;

        @Override
        protected Void doInBackground(Void... v) {
            try {
                soapRequest.call();

            } catch (Exception e) {
                // Here a failed call is only printed; success stays as the online check set it.
                System.out.print(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void r) {
            super.onPostExecute(r);
            // Each load's onPreExecute replaces advisers, so a load that finishes after a newer
            // one started holds a stale list and returns without touching the screen.
            if (rows != advisers) {
                return;
            }
            // The progress dialog is dismissed by whichever load is current; a stale load returns
            // before this line.
            progressDialog.dismiss();
            SoapObject response = soapRequest.getResponse();
            if (success) {
                if (response.getPropertyCount() > 0) {
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject adviserRow = (SoapObject) response.getProperty(i);
                            FormRecord adviser = new FormRecord();
                            adviser.setId(Integer.parseInt(adviserRow.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setCoordinatorId(Integer.parseInt(adviserRow.getPrimitivePropertyAsString("ID_COORDINATOR")));
                            adviser.setAdviserName(adviserRow.getPrimitivePropertyAsString("ADVISER_NAME"));
                            adviser.setRoleName(adviserRow.getPrimitivePropertyAsString("ROLE_NAME"));
                            adviser.setFirstName(adviserRow.getPrimitivePropertyAsString("NAME"));
                            adviser.setLastName(adviserRow.getPrimitivePropertyAsString("LAST_NAME"));
                            adviser.setUserDocument(adviserRow.getPrimitivePropertyAsString("USER_DOCUMENT"));
                            adviser.setEmail(adviserRow.getPrimitivePropertyAsString("EMAIL"));
                            adviser.setCellphone(adviserRow.getPrimitivePropertyAsString("CELLPHONE"));
                            adviser.setSupervisorName(adviserRow.getPrimitivePropertyAsString("SUPERVISOR_NAME"));
                            // Boolean.parseBoolean yields true only for "true" ignoring case; any
                            // other text, including null, gives false.
                            adviser.setActive(Boolean.parseBoolean(adviserRow.getPrimitivePropertyAsString("ACTIVE")));
                            advisers.add(adviser);
                        } catch (Exception e) {
                            System.out.println(e.toString());
                            e.printStackTrace();
                        }
                        adviserListView.setAdapter(new AdviserListAdapter(CoordinatorConsultAdviserActivity.this, advisers));
                        progressDialog.dismiss();
                    }
                } else {
                    // An empty response clears the list view so the previous supervisor's advisers
                    // are no longer shown.
                    adviserListView.setAdapter(null);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Creating the new list here, on the main thread before the background call, is what
            // makes the identity check in onPostExecute tell this load from older ones.
            advisers = new ArrayList<>();
            rows = advisers;
            super.onPreExecute();
            // The non-cancelable progress dialog blocks interaction until the current load
            // dismisses it.
            progressDialog.show();
            NetworkChecker netCheck = new NetworkChecker(getApplicationContext());
            success = netCheck.isOnline();

            soapRequest
                    = new SoapRequest(WebServiceName.WEB_SERVICE_GET_COORDINATOR_ADVISERS.toString(),
                    SoapActionName.WEB_SERVICE_GET_COORDINATOR_ADVISERS.toString());
            soapRequest.addProperty("userID", userId);
            soapRequest.addProperty("supervisorID", selectedSupervisorId);
            soapRequest.addProperty("languageID", getLanguageId());
        }
    }

    /**
     * Compares the top task's top activity with this one. For example
     * "com.hp.HPPOSManager.CoordinatorConsultAdviserActivity" becomes
     * "CoordinatorConsultAdviserActivity" after the prefix is removed, which matches
     * getLocalClassName for a class in the package root.
     */
    private boolean isActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task, the front-most, and reads element 0 of the result.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String topActivityName = taskInfo.get(0).topActivity.getClassName();
        String activityName = this.getLocalClassName();
        return (topActivityName.replace("com.hp.HPPOSManager.", "").equals(activityName));
    }

    /**
     * Created at the start of onCreate and used by every adviser load.
     */
    ProgressDialog progressDialog;

    /**
     * Static, so the badge view can be reached without a reference to this activity.
     */
    public static TextView notificationCounterBadge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog is created before super.onCreate; it is not shown until an adviser load
        // starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        super.onCreate(savedInstanceState);

        // The saved language is applied before the layout is inflated, so the layout and
        // getLanguageId reflect it.
        LocaleUtil.applySavedLanguage(this);
        SharedPreferences sp = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Missing preferences give 0 for both ids.
        this.userId = sp.getInt("userId", 0);
        this.userRoleId = sp.getInt("userRoleId", 0);
        setContentView(R.layout.coordinator_consult_advisors);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolBarTitle = (TextView) findViewById(R.id.generic_bar_title);
        toolBarTitle.setMaxLines(1);
        toolBarTitle.setEllipsize(TextUtils.TruncateAt.END);
        toolBarTitle.setText(getResources().getString(R.string.user_management_title));

        ((ImageView) findViewById(R.id.generic_notification_image_view)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent notificationActivityIntent = new Intent(CoordinatorConsultAdviserActivity.this, NotificationActivity.class);
                        startActivity(notificationActivityIntent);
                    }
                });

        SharedPreferences preferences = CoordinatorConsultAdviserActivity.this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounterBadgeValue = preferences.getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        // A stored counter of 0 hides the badge; any other value is shown as its decimal text.
        if (notificationCounterBadgeValue == 0) {
            notificationCounterBadge.setVisibility(View.GONE);
        } else {
            notificationCounterBadge.setText(Integer.toString(notificationCounterBadgeValue));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        supervisorSpinner = (Spinner) findViewById(R.id.supervisorCoordinatorConsultSpinner);
        supervisorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes supervisors directly because the spinner's names were built
                // alongside it, placeholder included.
                selectedSupervisorId = supervisors.get(i).getId();
                loadAdvisers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adviserListView = (ListView) findViewById(R.id.list_advisers_by_supervisor_coordinator_consult);
        View footer = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, null, false);
        // The footer is added as not selectable, so taps on it do not reach the item listener and
        // list positions stay aligned with advisers.
        adviserListView.addFooterView(footer, null, false);
        adviserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent viewUserIntent = new Intent(CoordinatorConsultAdviserActivity.this, SupervisorConsultAdviser.class);
                viewUserIntent.putExtra("idUser", userId);
                // The adviser id, document and flags are sent as strings, while idUser carries the
                // logged-in user's id as an int.
                viewUserIntent.putExtra("id_User", String.valueOf(advisers.get(position).getId()));
                // Both roleId and supervisorID are always sent as the string "0", whatever the
                // adviser's values.
                viewUserIntent.putExtra("roleId", String.valueOf(0));
                viewUserIntent.putExtra("fname", advisers.get(position).getFirstName());
                viewUserIntent.putExtra("lname", advisers.get(position).getLastName());
                viewUserIntent.putExtra("uId", String.valueOf(advisers.get(position).getUserDocument()));
                viewUserIntent.putExtra("phone", advisers.get(position).getCellphone());
                viewUserIntent.putExtra("mail", advisers.get(position).getEmail());
                viewUserIntent.putExtra("supervisorID", String.valueOf(0));
                viewUserIntent.putExtra("supervisorName", advisers.get(position).getSupervisorName());
                viewUserIntent.putExtra("roleName", advisers.get(position).getRoleName());
                // Sends the active flag as the text "true" or "false".
                viewUserIntent.putExtra("active", advisers.get(position).isActive() == true ? "true" : "false");
                startActivity(viewUserIntent);
            }
        });

        // Loading supervisors first is required, since the spinner listener reads supervisors and
        // only then starts adviser loads.
        loadSupervisors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this activity; the item is still passed to the superclass
        // afterward.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
