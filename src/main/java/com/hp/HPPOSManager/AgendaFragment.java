/*
 * Shows the signed-in user's agenda. onCreateView reads the user and role ids from shared
 * preferences, then starts one agenda load and one check-in date lookup. Each runs as an AsyncTask
 * that builds a SOAP request in onPreExecute, sends it in doInBackground and updates views in
 * onPostExecute. loadAgenda routes by role: roles 31 and 32 go straight to AppointmentsTask, while
 * every other role first runs AbsencesTask. AbsencesTask lists the user's absences in a WebView
 * and falls through to AppointmentsTask only when there are none. Both tasks share the fragment's
 * ProgressDialog, and reloads come from swipe-to-refresh, later resumes, visibility changes and
 * the Retry button of the connection dialog.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class AgendaFragment extends androidx.fragment.app.Fragment {
    /**
     * Static, so one list is shared by every instance of this fragment; AppointmentsTask assigns a
     * new list on each successful load, which is empty when the user has no appointments.
     */
    public static ArrayList<ProductRecord> agendaItems;

    /**
     * Shown by loadAbsences and loadAppointments and dismissed by the tasks or their error dialog;
     * it is built not cancelable, so a back press does not close it while a call runs.
     */
    private ProgressDialog progressDialog;

    TextView legendDate;
    SwipeRefreshLayout swipeRefresh;

    ListView agendaList;
    AgendaAdapter agendaAdapter;

    /**
     * False after each onCreateView; onResume uses it to skip the first resume, because
     * onCreateView has already started a load.
     */
    Boolean firstResumeDone;
    /**
     * Read from shared preferences in onCreateView, 0 if absent, and sent by all three tasks;
     * being static, the most recently created instance sets it for all.
     */
    public static int userId;

    /**
     * Role id from the same preferences, default 0; it decides whether absences are checked,
     * whether the add button shows and whether the empty-agenda alert appears.
     */
    int userRoleId;

    WebView absenceWebView;

    /**
     * Starts empty, so the legend stays blank when no check-in row parses.
     */
    String dateLabel = "";

    String absenceHtml;

    FloatingActionButton addButton;
    /**
     * Maps the locale's language code to the id sent to the absences service: en gives 1, es 2, pt
     * 3, and any other code also gives 2, so fr yields 2.
     */
    private int getLanguageId(){
        int language = 1;

        switch(getResources().getConfiguration().locale.getLanguage()) {

            case "en":
                language = 1;
                break;
            case "es":
                language = 2;
                break;
            case "pt":
                language = 3;
                break;
            default:
                language = 2;
                break;
        }
        return language;
    }

    /**
     * Loads the user's appointments into the list, or shows a retry dialog when connectivity or
     * the call fails.
     */
    private class AppointmentsTask extends AsyncTask<Void, Void, Void> {

        SoapRequest service;

        /**
         * Runs on the worker thread; any exception, including a timeout, clears success so
         * showAppointments takes the error path.
         */
        protected Void callService(Void... unused) {
            try {
                  service.callWithTimeout();
            } catch (Exception e) {
                success = false;
            }
            return null;
        }

        /**
         * Set from the connectivity check in onPreExecute and cleared by a failed call; an offline
         * device still makes the call but always ends at the error dialog.
         */
        boolean success;
        protected void showAppointments(Void unused) {
            super.onPostExecute(unused);
            SoapObject response = service.getResponse();
            // Retry reruns loadAgenda, so roles with the absences check repeat it too; with
            // setCancelable(false) the user must pick Retry or Cancel.
            if(!success){
                progressDialog.dismiss();
                androidx.appcompat.app.AlertDialog.Builder builder =  new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadAgenda();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog.dismiss();
                            }
                        }).setCancelable(false);
                builder.create().show();
                return;
            }
            // Each property of the response is one appointment record whose fields arrive as
            // strings and are parsed here.
            if(response.getPropertyCount()>0){
                agendaItems = new ArrayList<>();
                for (int i = 0; i < response.getPropertyCount();i++){
                    // The try wraps a whole record, so a record with a missing field or an
                    // unparsable number is logged and left out while the others still load.
                    try {
                        SoapObject agendaTemp = (SoapObject) response.getProperty(i);

                        ProductRecord  newAppointment = new ProductRecord();
                        newAppointment.setAppointmentId(Integer.parseInt(agendaTemp.getPrimitivePropertyAsString("ID_APPOINTMENT")));
                        // DATE_START has its T separator replaced by a space, while DATE_END is
                        // stored as received.
                        newAppointment.setStartDate(agendaTemp.getPrimitivePropertyAsString("DATE_START").replace("T", " "));
                        newAppointment.setAssignedHourIn(agendaTemp.getPrimitivePropertyAsString("ASSIGN_HOUR_IN"));
                        newAppointment.setEndDate(agendaTemp.getPrimitivePropertyAsString("DATE_END"));
                        newAppointment.setAssignedHourOut(agendaTemp.getPrimitivePropertyAsString("ASSIGN_HOUR_OUT"));
                        newAppointment.setPosCode(agendaTemp.getPrimitivePropertyAsString("POS_CODE"));
                        newAppointment.setSubretailId(Integer.parseInt(agendaTemp.getPrimitivePropertyAsString("ID_SUB_RETAIL")));
                        newAppointment.setPointOfSale(agendaTemp.getPrimitivePropertyAsString("POINT_OF_SALE"));
                        newAppointment.setCompanyName(agendaTemp.getPrimitivePropertyAsString("COMPANY_NAME"));
                        newAppointment.setLatitude(Double.parseDouble(agendaTemp.getPrimitivePropertyAsString("LATITUDE")));
                        newAppointment.setLongitude(Double.parseDouble(agendaTemp.getPrimitivePropertyAsString("LONGITUDE")));
                        newAppointment.setStateId(Integer.parseInt(agendaTemp.getPrimitivePropertyAsString("ID_STATE")));
                        newAppointment.setAgendaStatus(agendaTemp.getPrimitivePropertyAsString("STATUS"));
                        newAppointment.setLocked(Integer.parseInt(agendaTemp.getPrimitivePropertyAsString("LOCKED")));
                        // The 1900-01-01T00:00:00 value is removed first, so it leaves an empty
                        // string, indexOf returns -1 and the time stays null. Any other value
                        // shaped yyyy-MM-ddTHH:mm:ss has its T at index 10, and substring(11)
                        // keeps only HH:mm:ss.
                        int foundCheckin = agendaTemp.getPrimitivePropertyAsString("CHECKIN_DATE").replace("1900-01-01T00:00:00", "").indexOf("T");
                        int foundCheckout = agendaTemp.getPrimitivePropertyAsString("CHECKOUT_DATE").replace("1900-01-01T00:00:00", "").indexOf("T");
                        String checkinDate = null;
                        String checkoutDate = null;
                        if(foundCheckin != -1){
                            checkinDate = agendaTemp.getPrimitivePropertyAsString("CHECKIN_DATE").replace("1900-01-01T00:00:00", "").substring(foundCheckin + 1);
                        }
                        if(foundCheckout != -1){
                            checkoutDate = agendaTemp.getPrimitivePropertyAsString("CHECKOUT_DATE").replace("1900-01-01T00:00:00", "").substring(foundCheckout + 1);
                        }
                        // The check-in and check-out times are each null when none was recorded.
                        newAppointment.setCheckInTime(checkinDate);
                        newAppointment.setCheckOutTime(checkoutDate);

                        agendaItems.add(newAppointment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter over the new list is installed rather than notifying the old one,
                // so the ListView shows exactly this response.
                agendaAdapter = new AgendaAdapter(getActivity(), agendaItems);
                agendaList.setAdapter(agendaAdapter);
                progressDialog.dismiss();
            } else {
                agendaItems = new ArrayList<>();
                agendaAdapter = new AgendaAdapter(getActivity(), agendaItems);
                agendaList.setAdapter(agendaAdapter);
                progressDialog.dismiss();
                // Roles 2, 28, 29, 31 and 32, and tab 0, get the empty list silently; all other
                // users are told nothing is scheduled.
                if(userRoleId == 2 || userRoleId == 28 || userRoleId == 29
                        || userRoleId == 31 || userRoleId == 32 || MainActivity.selectedTab == 0)return;

                androidx.appcompat.app.AlertDialog.Builder builder =  new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notScheduled)
                        .setPositiveButton(R.string.accept, null);

                builder.create().show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Calendar.getInstance();
            NetworkChecker checker = new NetworkChecker(getActivity());
            success = checker.isOnline();
            service = new SoapRequest(WebServiceName.WEB_SERVICE_getUserAppointmentWithStatus.toString(),
                    SoapActionName.WEB_SERVICES_GET_USER_APPOINTMENT_WITH_STATUS.toString());
            service.addProperty("userId", userId);
            service.addProperty("dayOfWeek", 0);
        }

        protected Void doInBackground(Void... unused) {
            return (callService(unused));
        }

        /**
         * onPostExecute runs on the UI thread, which is why all view updates happen in
         * showAppointments.
         */
        protected void onPostExecute(Void unused) {
            showAppointments(unused);
        }
    }

    /**
     * Fetches the user's check-in records and shows a formatted date in legendDate; it calls
     * without a timeout, and a failed call only prints the exception.
     */
    private class CheckInTimeTask extends AsyncTask<Void, Void, Void>{

        SoapRequest service;

        protected Void callService(Void... unused) {
            try {
                service.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        /**
         * Parses TIME values shaped yyyy-MM-dd HH:mm:ss; displayDateTimeFormater keeps only the
         * date part, reordered as dd/MM/yyyy, and drops the time.
         */
        SimpleDateFormat dateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayDateTimeFormater = new SimpleDateFormat("dd/MM/yyyy");

        protected void showCheckInTime(Void unused) {
            super.onPostExecute(unused);
            SoapObject response = service.getResponse();
            // With no response the legend keeps its current text.
            if (response == null) return;

            // Every row overwrites dateLabel, so the label shows the date of the last row that
            // parses; a row that fails leaves the previous label in place.
            for(int i=0; i < response.getPropertyCount(); i++){
                try {
                    SoapObject propertyTemp = (SoapObject) response.getProperty(i);
                    String checkInTime = propertyTemp.getPrimitivePropertyAsString("TIME");
                    Date checkInDateTime = dateTimeFormater.parse(checkInTime);
                    String displayDate = displayDateTimeFormater.format(checkInDateTime);
                    dateLabel = getContext().getResources().getString(R.string.agendaDate) + " " + displayDate;
                } catch (Exception e){
                    progressDialog.dismiss();
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
            legendDate.setText(dateLabel);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //call service WEB_SERVICES_GET_TIME_BY_USER Get all check in record by user iduser
            service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_TIME_BY_USER.toString(),SoapActionName.WEB_SERVICES_GET_TIME_BY_USER.toString());
            service.addProperty("idUser", userId);
        }

        protected Void doInBackground(Void... unused) {
            return (callService(unused));
        }

        protected void onPostExecute(Void unused) {
            showCheckInTime(unused);
        }
    }

    /**
     * Checks the user's current absences before the agenda: any absence replaces the list with a
     * WebView message, and none hands control to loadAppointments.
     */
    private class AbsencesTask extends AsyncTask<Void, Void, Void> {

        SoapRequest service;

        /**
         * Same failure handling as in AppointmentsTask: any exception clears success.
         */
        protected Void callService(Void... unused) {
            try {
                service.callWithTimeout();
            } catch (Exception e) {
                success = false;
            }
            return null;
        }


        boolean success;
        protected void showAbsences(Void unused) {
            super.onPostExecute(unused);
            SoapObject response = service.getResponse();


            // A null response is treated like a failed call, and Retry reruns the whole loadAgenda
            // flow.
            if(!success || response == null){
                progressDialog.dismiss();
                androidx.appcompat.app.AlertDialog.Builder builder =  new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadAgenda();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog.dismiss();
                            }
                        }).setCancelable(false);
                builder.create().show();
                return;
            }

            // Each absence row becomes one list item made of the ABSENCE_TYPE text, the localized
            // for_absences string and ABSENCE_ENTITY; a row missing either property is logged and
            // skipped.
            if (response.getPropertyCount() > 0) {
                absenceHtml = "";
                String title;
                String description;


                for (int i = 0; i < response.getPropertyCount(); i++) {
                    try {
                        SoapObject absenceTemp = (SoapObject) response.getProperty(i);

                        title = absenceTemp.getPrimitivePropertyAsString("ABSENCE_TYPE");
                        description = absenceTemp.getPrimitivePropertyAsString("ABSENCE_ENTITY");

                        absenceHtml  += "<li>" + title + " " + getContext().getResources().getString(R.string.for_absences) + " " + description + "</li>";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The WebView replaces the ListView while absences exist, so appointments are
                // neither loaded nor shown.
                absenceWebView.setVisibility(View.VISIBLE);
                agendaList.setVisibility(View.GONE);
                // The localized current_absences heading and the <ul> of items sit in one styled
                // paragraph, and loadData renders the page as UTF-8 HTML.
                String text = "<html><body><p style=\"font-family:hpsimplified;color:black\" align=\"justify\">" + getContext().getResources().getString(R.string.current_absences);
                text += "<ul>" + absenceHtml + "</ul>";
                text += "</p></body></html>";
                absenceWebView.loadData(text, "text/html", "utf-8");
                progressDialog.dismiss();

            } else if (response.getPropertyCount() == 0) {
                // With no absences the list is restored and the progress dialog stays up for
                // AppointmentsTask, which dismisses it.
                absenceWebView.setVisibility(View.GONE);
                agendaList.setVisibility(View.VISIBLE);
                loadAppointments();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getActivity());
            success = checker.isOnline();

            //call service WEB_SERVICES_GET_ABSENCES_BY_USER Get the absences of user iduser
            service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_ABSENCES_BY_USER.toString(),
                    SoapActionName.WEB_SERVICES_GET_ABSENCES_BY_USER.toString());
            service.addProperty("idUser", userId);
            // Language id from the device locale, worked out by getLanguageId.
            service.addProperty("idLanguage", getLanguageId());


        }

        protected Void doInBackground(Void... unused) {
            return (callService(unused));
        }

        protected void onPostExecute(Void unused) {
            showAbsences(unused);
        }
    }

    /**
     * Entry point for every reload. Tab 0 stops it; roles 31 and 32 skip the absences check, and
     * every other role, including the default 0, starts with AbsencesTask.
     */
    private void loadAgenda() {
        if (MainActivity.selectedTab == 0) return;
        if (userRoleId != 31 && userRoleId != 32) {
            loadAbsences();
        } else {
            // Hides a WebView that an earlier absences result may have left visible.
            absenceWebView.setVisibility(View.GONE);
            agendaList.setVisibility(View.VISIBLE);
            loadAppointments();
        }
    }

    private void loadAbsences() {
        if (MainActivity.selectedTab == 0) return;
        progressDialog.show();
        new AbsencesTask().execute();
    }

    /**
     * Has no tab guard of its own; it is reached only through loadAgenda or an AbsencesTask
     * result.
     */
    private void loadAppointments() {
        progressDialog.show();
        new AppointmentsTask().execute();
    }

    /**
     * Not routed through loadAgenda, so it runs only from onCreateView, whatever the tab or role.
     */
    private void loadCheckInTime(){
        new CheckInTimeTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreateView only sets the flag, since a load is already running;
        // later resumes reload the agenda.
        if (firstResumeDone)
            loadAgenda();
        else firstResumeDone = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);

        firstResumeDone = false;

        // Both ids default to 0 when the preferences hold no value.
        userId = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0);
        userRoleId = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId", 0);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString((R.string.dialogLoading)));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Takes the platform's indeterminate spinner drawable, mutates it so the color filter does
        // not affect other users of that drawable, and tints it with the app's color resource.
        Drawable mDrawable = new ProgressBar(getActivity()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(mDrawable);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshAgenda);
        legendDate = (TextView) view.findViewById(R.id.agenda_legend_date);
        absenceWebView = (WebView) view.findViewById(R.id.agenda_absence_message);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once, because progressDialog shows the
                        // loading progress instead.
                        swipeRefresh.setRefreshing(false);
                        loadAgenda();
                        // Notifies the current adapter; the reload finishes later and installs a
                        // new adapter.
                        if (agendaAdapter != null)
                            agendaAdapter.notifyDataSetChanged();
                    }
                }
        );

        agendaList = (ListView) view.findViewById(R.id.agendaListView);

        addButton = (FloatingActionButton) view.findViewById(R.id.supervisor_plus);
        // Only roles 2, 28, 29, 31 and 32 get the add button, which opens
        // SupervisorNewAgendaActivity with request code 0; for every other role the button is
        // hidden.
        if(userRoleId == 2 || userRoleId == 28 || userRoleId == 29 || userRoleId == 31 || userRoleId == 32)
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),SupervisorNewAgendaActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
        else addButton.hide();


        // Both loads run asynchronously, so the view is returned before either finishes.
        loadAgenda();
        loadCheckInTime();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the saved language through LocaleUtil before the view is created.
        LocaleUtil.applySavedLanguage(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs loadAgenda on any hint change while the fragment is resumed; before that,
        // onCreateView and onResume handle loading.
        if(isResumed())
            loadAgenda();
    }
}
