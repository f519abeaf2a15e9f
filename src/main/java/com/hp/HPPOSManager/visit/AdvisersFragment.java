/*
 * Shows the advisers of a scheduling screen, filtered by role and, for one user role, by
 * supervisor. `onCreateView` reads the user id and role from preferences. `onViewCreated` then
 * starts the roles and supervisors requests, wires the spinners and the list, and builds the
 * action bar. `onActivityCreated` registers the fragment so the hosting activity can push its
 * appointment list through `onAdvisersLoaded`. Each `AsyncTask` builds its SOAP request in
 * `onPreExecute` on the main thread, calls it in the background, and parses the response back on
 * the main thread. Tapping an adviser forwards that adviser to `appointmentListener`.
 */
package com.hp.HPPOSManager.visit;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.hp.HPPOSManager.Adviser;
import com.hp.HPPOSManager.NetworkChecker;
import com.hp.HPPOSManager.NotificationActivity;
import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.Scheduling.AdviserAdapter;
import com.hp.HPPOSManager.Scheduling.ScheduleActivity;
import com.hp.HPPOSManager.Scheduling.ScheduleEntry;
import com.hp.HPPOSManager.Scheduling.SlotChangeListener;
import com.hp.HPPOSManager.SoapRequest;
import com.hp.HPPOSManager.SoapActionName;
import com.hp.HPPOSManager.WebServiceName;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class AdvisersFragment extends androidx.fragment.app.Fragment implements ScheduleActivity.AdviserListCallback {


    /**
     * Receives the adviser tapped in the list. While it is null, taps do nothing.
     */
    public SlotChangeListener appointmentListener;
    /**
     * Supervisor options filled by `SupervisorsTask`. Index 0 is a blank default `Adviser`, and
     * each later entry is added together with its spinner label, so positions match
     * `supervisorSpinner` one-to-one.
     */
    List<Adviser> advisers;
    private int userId;
    private int userRoleId;
    /**
     * Set only by `onAdvisersLoaded`. Both spinner handlers check it and `context` for null, so
     * they do nothing until the activity has delivered its list.
     */
    private ArrayList<ScheduleEntry> appointments;
    private Context context;
    /**
     * Role spinner labels from `RolesTask`, with an empty first entry meaning "no role filter". It
     * is null until the first successful load.
     */
    private ArrayList<String> roleNames;
    private ListView advisersList;
    private Spinner roleSpinner;
    ArrayAdapter<String> adviserAdapter;
    private ProgressDialog progressDialog;
    /**
     * Id of the chosen supervisor, sent by `AdvisersTask` as its "userId" property.
     */
    int selectedSupervisorId;
    Spinner supervisorSpinner;
    TextView supervisorLabel;
    /**
     * Static, so it holds whichever badge view the most recent `setupTitleBar` call looked up.
     */
    public static TextView notificationCounterBadge;

    private void loadAdvisers()
    {
        // A new task is created per call because an `AsyncTask` instance can only execute once.
        // The same holds for `loadSupervisors` and `loadRoles`.
        AdvisersTask task = new AdvisersTask();
        task.execute();
    }

    private void loadSupervisors()
    {
        SupervisorsTask task = new SupervisorsTask();
        task.execute();
    }

    // Language ids expected by the web services
    private int getLanguageId() {
        String languageToLoad = getResources().getConfiguration().locale.getLanguage();
        switch(languageToLoad){
            case "en":
                return 1;
            case "es":
                return 2;
            case "pt":
                return 3;
        }
        // Any language other than en, es or pt gets the same id as "es".
        return 2;
    }

    /**
     * Installs `generic_bar` as the custom action bar view. It then finds the title, notification
     * icon and badge through the activity, because those views belong to the bar, not to this
     * fragment's layout.
     */
    private void setupTitleBar(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.generic_bar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.generic_bar_title);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setText(title);

        ImageView imageView = (ImageView) getActivity().findViewById(R.id.generic_notification_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),NotificationActivity.class);
                AdvisersFragment.this.startActivity(intent);
            }
        });

        SharedPreferences pref = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // A missing counter defaults to 0, which hides the badge.
        int notificationCounter = pref.getInt("notificationCounter", 0);

        notificationCounterBadge = (TextView) getActivity().findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0)
            notificationCounterBadge.setVisibility(View.GONE);
        else
        {
            notificationCounterBadge.setText(Integer.toString(notificationCounter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the role spinner from the last loaded names. The list is null before
        // `RolesTask` first succeeds, and then the spinner is left alone.
        if (roleNames != null) {
            ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_item_custom, roleNames);
            roleAdapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
            roleSpinner.setAdapter(roleAdapter);
        }
    }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sched_advisor_frgmnt_fragment, container, false);
        SharedPreferences settings = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Both ids default to 0 when absent. They are read here because `onCreateView` runs before
        // `onViewCreated`, which starts the tasks that send `userId`.
        userId = settings.getInt("userId", 0);
        userRoleId = settings.getInt("userRoleId", 0);
      return v;
    }

    public void loadRoles() {
        RolesTask task = new RolesTask();
        task.execute();
    }


    @Override
    public void onAdvisersLoaded(Context context, ArrayList<ScheduleEntry> appointments) {
        // Keeps the list and context so the spinner handlers can rebuild or filter it later. The
        // full list is shown first.
        this.appointments = appointments;
        this.context = context;
        AdviserAdapter adapter2 = new AdviserAdapter(context, appointments);

        advisersList.setAdapter(adapter2);
        // Replaces the `frgntSchedlng` container with this fragment. `advisersList` must already
        // exist, so the activity must call this only after the view is created.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frgntSchedlng, this);
        ft.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading_data_appointment));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        //set color cicle
        Drawable progressDrawable = new ProgressBar(getActivity()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);
        loadRoles();

        advisersList = (ListView) v.findViewById(R.id.lvAdvisers);
        supervisorLabel = (TextView) v.findViewById(R.id.labelSupervisor);
        supervisorSpinner = (Spinner) v.findViewById(R.id.sp_supervisor);

        supervisorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position indexes `advisers` directly. Any id other than 0 fetches
                // that supervisor's advisers from the server, while 0 restores the list from
                // `onAdvisersLoaded`.
                selectedSupervisorId = advisers.get(position).getId();
                if(selectedSupervisorId != 0) {
                        loadAdvisers();
                }
                else
                {
                    if (context != null && appointments != null) {
                        AdviserAdapter adapter2 = new AdviserAdapter(context, appointments);
                        advisersList.setAdapter(adapter2);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        roleSpinner = (Spinner) v.findViewById(R.id.sp_role);
        if (roleNames != null) {
            ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_item_custom, roleNames);
            roleAdapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
            roleSpinner.setAdapter(roleAdapter);
        }
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A label containing "-" is treated as no role, so the filter receives an empty
                // string.
                String role = roleSpinner.getSelectedItem().toString();
                if (role.contains("-"))
                    role = "";
                if (context != null && appointments != null) {
                    // A fresh adapter over the full list is built each time, so the new role
                    // filter never applies on top of an earlier filtered result.
                    AdviserAdapter adapter2 = new AdviserAdapter(context, appointments);
                    advisersList.setAdapter(adapter2);
                    adapter2.getFilter().filter(role);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        advisersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The adapter may come from `onAdvisersLoaded`, the role filter or `AdvisersTask`.
                // `getItem` resolves the position against whatever that adapter currently shows.
                AdviserAdapter adapter = (AdviserAdapter) advisersList.getAdapter();
                ScheduleEntry selectedAdviser = (ScheduleEntry) adapter.getItem(position);
                if(appointmentListener != null)
                    appointmentListener.onSlotChanged(selectedAdviser.getId(), selectedAdviser.getRoleId(), selectedAdviser.getFirstName() + " " + selectedAdviser.getLastName(), false);
            }
        });

        // Supervisors are fetched for every user role, although the spinner is only made visible
        // for role 29.
        loadSupervisors();

        // Role ids 2 and 29 get the create-visit title, and every other role, including a missing
        // role of 0, gets the consult-visit title.
        if (userRoleId == 2 || userRoleId == 29)
            setupTitleBar(getActivity().getResources().getString(R.string.createVisit));
        else
            setupTitleBar(getActivity().getResources().getString(R.string.consultVisit));

        if (userRoleId == 29)
        {
            supervisorSpinner.setVisibility(View.VISIBLE);
            supervisorLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            supervisorSpinner.setVisibility(View.GONE);
            supervisorLabel.setVisibility(View.GONE);
        }

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The result of getActivity() must be a ScheduleActivity, or this cast throws
        // ClassCastException.
        ScheduleActivity act = (ScheduleActivity) getActivity();
        // After this registration the activity can call `onAdvisersLoaded` on this fragment.
        act.setAdviserListCallback(this);


    }

    /**
     * Loads the advisers under `selectedSupervisorId`. Exceptions from the call are printed and
     * swallowed, so `onPostExecute` works only from `getResponse()` and the connectivity flag.
     */
    private class AdvisersTask extends AsyncTask<Void, Void, Void>{
        SoapRequest request;
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.call();
            }
            catch (Exception ex)
            {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

            NetworkChecker checker = new NetworkChecker(getActivity());
            // Connectivity is sampled before the request is sent, and the request still runs when
            // offline. Retry in the offline dialog starts a new task through `loadAdvisers`.
            connected = checker.isOnline();

            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString(), SoapActionName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString());
            this.request.addProperty("userId", selectedSupervisorId);
            // `roleType` is sent as a fixed 2, and the language id follows the current resources
            // locale.
            this.request.addProperty("roleType", 2);
            this.request.addProperty("langid", getLanguageId());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject result = request.getResponse();
            if (!connected)
            {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAdvisers();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
            else{
                // A response with no rows is shown as a connection error.
                if(result.getPropertyCount() > 0) {

                    ArrayList<ScheduleEntry> advisers = new ArrayList<>();
                    for (int i =0; i <result.getPropertyCount(); i++) {
                        // Each row is parsed on its own, so a row with a missing field or a
                        // non-numeric id is skipped and the rest are kept. For example, five rows
                        // with one malformed `ID_ROLE` give four entries.
                        try {
                            SoapObject singleResult = (SoapObject) result.getProperty(i);

                            ScheduleEntry adviser = new ScheduleEntry();
                            adviser.setId(Integer.parseInt(singleResult.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setCountry(singleResult.getPrimitivePropertyAsString("COUNTRY"));
                            adviser.setRoleId(Integer.parseInt(singleResult.getPrimitivePropertyAsString("ID_ROLE")));
                            adviser.setRoleName(singleResult.getPrimitivePropertyAsString("ROLE_NAME"));
                            adviser.setFirstName(singleResult.getPrimitivePropertyAsString("NAME"));
                            adviser.setLastName(singleResult.getPrimitivePropertyAsString("LAST_NAME"));
                            adviser.setUserDocument(singleResult.getPrimitivePropertyAsString("USER_DOCUMENT"));
                            adviser.setPhone(singleResult.getPrimitivePropertyAsString("CELLPHONE"));
                            adviser.setEmail(singleResult.getPrimitivePropertyAsString("EMAIL"));
                            adviser.setSelected(Boolean.parseBoolean(singleResult.getPrimitivePropertyAsString("ACTIVE")));
                            // ASSIGNED goes through the same setter as ACTIVE
                            adviser.setSelected(Boolean.parseBoolean(singleResult.getPrimitivePropertyAsString("ASSIGNED")));
                            adviser.setSupervisorId(Integer.parseInt(singleResult.getPrimitivePropertyAsString("ID_SUPERVISOR")));
                            adviser.setSupervisorName(singleResult.getPrimitivePropertyAsString("SUPERVISOR_NAME"));
                            adviser.setCreatedOn(singleResult.getPrimitivePropertyAsString("CREATED_ON"));
                            adviser.setModifiedOn(singleResult.getPrimitivePropertyAsString("MODIFIED_ON"));
                            advisers.add(adviser);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // This list is not stored in `appointments`. Choosing the blank supervisor or
                    // a role therefore brings back or filters the activity's list, not this one.
                    AdviserAdapter adapter2 = new AdviserAdapter(getActivity(), advisers);
                    advisersList.setAdapter(adapter2);

                    progressDialog.dismiss();
                }
                else {
                    //error
                    progressDialog.dismiss();
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.error_connection);
                    builder.setPositiveButton(R.string.accept, null);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Loads the role names for the role spinner. It follows the same pre-execute, background call
     * and post-execute parsing steps as `AdvisersTask`.
     */
    private class RolesTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean connected;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                this.request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog cannot be cancelled (set up in `onCreate`) and is dismissed only
            // in the two online branches below.
            progressDialog.show();
            NetworkChecker checker = new NetworkChecker(getActivity());
            connected = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_ROLES.toString(), SoapActionName.WEB_SERVICES_GET_ROLES.toString());
            request.addProperty("roleType", 2);
            request.addProperty("idLanguage", getLanguageId());
            request.addProperty("idUser", userId);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject result = request.getResponse();

            if (!connected) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadRoles();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else{
                if (result.getPropertyCount() > 0) {
                    // Each successful run replaces roleNames, and onResume() rebuilds the spinner
                    // from it.
                    roleNames = new ArrayList<>();
                    ArrayList<Integer> roleIds = new ArrayList<>();
                    // The placeholder at index 0 makes the spinner start with an empty label,
                    // which the role filter treats as no role.
                    roleNames.add("");
                    roleIds.add(0);
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            SoapObject role = (SoapObject) result.getProperty(i);
                            String name = role.getPrimitivePropertyAsString("ROLE_NAME");
                            roleNames.add(name);
                            roleIds.add(Integer.parseInt(role.getPrimitivePropertyAsString("ID_ROLETYPE")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_item_custom, roleNames);
                    roleAdapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
                    // Shows the names at once. `onResume` later rebuilds the same adapter from
                    // `roleNames`.
                    roleSpinner.setAdapter(roleAdapter);

                    progressDialog.dismiss();
                } else {
                    //error
                    progressDialog.dismiss();
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.error_connection);
                    builder.setPositiveButton(R.string.accept, null);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Loads the supervisor options without showing the progress dialog. An exception during the
     * call also clears `connected`, so a failed call leads to the retry dialog.
     */
    private class SupervisorsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                this.request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject result = request.getResponse();

            if (!connected) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSupervisors();
                    }
                });
                // Unlike the other two tasks, this retry dialog can be dismissed without retrying.
                builder.setCancelable(true);
                builder.create().show();
            } else {
                // With zero rows the spinner keeps its previous adapter and no dialog is shown.
                if (result.getPropertyCount() > 0) {
                    // The list is rebuilt from scratch with the blank default first, matching the
                    // empty first label in `advisersName`.
                    advisers = new ArrayList<>();
                    ArrayList<String> advisersName = new ArrayList<>();
                    Adviser defaultAdviser = new Adviser();
                    advisers.add(defaultAdviser);
                    advisersName.add("");
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            SoapObject adv = (SoapObject) result.getProperty(i);
                            Adviser adviser = new Adviser();
                            adviser.setId(Integer.parseInt(adv.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setName(adv.getPrimitivePropertyAsString("ADVISER_NAME"));

                            advisers.add(adviser);
                            advisersName.add(adv.getPrimitivePropertyAsString("ADVISER_NAME"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Uses the platform spinner layouts rather than the custom ones used for
                    // roles.
                    adviserAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, advisersName);
                    adviserAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    supervisorSpinner.setAdapter(adviserAdapter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before `doInBackground`, so the request is fully built
            // before `call()` runs.
            NetworkChecker checker = new NetworkChecker(getActivity());
            connected = checker.isOnline();

            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_COORDINATOR_SUPERVISORS.toString(), SoapActionName.WEB_SERVICE_GET_COORDINATOR_SUPERVISORS.toString());
            this.request.addProperty("userID ", userId);
            this.request.addProperty("languageID ", getLanguageId());
        }
    }
}
