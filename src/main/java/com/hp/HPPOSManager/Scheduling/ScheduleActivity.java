/*
 * Hosts the scheduling flow. On creation it shows the adviser list fragment and fetches advisers
 * over SOAP in a background task, handing the parsed list to that fragment through
 * AdviserListCallback. Picking an adviser arrives via onSlotChanged, which loads that adviser's
 * agenda and pushes a schedule fragment registered as AppointmentListCallback. Choosing a visit
 * arrives via onVisitUpdated, which opens an edit or consult fragment by stored role id. Both
 * tasks share one progress dialog and the userId from preferences, and each fragment is added on
 * top of the last.
 */
package com.hp.HPPOSManager.Scheduling;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hp.HPPOSManager.NetworkChecker;
import com.hp.HPPOSManager.NotificationActivity;
import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.SoapRequest;
import com.hp.HPPOSManager.SoapActionName;
import com.hp.HPPOSManager.WebServiceName;
import com.hp.HPPOSManager.theme.LocaleUtil;
import com.hp.HPPOSManager.visit.AdvisersFragment;
import com.hp.HPPOSManager.visit.SupervisorVisitFragment;
import com.hp.HPPOSManager.visit.VisitListener;
import com.hp.HPPOSManager.visit.VisitTypeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class ScheduleActivity extends AppCompatActivity implements VisitUpdateListener, SlotChangeListener{
    /**
     * Logged-in user id from preferences, 0 when none is stored; sent as the requester of the
     * adviser query and as idSupervisor in fragment arguments.
     */
    private int userId = 0;
    private Context activityContext;
    private ProgressDialog progressDialog;
    /**
     * Static so other screens can update the badge count; onDestroy clears it only if it still
     * points at this instance's view.
     */
    public static TextView notificationBadge;
    /**
     * Last parsed agenda, replaced on each non-empty appointment response and handed to the
     * schedule fragment.
     */
    private ArrayList<Visit> appointments;
    private int userRoleId;
    /**
     * Tags indexed in the same order as ScheduleFragmentType; index 0 is how onCreate finds the
     * adviser list again after recreation.
     */
    public final String[] fragmentTags = new String[]{"fragmentAdviserList", "fragmentAdviserSchedule", "fragmentVisitEdit", "fragmentVisitConsult"};

    /**
     * A new task is created on each call because an AsyncTask instance can run only once; the
     * retry button relies on this.
     */
    private void loadAdvisers() {
        new LoadAdvisersTask().execute();
    }

    private void loadUserId() {
        SharedPreferences user = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        userId = user.getInt("userId", 0);
    }

    /**
     * Compares the class name of the top activity in the first running task, with the package
     * prefix stripped, against this activity's local class name; e.g.
     * com.hp.HPPOSManager.Scheduling.ScheduleActivity becomes Scheduling.ScheduleActivity. Used so
     * error dialogs appear only while this screen is in front.
     */
    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String activityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        String ref = this.getLocalClassName();
        activityName = activityName.replace("com.hp.HPPOSManager.", "");
        if (activityName.equals(ref)) {
            return true;
        }
        return false;
    }

    AdviserListCallback adviserListCallback;

    public interface AdviserListCallback {
        public void onAdvisersLoaded(Context context, ArrayList<ScheduleEntry> list);
    }

    public void setAdviserListCallback(AdviserListCallback callback) {
        adviserListCallback = callback;
    }

    /**
     * Receives parsed visits through showAppointments; replaced each time a schedule fragment is
     * pushed in onSlotChanged.
     */
    AppointmentListCallback appointmentListCallback;

    public interface AppointmentListCallback {
        public void onAppointmentsLoaded(Context context, ArrayList<Visit> list);
    }

    public void setAppointmentListCallback(AppointmentListCallback callback) {
        appointmentListCallback = callback;
    }

    /****** Fragment handling *********/
    public enum ScheduleFragmentType {
        AdviserList,
        AdviserSchedule,
        VisitEdit,
        VisitConsult
    }

    /**
     * Fetches advisers: onPreExecute shows the dialog, samples connectivity and builds the
     * request, doInBackground sends it, and onPostExecute parses the rows or shows an error
     * dialog.
     */
    private class LoadAdvisersTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Any exception is printed and swallowed; the outcome is judged afterwards in
                // onPostExecute from connected and the response.
                soapRequest.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapObject advisersResponse = soapRequest.getResponse();

            // Connectivity was sampled in onPreExecute; when offline, a non-cancelable dialog
            // offers a retry that starts a fresh load.
            if (!connected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadAdvisers();
                            }
                        });
                builder.setCancelable(false);
                progressDialog.dismiss();
                AlertDialog alert = builder.create();
                boolean topActivity = isTopActivity();
                if (topActivity)
                    alert.show();
            } else {
                // A response with no properties is treated as a failure and reported with
                // error_connection below.
                if (advisersResponse.getPropertyCount() > 0) {
                    ArrayList<ScheduleEntry> advisersList = new ArrayList<>();

                    for (int i = 0; i < advisersResponse.getPropertyCount(); i++) {
                        // Per-entry try: any exception while reading one entry, such as a
                        // non-numeric ID_USER, skips only that adviser while the rest still load.
                        try {
                            SoapObject entry = (SoapObject) advisersResponse.getProperty(i);
                            ScheduleEntry adviser = new ScheduleEntry();
                            // Propiedades principales, fila
                            adviser.setId(Integer.parseInt(entry.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setCountry(entry.getPrimitivePropertyAsString("COUNTRY"));
                            adviser.setRoleId(Integer.parseInt(entry.getPrimitivePropertyAsString("ID_ROLE")));
                            adviser.setRoleName(entry.getPrimitivePropertyAsString("ROLE_NAME"));
                            adviser.setFirstName(entry.getPrimitivePropertyAsString("NAME"));
                            adviser.setLastName(entry.getPrimitivePropertyAsString("LAST_NAME"));
                            // Propiedades en detalles, expandido
                            adviser.setUserDocument(entry.getPrimitivePropertyAsString("USER_DOCUMENT"));
                            adviser.setPhone(entry.getPrimitivePropertyAsString("CELLPHONE"));
                            adviser.setEmail(entry.getPrimitivePropertyAsString("EMAIL"));
                            adviser.setSelected(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("ACTIVE")));
                            adviser.setSelected(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("ASSIGNED")));
                            adviser.setSupervisorId(Integer.parseInt(entry.getPrimitivePropertyAsString("ID_SUPERVISOR")));
                            adviser.setSupervisorName(entry.getPrimitivePropertyAsString("SUPERVISOR_NAME"));

                            adviser.setCreatedOn(entry.getPrimitivePropertyAsString("CREATED_ON"));
                            adviser.setModifiedOn(entry.getPrimitivePropertyAsString("MODIFIED_ON"));
                            advisersList.add(adviser);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    progressDialog.dismiss();
                    // The list is forwarded only when it has entries and is not a single entry
                    // with id 0; e.g. one row with ID_USER 0 shows nothing, while two rows are
                    // shown even if one has id 0.
                    if (advisersList.size() > 0)
                        if (advisersList.size() != 1 || advisersList.get(0).getId() != 0)
                            showAdviserList(getBaseContext(), advisersList);
                } else {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
                    builder.setMessage(R.string.error_connection)
                            .setPositiveButton(R.string.accept, null);
                    AlertDialog alert = builder.create();
                    boolean topActivity = isTopActivity();
                    if (topActivity)
                        alert.show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is visible and the
            // request fully built before the network call starts.
            progressDialog.show();
            connected = (new NetworkChecker(getApplicationContext())).isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString(), SoapActionName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString());
            soapRequest.addProperty("userId", userId);
            soapRequest.addProperty("roleType", 2);
            // Language id from getLanguageId, derived from the device locale.
            soapRequest.addProperty("langid", getLanguageId());
        }
    }

    /**
     * Fetches one adviser's agenda for today; same flow as LoadAdvisersTask, but the parsed visits
     * go into the appointments field.
     */
    private class LoadAppointmentsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;
        /**
         * Kept so the retry button can build a new task for the same adviser.
         */
        int adviserId = 0;
        public LoadAppointmentsTask(int advId) {
            adviserId = advId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                soapRequest.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapObject appointmentsResponse = soapRequest.getResponse();

            if (!connected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                builder.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new instance, since the finished task cannot be executed
                                // again.
                                new LoadAppointmentsTask(adviserId).execute();
                            }
                        });
                builder.setCancelable(false);
                progressDialog.dismiss();
                AlertDialog alert = builder.create();
                boolean topActivity = isTopActivity();
                if (topActivity)
                    alert.show();
            } else {
                if (appointmentsResponse.getPropertyCount() > 0) {
                    // Replaced only when the response has entries; an empty response leaves the
                    // previous list in place and shows an error instead.
                    appointments = new ArrayList<>();

                    for (int i = 0; i < appointmentsResponse.getPropertyCount(); i++) {
                        // Any parse error, e.g. a non-numeric LATITUDE, drops just that visit.
                        try {
                            SoapObject entry = (SoapObject) appointmentsResponse.getProperty(i);
                            Visit appointment = new Visit();
                            /* Predefined properties */
                            appointment.setId(Integer.parseInt( entry.getPrimitivePropertyAsString("ID_APPOINTMENT")));
                            appointment.setSubretailId(Integer.parseInt(entry.getPrimitivePropertyAsString("ID_SUBRETAIL")));
                            appointment.setPosName(entry.getPrimitivePropertyAsString("NAME_SUBRETAIL"));
                            appointment.setPosCode(entry.getPrimitivePropertyAsString("POS_CODE"));
                            appointment.setPointOfSale(entry.getPrimitivePropertyAsString("POINT_OF_SALE"));
                            /* date-time handling */
                            appointment.setStartDateTime(entry.getPrimitivePropertyAsString("DATE_START"));
                            appointment.setEndDateTime(entry.getPrimitivePropertyAsString("DATE_END"));
                            appointment.setHourIn(entry.getPrimitivePropertyAsString("ASSIGN_HOUR_IN"));
                            appointment.setHourOut(entry.getPrimitivePropertyAsString("ASSIGN_HOUR_OUT"));
                            appointment.setAppointmentTypeId(Integer.parseInt(entry.getPrimitivePropertyAsString("ID_TYPE_APPOINTMENT")));
                            appointment.setVisitDateTime(entry.getPrimitivePropertyAsString("DATE_APPOINTMENT"));
                            appointment.setMonday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("MONDAY")));
                            appointment.setTuesday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("TUESDAY")));
                            appointment.setWednesday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("WEDNESDAY")));
                            appointment.setThursday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("THURSDAY")));
                            appointment.setFriday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("FRIDAY")));
                            appointment.setSaturday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("SATURDAY")));
                            appointment.setSunday(Boolean.parseBoolean(entry.getPrimitivePropertyAsString("SUNDAY")));
                            appointment.setLongitude(Double.parseDouble( entry.getPrimitivePropertyAsString("LONGITUDE")));
                            appointment.setLatitude(Double.parseDouble( entry.getPrimitivePropertyAsString("LATITUDE")));
                            appointments.add(appointment);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    progressDialog.dismiss();
                    showAppointments(getBaseContext(), appointments);
                } else {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
                    builder.setMessage(R.string.error_connection)
                            .setPositiveButton(R.string.accept, null);
                    AlertDialog alert = builder.create();
                    boolean topActivity = isTopActivity();
                    if (topActivity)
                        alert.show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            connected = (new NetworkChecker(getApplicationContext())).isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_GET_SUPERVISOR_ADVISERS_CURRENT_AGENDA.toString(), SoapActionName.WEB_SERVICES_GET_SUPERVISOR_ADVISERS_CURRENT_AGENDA.toString());
            // Today's date in yyyy-MM-dd form, using the default time zone, sent as the agenda
            // day.
            String nowString = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
            soapRequest.addProperty("idadv", adviserId);
            soapRequest.addProperty("langid", getLanguageId());
            soapRequest.addProperty("date", nowString);
        }
    }

    /**
     * Adds, rather than replaces, a fragment of the requested type into the frgntSchedlng
     * container under its tag, after setting this activity as the fragment's listener. Returns the
     * new fragment so callers can register it as a callback.
     */
    public Fragment showFragment(ScheduleFragmentType fragmentType, boolean addToBackStack, Bundle info) {
        Fragment newFragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tagName = "";
        switch (fragmentType) {
            case AdviserList:
                newFragment = new AdvisersFragment();
                ((AdvisersFragment) newFragment).appointmentListener = this;
                tagName = fragmentTags[0];
                break;
            case AdviserSchedule:
                newFragment = new VisitListener();
                ((VisitListener) newFragment).listener = this;
                tagName = fragmentTags[1];
                break;
            case VisitEdit:
                newFragment = new VisitTypeFragment();
                ((VisitTypeFragment) newFragment).listener = this;
                tagName = fragmentTags[2];
                break;
            case VisitConsult:
                newFragment = new SupervisorVisitFragment();
                ((SupervisorVisitFragment) newFragment).scheduler = this;
                tagName = fragmentTags[3];
                break;
        }

        if (newFragment != null) {
            // Arguments are attached before commit so the fragment can read them once it is
            // created.
            if (info != null)
                newFragment.setArguments(info);

            transaction.add(R.id.frgntSchedlng, newFragment, tagName);

            // Pushed entries are what onBackPressed pops; the adviser list in onCreate is added
            // without this, so it stays as the base screen.
            if (addToBackStack)
                transaction.addToBackStack("");

            transaction.commit();
            // Runs the commit immediately so the fragment is attached and findable by tag when
            // this method returns.
            fragmentManager.executePendingTransactions();
        }
        return newFragment;
    }

    @Override
    public void onSlotChanged(int adviserId, int userType, String name, boolean triggerBackwards) {
        if (triggerBackwards) {
            onBackPressed();
            onBackPressed();
        }

        new LoadAppointmentsTask(adviserId).execute();

        Bundle arguments = new Bundle();
        arguments.putInt("idadv", adviserId);
        arguments.putInt("idTypeUser", userType);
        arguments.putString("nameUser", name);
        arguments.putInt("idSupervisor", userId);
        VisitListener visitListener = (VisitListener)showFragment(ScheduleFragmentType.AdviserSchedule, true, arguments);
        // Registered after execute; results still reach this fragment because onPostExecute runs
        // later on the main thread.
        setAppointmentListCallback(visitListener);
    }

    public void showAdviserList(Context context, ArrayList<ScheduleEntry> list) {
        // Delivers the list to whichever callback onCreate registered.
        adviserListCallback.onAdvisersLoaded(context, list);
    }

    @Override
    public void onVisitUpdated(Visit appointment, int adviserId, int userType, String name, HashMap<Integer, Visit> appointments) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("appointment", appointment);
        arguments.putInt("idUser", adviserId);
        arguments.putInt("idTypeUser", userType);
        arguments.putString("nameUser", name);
        arguments.putInt("idSupervisor", userId);
        arguments.putSerializable("appointmentList", appointments);
        // The fragment shown depends on the current user's role
        if (userRoleId == 2 || userRoleId == 29)
            showFragment(ScheduleFragmentType.VisitEdit, true, arguments);
        else
            showFragment(ScheduleFragmentType.VisitConsult, true, arguments);
    }

    public void showAppointments(Context context, ArrayList<Visit> list) {
        // Passes the appointments field, which LoadAppointmentsTask filled just before calling
        // this.
        appointmentListCallback.onAppointmentsLoaded(this.getBaseContext(), appointments);
    }

    /**
     * Maps the device locale's language to the service's language id: en gives 1, es gives 2, pt
     * gives 3, and any other, e.g. fr, falls back to 2.
     */
    public int getLanguageId() {
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "en":
                return 1;
            case "es":
                return 2;
            case "pt":
                return 3;
        }
        return 2;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            this.finish();
        else {
            super.onBackPressed();
            ScheduleActivity.this.getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it applies is in place when the layout
        // inflates.
        LocaleUtil.applySavedLanguage(this);
        loadUserId();
        setContentView(R.layout.activity_shed);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.generic_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        //Get current user role id
        SharedPreferences user = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // Read once here; onVisitUpdated uses it to choose the edit or consult fragment.
        userRoleId = user.getInt("userRoleId", 0);

        ImageView notifImg = (ImageView)findViewById(R.id.generic_notification_image_view);
        notifImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notifIntent = new Intent(ScheduleActivity.this, NotificationActivity.class);
                startActivity(notifIntent);
            }
        });

        /* Obtain notification count*/
        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("notificationCounter", 0);
        //update notification badge
        notificationBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);

        // A zero count hides the badge entirely instead of showing 0.
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Shared by both load tasks; not cancelable, so the user waits until a task dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.loading_data_appointment));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar pgBar = new ProgressBar(this);
        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // spinners sharing the same drawable.
        Drawable draw = pgBar.getIndeterminateDrawable().mutate();
        draw.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(draw);

        // Stored for the offline dialog builders inside the tasks, which need an activity context.
        activityContext = this;
        // Starts before the fragment and callback below exist; results arrive only after onCreate
        // returns, by which time the callback is set.
        loadAdvisers();

        // On first creation the list fragment is added; after recreation the fragment manager
        // restores it, so it is found by tag instead of being added twice.
        if (savedInstanceState == null) {
            AdvisersFragment advisorsFragment = (AdvisersFragment) this.showFragment(ScheduleFragmentType.AdviserList, false, null);
            this.setAdviserListCallback(advisorsFragment);
        } else {
            this.setAdviserListCallback((AdvisersFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags[0]));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The action bar home button behaves like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the static badge only if it is still this activity's view, so a newer instance
        // that already reassigned it keeps its badge.
        if (notificationBadge != null && notificationBadge == findViewById(R.id.generic_notification_counter_badge))
            notificationBadge = null;
        super.onDestroy();
    }
}
