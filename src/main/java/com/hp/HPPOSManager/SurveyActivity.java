/*
 * Shows the surveys assigned to one appointment and opens a chosen survey for answering. Intent
 * extras supply the user, the appointment, the point-of-sale code and related ids. onCreate builds
 * the custom action bar and notification badge, then starts SurveyLoadTask, which builds a SOAP
 * request on the UI thread, runs it in the background and fills the list back on the UI thread.
 * Tapping a row starts QuestionActivity for a result; an OK result, a pull to refresh or a retry
 * each runs the same load again. The surveys list, the adapter and the progress dialog are shared
 * between the activity and the task.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SurveyActivity extends AppCompatActivity {

    /**
     * Static, so it can be reached without an instance; each onCreate overwrites it with that
     * instance's badge view.
     */
    public static TextView notificationBadge;
    //region data fields
    String appointmentActivityId;
    /**
     * Request code passed to startActivityForResult for QuestionActivity; onActivityResult reloads
     * only when a result comes back with this same code.
     */
    private int requestCode = 1;
    //endregion
    ArrayList<SurveyItem> surveys;
    ListView surveyList;
    SurveyAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;

    int subretailId;
    int userId;
    int appointmentId;
    String posCode;

    /**
     * Missing int extras fall back to 0 and missing strings to null. These values feed both the
     * SOAP request and the extras passed on to QuestionActivity.
     */
    private void loadIntentExtras() {
        this.appointmentActivityId = getIntent().getStringExtra("idAppointmentActivity");
        this.userId = getIntent().getIntExtra("idUser", 0);
        this.posCode = getIntent().getStringExtra("posCode");
        this.appointmentId = getIntent().getIntExtra("idAppointment", 0);
        this.subretailId = getIntent().getIntExtra("idSubretail", 0);
    }

    /**
     * Shows the blocking spinner, which each branch of showSurveys dismisses again. A new task
     * instance is created on every call, including retries and refreshes, because an AsyncTask can
     * execute only once.
     */
    private void loadSurveys() {
        progressDialog.show();
        new SurveyLoadTask().execute();
    }

    //region auxiliary methods
    private boolean isTopActivity() {
        // Compares the class name of the task's top activity, with the package prefix removed, to
        // this activity's local name; for example "com.hp.HPPOSManager.SurveyActivity" becomes
        // "SurveyActivity" and matches. Alerts are shown only when this returns true, so a load
        // that finishes while another screen is on top shows no dialog.
        String topActivityName = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        String localClassName = getLocalClassName();
        return topActivityName.replace("com.hp.HPPOSManager.", "").equals(localClassName);
    }
    //endregion

    //region overrides
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _intent) {
        // Only RESULT_OK from the request started with this code triggers a reload; a cancelled or
        // other result leaves the list as it is.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            loadSurveys();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The field is static and may already point at a newer instance's view. It is cleared only
        // if it still refers to this activity's own badge, so another instance's badge stays
        // registered.
        if (notificationBadge != null && notificationBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationBadge = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LocaleUtil.applySavedLanguage(this); setContentView(R.layout.surveys);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.generic_bar_title)).setText(getResources().getString(R.string.survey_title));
        ((ImageView) findViewById(R.id.generic_notification_image_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SurveyActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        // The count is read from the user preferences file and defaults to 0. A count of 0 hides
        // the badge; any other count is shown as text, so 3 shows "3".
        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        // Not cancelable, so the user can't dismiss it while a load runs. loadSurveys shows it and
        // the task's post-execute dismisses it.
        progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.dialogMessageSchedule1));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        // Extras must be read before loadSurveys, because the task's onPreExecute copies userId
        // and appointmentId into the request immediately.
        loadIntentExtras();
        // The load starts before surveyList is assigned below. This works because onPostExecute is
        // posted to the UI thread and can't run until onCreate returns.
        loadSurveys();

        this.surveyList = (ListView) findViewById(R.id.lstSurvey);
        surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getBaseContext(), QuestionActivity.class);
                intent.putExtra("SurveyName", surveys.get(i).getName());
                intent.putExtra("SurveyId", surveys.get(i).getId());
                // Both "IdAppointmentActivity", carrying the appointment id, and
                // "idAppointmentActivity", carrying the appointment activity id, are sent. The
                // keys differ only in case and hold different values.
                intent.putExtra("IdAppointmentActivity", appointmentId);
                intent.putExtra("posCode", posCode);
                intent.putExtra("IdUser", userId);
                intent.putExtra("idSubretail", subretailId);
                intent.putExtra("idAppointmentActivity", appointmentActivityId);

                // Started for a result so that onActivityResult can reload the list once
                // QuestionActivity returns RESULT_OK.
                startActivityForResult(intent, requestCode);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshSurveys);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator stops at once, because the progress dialog shown by
                // loadSurveys marks the load instead.
                refreshLayout.setRefreshing(false);
                loadSurveys();

            }
        });


    }

    /**
     * Event Listener for ActionBar default elements, as Back button
     *
     * @param item The item selected from ActionBar
     * @return boolean true if the event was consumed, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Back Button
                // After finishing, the item is still passed to the superclass, and its result is
                // returned.
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region subclasses
    private class SurveyLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in onPreExecute, called in the background and read in showSurveys; each task
         * instance owns one request.
         */
        SoapRequest service;
        /**
         * Set from the network check before the call and forced to false if the call throws.
         * showSurveys reads it to choose between the list and the retry dialog.
         */
        boolean connected;

        /**
         * Executes on background thread
         */
        protected Void fetchSurveys(Void... params) {
            try {
                // Any exception is caught here, so the task always completes and reaches
                // onPostExecute.
                this.service.call();
            } catch (Exception e) {
                // something went wrong
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        protected void showSurveys(Void param) {
            super.onPostExecute(param);
            SoapObject response = this.service.getResponse();

            if (this.connected) {
                if (response.getPropertyCount() > 0) {
                    // A fresh list replaces the previous one, so rows from an earlier load are
                    // dropped.
                    SurveyActivity.this.surveys = new ArrayList<>();
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // Each row is parsed on its own. A row whose id or quantity isn't an
                        // integer throws, is logged and skipped, while the other rows are still
                        // added.
                        try {
                            SoapObject survey = (SoapObject) response.getProperty(i);
                            SurveyItem _survey = new SurveyItem();
                            _survey.setId(Integer.parseInt(survey.getPrimitivePropertyAsString("ID_Survey")));
                            _survey.setName(survey.getPrimitivePropertyAsString("SURVEY_NAME"));
                            _survey.setAnswerCount(Integer.parseInt(survey.getPrimitivePropertyAsString("Quantity")));
                            _survey.setStartDate(survey.getPrimitivePropertyAsString("Start_Date"));
                            _survey.setEndDate(survey.getPrimitivePropertyAsString("End_Date"));
                            SurveyActivity.this.surveys.add(_survey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is installed on every successful load rather than updating the
                    // old one.
                    SurveyActivity.this.adapter = new SurveyAdapter(SurveyActivity.this, SurveyActivity.this.surveys, posCode);
                    SurveyActivity.this.surveyList.setAdapter(SurveyActivity.this.adapter);
                    progressDialog.dismiss();

                } else {
                    // there are no surveys
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
                    AlertDialog alertDialog;
                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.notSurveys);
                    builder.setPositiveButton(R.string.accept, null);
                    alertDialog = builder.create();
                    // The alert is built either way but shown only when this activity is on top.
                    if (isTopActivity()) {
                        alertDialog.show();
                    }
                }
            } else {
                // disconnected
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
                AlertDialog alertDialog;
                builder.setMessage(R.string.msgVerifyConn);
                // Retry calls loadSurveys, which shows the spinner again and starts a new task.
                // The dialog isn't cancelable, so this is its only way out.
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadSurveys();
                    }
                });
                builder.setCancelable(false);
                alertDialog = builder.create();
                if (isTopActivity()) {
                    alertDialog.show();
                }
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background call. The request is built whatever the
            // check returns; the flag only decides what showSurveys displays.
            this.connected = new NetworkChecker(getApplicationContext()).isOnline();
            this.service = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SURVEY.toString(), SoapActionName.WEB_SERVICE_GET_SURVEY.toString());
            this.service.addProperty("idUser ", SurveyActivity.this.userId);
            this.service.addProperty("IdAppoimentActivity", SurveyActivity.this.appointmentId);
        }

        @Override
        protected void onPostExecute(Void param) {
            showSurveys(param);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchSurveys(voids);
        }
    }


}
