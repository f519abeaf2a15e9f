/*
 * Lets a supervisor create or edit a scheduled visit for a user, and the visit type picked in a
 * spinner decides which form rows appear. onCreateView reads the user, the supervisor and an
 * optional appointment from the fragment arguments. It starts the loads of visit types and
 * sub-retails and wires the type spinner. Each type change calls refreshVisitLayout, which removes
 * the old rows, inflates new ones, binds them and installs the save handler. Each service call is
 * an AsyncTask: it builds a SOAP request on the main thread, sends it in the background, then
 * fills the shared lists, spinners and chips in its result handler. Saving validates the form,
 * then sends one update, one insert or, for a new route built from sub-retail and POS chips, one
 * XML batch, and tells the listener when the reply counts as success.
 */
package com.hp.HPPOSManager.visit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.Scheduling.ChipItem;
import com.hp.HPPOSManager.Scheduling.NamedItem;
import com.hp.HPPOSManager.Scheduling.VisitXmlWriter;
import com.hp.HPPOSManager.OptionItem;
import com.hp.HPPOSManager.NetworkChecker;
import com.hp.HPPOSManager.TextPair;
import com.hp.HPPOSManager.LabeledItem;
import com.hp.HPPOSManager.AdviserSpinnerAdapter2;
import com.hp.HPPOSManager.PosAdapter;
import com.hp.HPPOSManager.SoapRequest;
import com.hp.HPPOSManager.SoapActionName;
import com.hp.HPPOSManager.WebServiceName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * All form state lives in fields of the fragment: view references found by bindVisitViews, lists
 * filled by the service tasks, and the two selection maps used by a new route. Result handlers,
 * picker callbacks and click handlers all run on the main thread, and doInBackground only sends
 * the request, so these fields are read and written from the main thread only.
 */
public class VisitTypeFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Spinner control to display the different visit types
     */
    private Spinner visitTypeSpinner;
    /**
     * ImageButton associated to the visit day picker
     */
    private ImageButton visitDateButton;
    /**
     * EditText linked to the visit day picker
     */
    private EditText visitDateEdit;

    /**
     * ChipGroup to display the selected sub_retails
     */
    private ChipGroup subRetailChipGroup;
    /**
     * ChipGroup to display the selected pos
     */
    private ChipGroup posChipGroup;
    /**
     * ImageButton associated to the start visit day picker to start a route
     */
    private ImageButton startDateRouteButton;
    /**
     * ImageButton associated to the sub_retail picker
     */
    private ImageButton subRetailButton;
    /**
     * ImageButton associated to the pos picker
     */
    private ImageButton posButton;
    /**
     * EditText linked to the start visit day picker, initial visit day linked to the route
     */
    private EditText startDateRouteEdit;
    /**
     * Layout with the visit date, sub_retail and pos controls
     */
    private RelativeLayout commonElementsLayout;
    /**
     * Layout associated to the start day picker
     */
    private RelativeLayout startDateVisitLayout;
    /**
     * Layout with the sub_retail and pos pickers
     */
    private RelativeLayout subPosLayout;
    /**
     * Layout that holds the save button
     */
    private LinearLayout commonElementsBtnLayout;
    /**
     * Layout with the hour spinners
     */
    private LinearLayout commonElementsHrLayout;
    /**
     * Layout associated to the end day picker
     */
    private LinearLayout endDateVisitLayout;
    /**
     * Layout with the week day checkboxes
     */
    private LinearLayout daysLayout;
    /**
     * ScrollView associated whit the parent layout that manage
     * the appointment model
     */
    private ScrollView rootScrollView;
    /**
     * Parent layout that owns the visit layouts
     */
    private RelativeLayout visitLayoutParent;
    /**
     * Spinner associated to the subRetail list owned
     * by an supervisor
     */
    private Spinner subRetailSpinner;
    /**
     * Spinner associated to the pos list owned by
     * an subRetail
     */
    private Spinner posSpinner;
    /**
     * ImageButton associated to the end day picker
     */
    private ImageButton endDateButton;
    /**
     * EditText linked to the day picker, end day linked to the route
     */
    private EditText endDateEdit;

    //Checkbox para elegir dias de la semana
    /**
     * CheckBox to select Monday
     */
    private CheckBox checkMonday;
    /**
     * CheckBox to select Tuesday
     */
    private CheckBox checkTuesday;
    /**
     * CheckBox to select Wednesday
     */
    private CheckBox checkWednesday;
    /**
     * CheckBox to select Thursday
     */
    private CheckBox checkThursday;
    /**
     * CheckBox to select Friday
     */
    private CheckBox checkFriday;
    /**
     * CheckBox to select Saturday
     */
    private CheckBox checkSaturday;
    /**
     * CheckBox to select Sunday
     */
    private CheckBox checkSunday;

    /**
     * Button to save the appointment, each type visit has a different layout
     */
    private Button saveButton;
    /**
     * The start hour linked to the appointment
     */
    private Spinner spinnerHrIni;
    /**
     * The start minutes linked to the appointment
     */
    private Spinner spinnerMinIni;

    /**
     * The end hour linked to the appointment
     */
    private Spinner spinnerHrEnd;
    /**
     * Listener notified when an appointment was saved
     */
    public com.hp.HPPOSManager.Scheduling.SlotChangeListener listener;
    /**
     * The end minute linked to the appointment
     */
    private Spinner spinnerMinEnd;

    /**
     * If the appointment is editable, its values
     * will be loaded to the different views (pickers and controls)
     */
    private com.hp.HPPOSManager.Scheduling.Visit appointment;

    /**
     * Progress dialog to display the progress of different async task
     */
    private ProgressDialog progressDialog;

    /**
     * List to store the sub_retail by an supervisor
     */
    private ArrayList<NamedItem> subRetails;

    /**
     * List to store the pos of the selected sub_retails
     */
    private ArrayList<ChipItem> posList;

    /**
     * All pos linked to the user
     */
    private ArrayList<ChipItem> allPosList;

    /**
     * List that stores the visit type names shown in the spinner
     */
    private ArrayList<String> visitTypeNames;

    /**
     * List to store the sub_retails selected by an supervisor
     */
    private HashMap<Integer, NamedItem> selectedSubRetails;

    /**
     * List to store the pos selected by an supervisor
     */
    private HashMap<String, ChipItem> selectedPos;

    /**
     * Calendar with the selected start date, used as minimum end date
     */
    private Calendar visitCalendar;

    /**
     * Current hour when a picker button was first clicked
     */
    private String initialHour;

    /**
     * User name
     */
    private String userName;

    /**
     * List that stores the sub_retail shown in the spinner
     */
    private List<OptionItem> subRetailItems;

    /**
     * List that stores the pos shown in the spinner
     */
    private List<TextPair> posItems;

    /**
     * List that stores the sub_retail options of the picker
     */
    private ArrayList<LabeledItem> subRetailOptions;

    /**
     * List that stores the pos options of the picker
     */
    private ArrayList<LabeledItem> posOptions;

    /**
     * User id that owns the appointment
     */
    private int userId = 0;

    /**
     * User role that owns the appointment
     */
    private int userRole = 0;

    /**
     * The visit type linked to the appointment
     */
    private int visitType = 0;
    // Supervisor Id
    private int supervisorId = 0;

    /**
     * Id of the sub_retail selected from the picker
     */
    private String subRetailId;

    /**
     * Id of the pos selected from the picker
     */
    private String posCode;

    /**
     * OnTouchListener associated to the subret picker displayed
     * from the spinner
     */
    private View.OnTouchListener subRetailTouchListener = new View.OnTouchListener() {
        // Runs for every touch on the sub-retail spinner while its form row exists; bindVisitViews
        // attaches it only to layouts that have the common date, sub-retail and POS row.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Reacting only to ACTION_UP opens the picker once per tap instead of once for each
            // down or move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showSubRetailPicker();
            }
            // Returning false leaves the event unconsumed, so the spinner's own touch handling
            // still runs after the picker is asked to open.
            return false;
        }
    };

    /**
     * OnTouchListener associated to the pos picker displayed
     * from the spinner
     */
    private View.OnTouchListener posTouchListener = new View.OnTouchListener() {
        // Same pattern as the sub-retail listener above, but it opens the POS picker on ACTION_UP
        // and also returns false.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                showPosPicker();
            }
            return false;
        }
    };

    /**
     * Constructor
     */
    public VisitTypeFragment(){
        // These four collections start empty so the pickers, chip refreshes and close handlers can
        // iterate them before any service reply arrives; the other lists stay null until their
        // tasks fill them.
        posList = new ArrayList<ChipItem>();
        allPosList = new ArrayList<ChipItem>();
        selectedSubRetails = new HashMap<Integer, NamedItem>();
        selectedPos = new HashMap<String, ChipItem>();
    }
    /**
     * SupervisorVisitTypesTask
     * Async task that loads the visit types
     */
    @SuppressWarnings("rawtypes")
    private class SupervisorVisitTypesTask extends AsyncTask {

        /**
         * Built in onPreExecute on the main thread, sent in doInBackground on the worker thread,
         * and read again in handleResult for its response.
         */
        SoapRequest request;
        /**
         * Connectivity is sampled once in onPreExecute. The request is sent either way; this flag
         * only decides between the retry dialog and parsing the reply.
         */
        boolean success;

        /**
         * Runs on the worker thread. Any exception is printed and swallowed, so handleResult
         * always runs and works with whatever response the request holds.
         */
        protected Void callService(Void... arg0) {
            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        /**
         * The raw AsyncTask type makes parameters and result plain Objects; the null Void returned
         * here is what onPostExecute receives.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            // Casts the raw result back to Void and hands it to the typed handler.
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {
            super.onPostExecute(response);

            SoapObject result = request.getResponse();

            // Offline: a dialog that cannot be cancelled offers only a retry, which starts a fresh
            // task. The progress dialog shown in onPreExecute is not dismissed here, and the new
            // task shows it again.
            if (!success) {
                Builder dlgBld = new Builder(getActivity());
                dlgBld.setMessage(R.string.msgVerifyConn);

                dlgBld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadVisitTypes();
                    }
                });
                // Without a cancel option, the user must press retry to get past this dialog.
                dlgBld.setCancelable(false);
                dlgBld.create().show();
            } else {
                // A reply with zero rows is handled like a service error, not as an empty type
                // list.
                if (result.getPropertyCount() > 0) {
                    // The blank first entry shifts every service row by one, so spinner position 0
                    // means no type. Positions are then used directly as type ids: setSelection
                    // below, and getSelectedItemPosition in the save handler. The second row
                    // returned lands at position 2.
                    visitTypeNames = new ArrayList<String>();
                    visitTypeNames.add("");
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            // A row that fails to read is skipped. Every later row then moves up
                            // one position, which shifts the position-to-type-id match for those
                            // rows.
                            SoapObject row = (SoapObject) result.getProperty(i);
                            visitTypeNames.add(row.getPrimitivePropertyAsString("FieldValue"));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.simple_spinner_dropdown_item_custom,
                            visitTypeNames);

                    adapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);

                    // visitTypeSpinner is assigned by setupVisitTypeSpinner during onCreateView.
                    // onPostExecute runs later on the main thread, after onCreateView has
                    // returned, so the field is already set here.
                    visitTypeSpinner.setAdapter(adapter);

                    // When editing, the stored type id is used as a spinner position, which relies
                    // on the blank-entry alignment built above.
                    if(appointment != null) {
                        visitTypeSpinner.setSelection(appointment.getAppointmentTypeId());
                    }

                    // The progress dialog is one shared instance, so this dismiss hides it even if
                    // other tasks still run.
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Builder dlgBld = new Builder(getActivity());
                    dlgBld.setMessage(R.string.error_connection);
                    dlgBld.setPositiveButton(R.string.accept, null);
                    dlgBld.create().show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is created in onCreate, which runs before onCreateView starts this
            // task, so it already exists here.
            progressDialog.show();
            NetworkChecker networkChecker = new NetworkChecker(getActivity());
            // Only the result handler reads this flag; the call in doInBackground is made whether
            // or not the device is online.
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_TYPE_OF_APPOINTMENT_FOR_ADVISER.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_TYPE_OF_APPOINTMENT_FOR_ADVISER.toString());
            // getLanguageIndex turns the device language into the index the service takes, so type
            // names come back in that language when it is supported.
            request.addProperty("idLanguage", getLanguageIndex());
            request.addProperty("roleType", 2);
        }
    }

    /**
     * InsertAppointmentTask
     * Async task of the appointment that inserts an supervisor appointment to an adviser
     */
    @SuppressWarnings("rawtypes")
    private class InsertAppointmentTask extends AsyncTask {

        SoapRequest request;
        boolean success;
        boolean ok;
        /**
         * The visit passed in by saveNewAppointment. Inside this task it shadows the fragment's
         * appointment field, so onPreExecute reads the new visit and not the one being edited.
         */
        com.hp.HPPOSManager.Scheduling.Visit appointment;
        ArrayList<com.hp.HPPOSManager.Scheduling.Visit> list = new ArrayList<>();

        public InsertAppointmentTask(com.hp.HPPOSManager.Scheduling.Visit appointment) {
            this.appointment = appointment;
        }

        protected Void callService(Void... arg0) {
            try {
                // callPrimitive expects a single primitive reply instead of a row set;
                // getPrimitiveResponse reads it in handleResult.
                request.callPrimitive();
                ok = true;
            } catch (Exception ex) {
                ok = false;
                System.out.println(ex.getMessage());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {
            super.onPostExecute(response);

            SoapPrimitive result = request.getPrimitiveResponse();
            Builder dlgBld = new Builder(getActivity());

            // Reply "1" shows the inserted message and notifies the listener, "2" shows the
            // notAgenda message, and any other reply shows the not-inserted message. When offline
            // or with no reply, no message is set, and the dialog shows only its accept button.
            if (success && result != null) {
                if (result.toString().equals("1")) {
                    dlgBld.setMessage(R.string.appointment_insert);
                    if(listener != null) {
                        // Passes the user the visit was created for, so the listener can refresh
                        // that user's schedule; the last argument is always true here.
                        listener.onSlotChanged(userId, userRole, userName, true);
                    }
                } else {
                    if(result.toString().equals("2")) {
                        dlgBld.setMessage(R.string.notAgenda);
                    } else {
                        dlgBld.setMessage(R.string.appointment_not_insert);
                    }
                }
            }
            // The progress dialog is dismissed on every path, since saveNewAppointment showed it
            // before starting this task.
            progressDialog.dismiss();
            dlgBld.setPositiveButton(R.string.accept, null);
            dlgBld.create().show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getBaseContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString(),
                    SoapActionName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString());

            // idUser and userRole come from the fragment arguments and name the user the visit is
            // for. The last key, userID, carries the supervisor id, so the two similar keys hold
            // different values.
            request.addProperty("idUser", userId);
            request.addProperty("userRole", userRole);
            request.addProperty("idSubRetail", appointment.getSubretailId());
            request.addProperty("posCode", appointment.getPosCode());
            request.addProperty("dateStart", appointment.getStartDateTime());
            request.addProperty("dateEnd", appointment.getEndDateTime());
            // ":00" is appended to the text returned by getHourIn and getHourOut.
            request.addProperty("assignHourIn", appointment.getHourIn() + ":00");
            request.addProperty("assignHourOut", appointment.getHourOut() + ":00");
            request.addProperty("visitDate", appointment.getVisitDateTime());
            request.addProperty("monday", appointment.isMonday());
            request.addProperty("tuesday", appointment.isTuesday());
            request.addProperty("wednesday", appointment.isWednesday());
            request.addProperty("thursday", appointment.isThursday());
            request.addProperty("friday", appointment.isFriday());
            request.addProperty("saturday", appointment.isSaturday());
            request.addProperty("sunday", appointment.isSunday());
            request.addProperty("idTypeAppointment", appointment.getAppointmentTypeId());
            // The save handler filled this with the device's current date in yyyy-MM-dd form.
            request.addProperty("createDate", appointment.getDateCreated());
            // Only the single-visit insert sends the supervisor id as a property; the batch path
            // passes it to VisitXmlWriter instead.
            request.addProperty("userID", supervisorId);
        }
    }

    /**
     * InsertAppointmentXmlTask
     * Async task that inserts a list of supervisor appointments sent as XML
     */
    @SuppressWarnings("rawtypes")
    private class InsertAppointmentXmlTask extends AsyncTask {

        SoapRequest request;
        boolean success;
        boolean ok;
        /**
         * The whole batch, serialized by VisitXmlWriter from one visit per selected POS, sent as
         * one "xml" property.
         */
        String xml = "";

        public InsertAppointmentXmlTask(String xml) {
            this.xml = xml;
        }

        /**
         * Same swallow-and-continue pattern as the other tasks; ok records whether the call threw.
         */
        protected Void callService(Void... arg0) {
            try {
                request.callPrimitive();
                ok = true;
            } catch (Exception ex) {
                ok = false;
                System.out.println(ex.getMessage());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {
            super.onPostExecute(response);

            SoapPrimitive result = request.getPrimitiveResponse();

            // Dismissed first, so the offline or no-reply case ends here with no message dialog at
            // all.
            progressDialog.dismiss();
            if (success && result != null && result.toString() != "") {
                Builder dlgBld = new Builder(getActivity());
                // Any reply other than "0" counts as success here, unlike the single insert, which
                // needs exactly "1". A reply of "3" would show the inserted message and notify the
                // listener.
                if (!result.toString().equals("0")) {
                    dlgBld.setMessage(R.string.appointment_insert);
                    progressDialog.dismiss();
                    if(listener != null) {
                        listener.onSlotChanged(userId, userRole, userName, true);
                    }
                } else {
                    progressDialog.dismiss();
                    dlgBld.setMessage(R.string.appointment_not_insert);
                }

                dlgBld.setPositiveButton(R.string.accept, null);
                dlgBld.create().show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getBaseContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER_XML.toString(),
                    SoapActionName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER_XML.toString());

            // No other property is sent; the user, supervisor and every visit field travel inside
            // the XML text.
            request.addProperty("xml", xml);
        }

    }

    /**
     * UpdateAppointmentTask
     * Async task of the appointment that updates an supervisor appointment to an adviser
     */
    @SuppressWarnings("rawtypes")
    private class UpdateAppointmentTask extends AsyncTask {

        SoapRequest request;
        boolean success;
        boolean ok;
        /**
         * The edited visit, which shadows the fragment's appointment field inside this task.
         * updateAppointment has already copied the original appointment id onto it.
         */
        com.hp.HPPOSManager.Scheduling.Visit appointment;

        public UpdateAppointmentTask(com.hp.HPPOSManager.Scheduling.Visit appointment) {
            this.appointment = appointment;
        }

        protected Void callService(Void... arg0) {
            try {
                // The update uses the timeout variant of the primitive call, unlike the two insert
                // tasks.
                request.callPrimitiveWithTimeout();
                ok = true;
            } catch (Exception ex) {
                ok = false;
                System.out.println(ex.getMessage());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {
            super.onPostExecute(response);

            SoapPrimitive result = request.getPrimitiveResponse();
            Builder dlgBld;
            AlertDialog alert;

            // Dismissed up front; when the device was offline at start, nothing else happens and
            // no dialog appears.
            progressDialog.dismiss();
            if (success) {
                // A missing reply while online shows the not-modified text and the
                // verify-connection text joined by ". ".
                if(result == null) {
                    dlgBld = new Builder(getActivity());
                    progressDialog.dismiss();
                    dlgBld.setMessage(getActivity().getResources().getString(R.string.appointment_not_modified) + ". "
                    + getActivity().getResources().getString(R.string.msgVerifyConn));
                    dlgBld.setPositiveButton(R.string.accept, null);
                    alert = dlgBld.create();
                    alert.show();
                } else {
                   if(result.toString() != "") {
                       dlgBld = new Builder(getActivity());
                       // Only "1" counts as modified and triggers the listener; any other
                       // non-empty reply shows the not-modified message.
                       if (result.toString().equals("1")) {
                           dlgBld.setMessage(R.string.appointment_modified);
                           progressDialog.dismiss();
                           if(listener != null) {
                               listener.onSlotChanged(userId, userRole, userName, true);
                           }
                       } else {
                           progressDialog.dismiss();
                           dlgBld.setMessage(R.string.appointment_not_modified);
                       }

                       dlgBld.setPositiveButton(R.string.accept, null);
                       alert = dlgBld.create();
                       alert.show();
                   }
                }


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getBaseContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString(),
                    SoapActionName.WEB_SERVICE_UPDATE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString());

            // The id of the appointment being changed; every other property mirrors the insert
            // request.
            request.addProperty("idAppointment", appointment.getId());
            request.addProperty("idUser", userId);
            request.addProperty("userRole", userRole);
            request.addProperty("idSubRetail", appointment.getSubretailId());
            request.addProperty("posCode", appointment.getPosCode());
            request.addProperty("dateStart", appointment.getStartDateTime());
            request.addProperty("dateEnd", appointment.getEndDateTime());
            request.addProperty("assignHourIn", appointment.getHourIn() + ":00");
            request.addProperty("assignHourOut", appointment.getHourOut() + ":00");
            request.addProperty("visitDate", appointment.getVisitDateTime());
            request.addProperty("monday", appointment.isMonday());
            request.addProperty("tuesday", appointment.isTuesday());
            request.addProperty("wednesday", appointment.isWednesday());
            request.addProperty("thursday", appointment.isThursday());
            request.addProperty("friday", appointment.isFriday());
            request.addProperty("saturday", appointment.isSaturday());
            request.addProperty("sunday", appointment.isSunday());
            request.addProperty("idTypeAppointment", appointment.getAppointmentTypeId());
            // modifieDate carries the date the save handler stored as the creation date, and
            // UserID carries the supervisor id. These keys are spelled differently from the insert
            // request's createDate and userID and are sent exactly as written.
            request.addProperty("modifieDate", appointment.getDateCreated());
            request.addProperty("UserID", supervisorId);
        }
    }

    /**
     * LoadSubRetailTask
     * Async task that loads the sub_retails linked to the user
     */
    @SuppressWarnings("rawtypes")
    private class LoadSubRetailTask extends AsyncTask {

        SoapRequest request;
        boolean success;
        /**
         * Shadows the fragment's userId. The retry button calls loadSubRetails, which passes the
         * fragment's userId again.
         */
        int userId = 0;

        public LoadSubRetailTask(int userId) {
            this.userId = userId;
        }

        protected Void callService(Void... arg0) {

            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {

            super.onPostExecute(response);

            SoapObject result = request.getResponse();

            // Offline handling follows the visit-type task: a retry dialog that cannot be
            // cancelled, with the progress dialog left showing.
            if (!success) {
                Builder dlgBld = new Builder(getActivity());
                dlgBld.setMessage(R.string.msgVerifyConn);

                dlgBld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSubRetails();
                    }
                });
                dlgBld.setCancelable(false);
                dlgBld.create().show();
            } else {

                // Zero rows shows the connection error dialog, and subRetails keeps its earlier
                // value.
                if (result.getPropertyCount() > 0) {
                    // subRetails gets a blank id-0 entry first for the dialog opened by the
                    // sub-retail button, which ignores a blank name. subRetailOptions, used by the
                    // spinner's search picker, gets no blank entry.
                    subRetails = new ArrayList<NamedItem>();
                    subRetailOptions = new ArrayList<LabeledItem>();

                    NamedItem baseItem = new NamedItem();
                    baseItem.setId(0);
                    baseItem.setName("");
                    subRetails.add(baseItem);

                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            SoapObject row = (SoapObject) result.getProperty(i);
                            NamedItem visitSubRetail = new NamedItem();
                            // A FieldID that is not an integer throws before either list gets the
                            // row, so that row is left out of both lists.
                            visitSubRetail.setId(Integer.parseInt(row.getPrimitivePropertyAsString("FieldID")));
                            visitSubRetail.setName(row.getPrimitivePropertyAsString("FieldValue"));
                            subRetails.add(visitSubRetail);

                            LabeledItem item = new LabeledItem();
                            // The id is kept as the FieldID text; showSubRetailPicker parses it
                            // back to an int when the row is picked.
                            item.setId(row.getPrimitivePropertyAsString("FieldID"));
                            item.setName(row.getPrimitivePropertyAsString("FieldValue"));
                            subRetailOptions.add(item);

                            if(appointment != null && visitType == 3 && appointment == null) {
                                if(appointment.getSubretailId() == visitSubRetail.getId()) {
                                    selectedSubRetails.put(visitSubRetail.getId(), visitSubRetail);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Dismissed before the edit-time match below, which may start a POS load that
                    // shows the dialog again.
                    progressDialog.dismiss();

                    // When editing, the sub-retail matching the appointment becomes the spinner's
                    // only entry and subRetailId is set from it. subRetailSpinner exists only if
                    // bindVisitViews already ran for a layout with the common row.
                    if (subRetails != null && subRetailSpinner != null && appointment != null) {
                        for (int i = 0; i < subRetails.size(); i++) {
                            if (subRetails.get(i).getId() == appointment.getSubretailId()) {

                                subRetailItems = new ArrayList<OptionItem>();

                                OptionItem item = new OptionItem();
                                item.setId(subRetails.get(i).getId());
                                item.setLabel(subRetails.get(i).getName());
                                subRetailItems.add(item);

                                // A one-item adapter: the spinner just displays the current
                                // choice, and choosing is done through the touch-opened picker.
                                AdviserSpinnerAdapter2 mCustomAdapter = new AdviserSpinnerAdapter2(getContext(), subRetailItems);
                                subRetailSpinner.setAdapter(mCustomAdapter);

                                subRetailId = String.valueOf(appointment.getSubretailId());

                                // Loads that sub-retail's POS with the fragment's current type.
                                // That load then preselects the appointment's POS, so both
                                // spinners are filled for editing.
                                loadPos(Integer.parseInt(subRetailId), visitType);
                            }
                        }
                    }

                } else {
                    Builder dlgBld = new Builder(getActivity());
                    dlgBld.setMessage(R.string.error_connection);
                    dlgBld.setPositiveButton(R.string.accept, null);
                    dlgBld.create().show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getApplicationContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString());


            request.addProperty("idUser", userId);
        }
    }

    /**
     * LoadPosTask
     * Async task that loads the list of the POS displayed in
     * relation with the sub_retail selected in the Spinner
     */
    @SuppressWarnings("rawtypes")
    private class LoadPosTask extends AsyncTask {

        SoapRequest request;
        boolean success;
        /**
         * Both values are kept so the retry button can repeat the same load.
         */
        int subRetailId = 0;
        int visitType = 0;

        public LoadPosTask(int subRetailId, int visitType) {
            this.subRetailId = subRetailId;
            this.visitType = visitType;
        }

        protected Void callService(Void... arg0) {

            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {

            super.onPostExecute(response);

            SoapObject result = request.getResponse();

            if (!success) {
                Builder dlgBld = new Builder(getActivity());
                dlgBld.setMessage(R.string.msgVerifyConn);

                dlgBld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadPos(subRetailId, visitType);
                    }
                });
                dlgBld.setCancelable(false);
                dlgBld.create().show();
            } else {
                // Zero rows shows the notScheduled message instead of the connection error used by
                // the other loaders.
                if (result.getPropertyCount() > 0) {

                    // The fragment's current visit type decides whether the lists are reset
                    if(VisitTypeFragment.this.visitType != 3 || (VisitTypeFragment.this.visitType == 3 && appointment != null)) {
                        // Reset path: posList starts with a blank entry with code "0", and
                        // posOptions starts empty without one.
                        posList = new ArrayList<ChipItem>();
                        ChipItem baseItem = new ChipItem();
                        baseItem.setCode("0");
                        baseItem.setName("");
                        posList.add(baseItem);

                        posOptions = new ArrayList<LabeledItem>();
                    }

                    // For a new route the lists are not reset, so each sub-retail's POS are
                    // appended to posList. Loading two sub-retails one after the other leaves the
                    // POS of both in one list.
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            SoapObject pos = (SoapObject) result.getProperty(i);
                            ChipItem p = new ChipItem();
                            p.setCode(pos.getPrimitivePropertyAsString("POS_Code"));
                            p.setName(pos.getPrimitivePropertyAsString("POS"));
                            // Closing a sub-retail chip and building the route list both match POS
                            // to sub-retails through the owning sub-retail id.
                            p.setSubRetailId(subRetailId);
                            p.setSelected(false);
                            posList.add(p);

                            LabeledItem item = new LabeledItem();
                            item.setId(pos.getPrimitivePropertyAsString("POS_Code"));
                            item.setName(pos.getPrimitivePropertyAsString("POS"));
                            posOptions.add(item);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (posSpinner != null) {
                        // Clears the displayed POS. posCode keeps its previous value until a new
                        // pick or the match below.
                        posSpinner.setAdapter(null);
                    }

                    progressDialog.dismiss();

                    // When editing, the POS whose code equals the appointment's becomes the
                    // spinner's only entry, and posCode is restored from the appointment.
                    if(posList != null && posSpinner != null && appointment != null) {
                        for (int i = 0; i < posList.size(); i++) {
                            if (posList.get(i).getCode().equals(appointment.getPosCode())) {
                                posItems = new ArrayList<TextPair>();
                                TextPair item = new TextPair();
                                item.setFirst(posList.get(i).getCode());
                                item.setSecond(posList.get(i).getName());
                                posItems.add(item);

                                PosAdapter mCustomAdapter = new PosAdapter(getContext(), posItems);
                                posSpinner.setAdapter(mCustomAdapter);

                                posCode = appointment.getPosCode();
                            }
                        }
                    }
                } else {
                    // Dismissed before the dialog, since no rows means nothing further to load.
                    progressDialog.dismiss();
                    Builder dlgBld = new Builder(getActivity());
                    dlgBld.setMessage(R.string.notScheduled);
                    dlgBld.setPositiveButton(R.string.accept, null);
                    dlgBld.create().show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getApplicationContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_POS.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_POS.toString());

            // Only the sub-retail id is sent; visitType is kept on the task just for the retry.
            request.addProperty("idSubretail", subRetailId);
        }
    }

    /**
     * SupervisorPosTask
     * Async task that loads all pos linked to the user
     */
    @SuppressWarnings("rawtypes")
    private class SupervisorPosTask extends AsyncTask {

        SoapRequest request;
        boolean success;

        public SupervisorPosTask() {}

        protected Void callService(Void... arg0) {

            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object response) {
            handleResult((Void)response);
        }

        protected void handleResult(Void response) {

            super.onPostExecute(response);

            SoapObject result = request.getResponse();

            if (!success) {
                Builder dlgBld = new Builder(getActivity());
                dlgBld.setMessage(R.string.msgVerifyConn);

                dlgBld.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadPosBySubRetail();
                    }
                });
                dlgBld.setCancelable(false);
                dlgBld.create().show();
            } else {
                if (result.getPropertyCount() > 0) {

                    // allPosList is replaced in full, so rows from an earlier load are dropped,
                    // not merged.
                    progressDialog.show();
                    allPosList = new ArrayList<ChipItem>();

                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        try {
                            SoapObject pos = (SoapObject) result.getProperty(i);
                            ChipItem p = new ChipItem();
                            // Uses FieldID and FieldValue as code and name, unlike LoadPosTask's
                            // POS_Code and POS, and never sets a sub-retail id on these chips.
                            p.setCode(pos.getPrimitivePropertyAsString("FieldID"));
                            p.setName(pos.getPrimitivePropertyAsString("FieldValue"));
                            p.setSelected(false);
                            allPosList.add(p);

                            if(appointment != null) {
                                // When an appointment is present, its POS is preselected and its
                                // id is kept as the chip's appointment id, which the save handler
                                // copies into each generated visit's id.
                                if(appointment.getPosCode().equals(p.getCode())) {
                                    p.setSelected(true);
                                    p.setAppointmentId(appointment.getId());
                                    selectedPos.put(p.getCode(), p);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Redraws the POS chip group from selectedPos, which now holds the preselected
                    // POS when one was matched.
                    refreshPosChips();
                    progressDialog.dismiss();

                } else {
                    Builder dlgBld = new Builder(getActivity());
                    dlgBld.setMessage(R.string.error_connection);
                    dlgBld.setPositiveButton(R.string.accept, null);
                    dlgBld.create().show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            NetworkChecker networkChecker = new NetworkChecker(getActivity().getApplicationContext());
            success = networkChecker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_POS_BY_SUB_RETAIL.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_POS_BY_SUB_RETAIL.toString());

            // Queries every POS for the user in one request, independent of any selected
            // sub-retail.
            request.addProperty("idUser", userId);
        }

    }

    /**
     * Method that loads pos linked to a sub_retail
     * @param subRetailId, The sub_retail which displays an
     *                     associated pos
     * @param visitType, Visit type associated to a couple of views (day picker, pos Picker)
     */
    private void loadPos(int subRetailId, int visitType) {
        // A new task is created per call, since an AsyncTask instance can be executed only once.
        LoadPosTask task = new LoadPosTask(subRetailId, visitType);
        task.execute();
    }

    /**
     * Loads every POS linked to the user into allPosList. It is called when a new route form is
     * built and from the retry button.
     */
    private void loadPosBySubRetail() {
        // Shown here and again in the task's onPreExecute; showing an already visible dialog keeps
        // a single dialog on screen.
        progressDialog.show();
        SupervisorPosTask task = new SupervisorPosTask();
        task.execute();
    }

    /**
     * Method that displays the selected sub_retails as chips
     * and loads the pos linked to them
     *
     */
    private void refreshSubRetailChips() {

        if(subRetailChipGroup != null) {
            // The group is rebuilt from selectedSubRetails each time. Picking an id again replaces
            // its map entry and does not add a second chip.
            subRetailChipGroup.removeAllViews();
        }

        // Declaring chipEntry final lets each close listener keep the entry its chip was built
        // for.
        for (final Map.Entry<Integer, NamedItem> chipEntry : selectedSubRetails.entrySet()) {

            Chip chip = new Chip(getContext());

            chip.setText(chipEntry.getValue().getName());
            chip.setChipCornerRadius(16);
            chip.setTextAppearance(R.style.ChipTextStyle);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.white)));

            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing a sub-retail chip finds it in subRetails, removes its selected POS
                    // chips and map entries, drops its POS from posList, then removes the
                    // sub-retail itself.
                    for (int i = 0; i < subRetails.size(); i++) {
                        if(chipEntry.getKey() == subRetails.get(i).getId()){

                            // Matches are collected first and removed afterwards, because removing
                            // from selectedPos while iterating its entrySet would throw
                            // ConcurrentModificationException.
                            ArrayList<ChipItem> dispose = new ArrayList<ChipItem>();

                            for (final Map.Entry<String, ChipItem> disposeChipEntry : selectedPos.entrySet()) {
                                if(disposeChipEntry.getValue().getSubRetailId() == chipEntry.getValue().getId()) {
                                    dispose.add(disposeChipEntry.getValue());
                                }
                            }

                            for (int j = 0; j < dispose.size(); j++) {
                                posChipGroup.removeView(dispose.get(j).getChip());

                                selectedPos.remove(dispose.get(j).getCode());
                            }

                            // POS are matched on the sub-retail id set by LoadPosTask. POS loaded
                            // by SupervisorPosTask carry none and stay in posList.
                            for (int j = 0; j < posList.size(); j++) {
                                if(posList.get(j).getSubRetailId() == chipEntry.getValue().getId()) {
                                    posList.remove(posList.get(j));
                                    // Stay on the same index after a removal
                                    j--;
                                }
                            }

                            // Safe to remove here because the outer loop walks subRetails, not
                            // this map, and it breaks right after.
                            selectedSubRetails.remove(chipEntry.getKey());
                            break;
                        }
                    }
                    // The chip view is removed even when no sub-retail matched its key.
                    subRetailChipGroup.removeView(v);
                }
            });
            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.hp_blue)));
            subRetailChipGroup.addView(chip);
            subRetailChipGroup.setVisibility(View.VISIBLE);
        }

        // Every selected sub-retail is reloaded, not only the new one. Because the sub-retail
        // button empties posList before each pick, picking A and then B rebuilds posList from the
        // POS of both A and B.
        for (Map.Entry<Integer, NamedItem> chipEntry : selectedSubRetails.entrySet()) {
            loadPos(chipEntry.getValue().getId(), visitType);
        }
    }

    /**
     * Method that displays the different pos that
     * we will associate with the selected subretails
     *
     */
    private void refreshPosChips() {

        // Rebuilt from selectedPos each time, so picking the same POS code twice keeps a single
        // chip.
        if(posChipGroup != null) {
            posChipGroup.removeAllViews();
        }
        for (final Map.Entry<String, ChipItem> chipEntry : selectedPos.entrySet()) {
            Chip chip = new Chip(getContext());
            chip.setText(chipEntry.getValue().getName());
            chip.setChipCornerRadius(16);
            chip.setTextAppearance(R.style.ChipTextStyle);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.white)));

            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the selected flag both on the posList entry and on the mapped item,
                    // then drops the code from the map.
                    for (int i = 0; i < posList.size(); i++) {
                        if(chipEntry.getKey().equals(posList.get(i).getCode())){

                            posList.get(i).setSelected(false);
                            selectedPos.get(chipEntry.getKey()).setSelected(false);
                            selectedPos.remove(chipEntry.getKey());
                            break;
                        }
                    }
                    // The chip view is removed whether or not the code was found in posList.
                    posChipGroup.removeView(v);
                }
            });

            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.hp_blue)));
            posChipGroup.addView(chip);
            posChipGroup.setVisibility(View.VISIBLE);

            // Storing the chip on its ChipItem lets the sub-retail close handler remove it from
            // posChipGroup later.
            selectedPos.get(chipEntry.getKey()).setChip(chip);
        }
    }


    /**
     * Method that displays the sub retails in current
     * supervisor in a Picker Dialog
     */
    private void showSubRetailPicker() {

        // Creates an empty list if none exists yet, so the picker can open, with no entries,
        // before LoadSubRetailTask has filled the list.
        if(subRetailOptions == null) {
            subRetailOptions = new ArrayList<LabeledItem>();
        }

        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> picker =
                new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(), getResources().getString(R.string.sub_retail), "",
                        null,
                        subRetailOptions,
                        new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
                            @Override
                            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, LabeledItem item, int which) {

                                // subRetailItems is replaced even for a blank choice, but the
                                // spinner adapter changes only for a real pick.
                                subRetailItems = new ArrayList<OptionItem>();

                                if (!item.getName().equals("")) {
                                    OptionItem optionItem = new OptionItem();

                                    // id holds the FieldID text, so it parses as the
                                    // sub-retail id.
                                    optionItem.setId(Integer.parseInt(item.getId()));
                                    optionItem.setLabel(item.getName());

                                    subRetailItems.add(optionItem);

                                    AdviserSpinnerAdapter2 mCustomAdapter = new AdviserSpinnerAdapter2(getContext(), subRetailItems);
                                    // As in LoadSubRetailTask, the spinner holds only the picked
                                    // entry.
                                    subRetailSpinner.setAdapter(mCustomAdapter);

                                    subRetailId = item.getId();
                                    // Clearing appointment stops LoadPosTask from preselecting the
                                    // old POS. It also sends a later save of type 1 or 2 down the
                                    // insert path instead of the update path.
                                    appointment = null;
                                    loadPos(Integer.parseInt(subRetailId), visitType);
                                }
                                dialog.dismiss();
                            }
                        });
        picker.show();
    }

    /**
     * Method that displays the pos related to an subretail
     * in a Picker Dialog
     */
    private void showPosPicker() {

        // Creates an empty list if none exists yet, so the picker opens empty until a POS load has
        // filled it.
        if(posOptions == null) {
            posOptions = new ArrayList<LabeledItem>();
        }

        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> picker =
                new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(), getResources().getString(R.string.pos_visit_edit), "",
                        null,
                        posOptions,
                        new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
                            @Override
                            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, LabeledItem item, int which) {

                                posItems = new ArrayList<TextPair>();

                                // A blank name leaves posCode and the spinner unchanged; the
                                // dialog still closes.
                                if (!item.getName().equals("")) {

                                    TextPair textPair = new TextPair();

                                    textPair.setFirst(item.getId());
                                    textPair.setSecond(item.getName());

                                    posItems.add(textPair);

                                    PosAdapter mCustomAdapter = new PosAdapter(getContext(), posItems);
                                    posSpinner.setAdapter(mCustomAdapter);

                                    // The id holds the POS_Code text from LoadPosTask, so posCode
                                    // is that code as a string.
                                    posCode = String.valueOf(item.getId());
                                }
                                dialog.dismiss();
                            }
                        });
        picker.show();
    }

    /**
     * Method that manages the save button for every appointments
     *
     * @param visitType, type of visit associated with the appointment
     */
    private void setSaveListener(final int visitType) {

        // A new listener is set on the button found by the latest bind; it keeps the type it was
        // bound with, not later changes of the field.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                com.hp.HPPOSManager.Scheduling.Visit app = new com.hp.HPPOSManager.Scheduling.Visit();
                Date now = Calendar.getInstance().getTime();
                // The device's current date in yyyy-MM-dd form. It is sent as createDate on insert
                // and as modifieDate on update.
                String nowStr = (new SimpleDateFormat("yyyy-MM-dd")).format(now);
                app.setDateCreated(nowStr);

                // Used only to compare start and end times, so the date part of the parsed values
                // does not matter.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

                Builder dlgBld = new Builder(getActivity());
                dlgBld.setTitle(R.string.requiredFields);

                String message = "";

                Date end = null;
                Date start = null;
                boolean dateGuard = true;

                // Types 0 and 4 or more build no form, so a click with such a type does nothing.
                if (visitType == 0 || visitType >= 4)
                    return;


                // Position 0 in the hour and minute spinners means nothing was picked; an unpicked
                // hour or minute marks the start time as missing.
                if (spinnerHrIni.getSelectedItemPosition() == 0 || spinnerMinIni.getSelectedItemPosition() == 0) {
                    message += getActivity().getString(R.string.hrIniTxt_empty) + "\n";
                    dateGuard = false;
                } else {
                    dateGuard = true;
                    try {
                        // Example: hour "09" and minute "30" parse as "09:30:00". A parse failure
                        // leaves start null, which skips the order check below.
                        start = sdf.parse(spinnerHrIni.getSelectedItem().toString() + ":" + spinnerMinIni.getSelectedItem().toString() +":00");
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

                // Same rule for the end time; the end check runs even when the start check failed,
                // so both messages can be listed.
                if (spinnerHrEnd.getSelectedItemPosition() == 0 || spinnerMinEnd.getSelectedItemPosition() == 0) {
                    message += getActivity().getString(R.string.hrEndTxt_empty) + "\n";
                    dateGuard = false;
                } else {
                    try {
                        end = sdf.parse(spinnerHrEnd.getSelectedItem().toString() + ":" + spinnerMinEnd.getSelectedItem().toString() + ":00");
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

                // Runs only when both times parsed. An end not after the start replaces the whole
                // message so far with messageNotProperDt, and later checks append to it. Start
                // 10:00 with end 09:50 fails, and equal times fail too.
                if (end != null && start != null) {
                    if (end.compareTo(start) <= 0) {
                        dateGuard = false;
                        message = getActivity().getString(R.string.messageNotProperDt);
                    }
                }

                // The spinner position is the type id, matching how the visit-type list was built
                // with a blank first entry.
                app.setAppointmentTypeId(visitTypeSpinner.getSelectedItemPosition());
                // Stored as hour:minute:00.0, for example "09:30:00.0"; bindVisitViews splits this
                // form on ":" when the visit is edited later.
                app.setHourIn(spinnerHrIni.getSelectedItem().toString() + ":" + spinnerMinIni.getSelectedItem().toString() + ":00.0");
                app.setHourOut(spinnerHrEnd.getSelectedItem().toString() + ":" + spinnerMinEnd.getSelectedItem().toString() + ":00.0");

                // Types 1 and 2, and an existing type 3 visit, share the visit date, sub-retail
                // and POS row.
                if (visitType == 1 || visitType == 2 || (visitType == 3 && appointment != null)) {

                    // subRetailId and posCode stay null until a picker choice or the edit-time
                    // match in a load task sets them; null marks the field as missing.
                    if (visitDateEdit.getText().toString().trim().length() <= 0) {
                        message += getActivity().getString(R.string.visitDtTxt_empty) + "\n";
                        dateGuard = false;
                    }

                    // The message for a missing sub-retail or POS is the field's own label.
                    if (subRetailId == null) {
                        message += getActivity().getString(R.string.sub_retail) + "\n";
                        dateGuard = false;
                    }

                    if (posCode == null) {
                        message += getActivity().getString(R.string.pos_visit_edit) + "\n";
                        dateGuard = false;
                    }

                    app.setPosCode(posCode);
                    if (subRetailId != null) {
                        app.setSubretailId(Integer.parseInt(subRetailId));
                    }

                    try {
                        // The visit date also becomes the start date; a new route replaces the
                        // start date with the route start field below.
                        app.setVisitDateTime(visitDateEdit.getText().toString());
                        app.setStartDateTime(visitDateEdit.getText().toString());
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }

                }

                // Types 1 and 3 need at least one weekday and an end date.
                if (visitType == 1 || visitType == 3) {
                    if (!checkMonday.isChecked() && !checkTuesday.isChecked() && !checkWednesday.isChecked() && !checkThursday.isChecked() && !checkFriday.isChecked() && !checkSaturday.isChecked() && !checkSunday.isChecked()) {
                        message += getActivity().getString(R.string.daysCh_empty) + "\n";
                        dateGuard = false;
                    }

                    if (endDateEdit.getText().toString().trim().length() <= 0) {
                        message += getActivity().getString(R.string.endDtTxt_empty) + "\n";
                        dateGuard = false;
                    }

                    // Only a new route has the separate start date field; an existing type 3 visit
                    // uses the visit date set above.
                    if(visitType == 3 && appointment == null) {
                        if (startDateRouteEdit.getText().toString().trim().length() <= 0) {
                            message += getActivity().getString(R.string.startDtTxt_empty) + "\n";
                            dateGuard = false;
                        }

                        try {
                            app.setStartDateTime(startDateRouteEdit.getText().toString());
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }

                    // Weekday flags are copied even when validation fails; the visit object is
                    // discarded in that case.
                    app.setMonday(checkMonday.isChecked());
                    app.setTuesday(checkTuesday.isChecked());
                    app.setWednesday(checkWednesday.isChecked());
                    app.setThursday(checkThursday.isChecked());
                    app.setFriday(checkFriday.isChecked());
                    app.setSaturday(checkSaturday.isChecked());
                    app.setSunday(checkSunday.isChecked());

                    try {
                        app.setEndDateTime(endDateEdit.getText().toString());
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

                // One dialog lists every missing field on its own line, and nothing is sent to the
                // service.
                if (!dateGuard) {
                    dlgBld.setMessage(message);
                    dlgBld.setPositiveButton(R.string.accept, null);
                    dlgBld.create().show();
                    return;
                }
                else
                {
                    ArrayList<com.hp.HPPOSManager.Scheduling.Visit> listApp = new ArrayList<>();

                    // A new route produces one visit per selected POS. Each starts as a copy of
                    // app made by the Visit constructor and then gets its own POS, user and ids.
                    if (visitType == 3 && appointment == null) {
                        for (final Map.Entry<String, ChipItem> chipEntry : selectedPos.entrySet()) {

                            // Each POS gets a fresh copy, so changes below do not leak between
                            // visits in the batch.
                            com.hp.HPPOSManager.Scheduling.Visit appTemp = new com.hp.HPPOSManager.Scheduling.Visit(app, getActivity());

                            for (final Map.Entry<Integer, NamedItem> chipSub : selectedSubRetails.entrySet()) {
                                // The POS carries the id of the sub-retail it was loaded for. A
                                // POS matching no selected sub-retail gets id 0. With no
                                // selected sub-retails, the loop never runs and the id stays as
                                // the Visit constructor left it.
                                if(chipEntry.getValue().getSubRetailId() == chipSub.getKey().intValue()) {
                                    appTemp.setSubretailId(chipSub.getKey().intValue());
                                    break;
                                } else {
                                    appTemp.setSubretailId(0);
                                }
                            }

                            // The chip's code and name become this visit's POS; the map key equals
                            // the code.
                            appTemp.setPosName(chipEntry.getValue().getName());
                            appTemp.setPosCode(chipEntry.getKey());
                            appTemp.setUserId(userId);
                            appTemp.setUserRole(userRole);
                            // The visit date is taken from the copied start date, so a route's
                            // first visit day is the route start date.
                            appTemp.setVisitDateTime(app.getStartDate());
                            // This carries the appointment id that SupervisorPosTask stored on a
                            // preselected POS into each generated visit.
                            appTemp.setId(chipEntry.getValue().getAppointmentId());
                            listApp.add(appTemp);
                        }
                    }

                    // An appointment being edited always leads to an update, whatever the type;
                    // otherwise types 1 and 2 insert one visit and a new route inserts the batch.
                    if (appointment != null) {
                        updateAppointment(app);
                    } else {
                        if(visitType == 1 || visitType == 2) {
                            saveNewAppointment(app, null);
                        }

                        if(visitType == 3 && appointment == null) {
                            saveNewAppointment(null, listApp);
                        }
                    }
                }
            }
        });
    }

    /**
     * Method that linked the edit appointment with the different
     * views
     *
     * @param visitType, type of visit from the appointment
     * @throws ParseException
     */
    private void bindVisitViews(final int visitType) throws ParseException {

        Calendar yesterday;
        Date yesterdayDate;
        SimpleDateFormat format;

        // Must run after addVisitViews, because the lookups below find views it just inserted;
        // commonText is looked up from the root scroll view.
        TextView commonText = rootScrollView.findViewById(R.id.labelVisitDate);
        saveButton = visitLayoutParent.findViewById(R.id.btnSaveVisit);

        if (visitType != 0) {

            // yesterdayDate is the current moment minus one day. A stored date of yesterday parses
            // to midnight, which is before it, so it is locked; today's date parses to today's
            // midnight, which is after it, so it stays editable.
            yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            yesterdayDate = yesterday.getTime();

            format = new SimpleDateFormat("yyyy-MM-dd");

            commonElementsBtnLayout = visitLayoutParent.findViewById(R.id.commonElementsBtnLayout);
            commonElementsHrLayout = visitLayoutParent.findViewById(R.id.commonElementsHrLayout);

            spinnerHrIni = visitLayoutParent.findViewById(R.id.spHrIni);
            // One hour adapter and one minute adapter are shared by the start and end spinners, so
            // both show the same entries.
            ArrayAdapter<CharSequence> hrAdapterIn = ArrayAdapter.createFromResource(getActivity(),
                    R.array.hourArray, R.layout.simple_item_spinner_custom);
            hrAdapterIn.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
            spinnerHrIni.setAdapter(hrAdapterIn);

            spinnerMinIni = visitLayoutParent.findViewById(R.id.spMinIni);
            ArrayAdapter<CharSequence> minAdapterIn = ArrayAdapter.createFromResource(getActivity(),
                    R.array.minArray, R.layout.simple_item_spinner_custom);
            minAdapterIn.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_custom);
            spinnerMinIni.setAdapter(minAdapterIn);

            spinnerHrEnd = visitLayoutParent.findViewById(R.id.spHrEnd);
            // The end spinners reuse the start adapters created above.
            spinnerHrEnd.setAdapter(hrAdapterIn);

            spinnerMinEnd = visitLayoutParent.findViewById(R.id.spMinEnd);
            spinnerMinEnd.setAdapter(minAdapterIn);

            // Prefill for editing reads the hour text in the hour:minute:seconds form written by
            // the save handler.
            if (appointment != null) {

                // Hour h selects position h + 1, position 0 being the unpicked entry. For
                // "09:30:00.0" the hour part "09" selects position 10.
                spinnerHrIni.setSelection((Integer.parseInt(appointment.getHourIn().split(":")[0])) + 1);

                // Minutes map 00 to position 1, 10 to 2, 20 to 3, 30 to 4, 40 to 5 and 50 to 6;
                // any other value falls back to position 1. "09:30:00.0" therefore selects
                // position 4.
                if(!appointment.getHourIn().split(":")[1].equals("00")) {
                    if(appointment.getHourIn().split(":")[1].equals("10")) {
                        spinnerMinIni.setSelection(2);
                    } else if(appointment.getHourIn().split(":")[1].equals("20")) {
                        spinnerMinIni.setSelection(3);
                    } else if(appointment.getHourIn().split(":")[1].equals("30")) {
                        spinnerMinIni.setSelection(4);
                    } else if(appointment.getHourIn().split(":")[1].equals("40")) {
                        spinnerMinIni.setSelection(5);
                    } else if(appointment.getHourIn().split(":")[1].equals("50")) {
                        spinnerMinIni.setSelection(6);
                    } else {
                        spinnerMinIni.setSelection(1);
                    }
                } else {
                    spinnerMinIni.setSelection(1);
                }

                // The end time uses the same hour and minute mapping as the start time.
                spinnerHrEnd.setSelection((Integer.parseInt(appointment.getHourOut().split(":")[0])) + 1);

                if(!appointment.getHourOut().split(":")[1].equals("00")) {
                    if(appointment.getHourOut().split(":")[1].equals("10")) {
                        spinnerMinEnd.setSelection(2);
                    } else if(appointment.getHourOut().split(":")[1].equals("20")) {
                        spinnerMinEnd.setSelection(3);
                    } else if(appointment.getHourOut().split(":")[1].equals("30")) {
                        spinnerMinEnd.setSelection(4);
                    } else if(appointment.getHourOut().split(":")[1].equals("40")) {
                        spinnerMinEnd.setSelection(5);
                    } else if(appointment.getHourOut().split(":")[1].equals("50")) {
                        spinnerMinEnd.setSelection(6);
                    } else {
                        spinnerMinEnd.setSelection(1);
                    }
                } else {
                    spinnerMinEnd.setSelection(1);
                }
            }

            // Datos comunes
            if (visitType == 1 || visitType == 2 || (visitType == 3 && appointment != null)) {

                // Elemento comun
                commonElementsLayout = visitLayoutParent.findViewById(R.id.commonElementsLayout);
                // Common row for types 1 and 2 and an existing type 3 visit: the visit date field
                // and the sub-retail and POS spinners, which open search pickers on touch.
                visitDateEdit = visitLayoutParent.findViewById(R.id.dateVisit);
                subRetailSpinner = visitLayoutParent.findViewById(R.id.spSubRetail);
                posSpinner = visitLayoutParent.findViewById(R.id.spSalesPoint);

                // Touch listeners replace the usual dropdown choice, so each spinner only shows
                // what its picker set.
                posSpinner.setOnTouchListener(posTouchListener);
                subRetailSpinner.setOnTouchListener(subRetailTouchListener);

                visitDateButton = visitLayoutParent.findViewById(R.id.btnVisitDt);
                visitDateButton.setOnClickListener(this);

                // Label depends on the visit type
                if (visitType == 2) {
                    // Type 2 labels the date as a single visit date; types 1 and 3 label it as the
                    // start date.
                    commonText.setText(rootScrollView.getContext().getString(R.string.visit_date));
                } else {
                    commonText.setText(rootScrollView.getContext().getString(R.string.visit_start_date));
                }

                if (appointment != null) {
                    // When editing, the stored visit date is shown and locked if it lies before
                    // yesterdayDate (see the worked example above).
                    visitDateEdit.setText(appointment.getVisitDate());

                    // The stored date must match yyyy-MM-dd; otherwise ParseException leaves
                    // bindVisitViews, and refreshVisitLayout catches it.
                    if(format.parse(appointment.getVisitDate()).before(yesterdayDate)) {
                        visitDateEdit.setEnabled(false);
                        visitDateButton.setEnabled(false);
                    } else {
                        visitDateEdit.setEnabled(true);
                        visitDateButton.setEnabled(true);
                    }
                }
            }

            if (visitType == 3 || visitType == 1) {
                // End date and weekday rows exist for type 1 and for type 3, both new and
                // existing.
                daysLayout = visitLayoutParent.findViewById(R.id.daysLayout);
                endDateVisitLayout = visitLayoutParent.findViewById(R.id.endDateVisitLayout);

                endDateButton = visitLayoutParent.findViewById(R.id.btnEndDt);
                endDateButton.setOnClickListener(this);
                endDateEdit = visitLayoutParent.findViewById(R.id.endDateVisit);

                //Checkbox para elegir los dias
                checkMonday = visitLayoutParent.findViewById(R.id.checkLu);
                checkTuesday = visitLayoutParent.findViewById(R.id.checkMa);
                checkWednesday = visitLayoutParent.findViewById(R.id.checkMi);
                checkThursday = visitLayoutParent.findViewById(R.id.checkJu);
                checkFriday = visitLayoutParent.findViewById(R.id.checkVi);
                checkSaturday = visitLayoutParent.findViewById(R.id.checkSa);
                checkSunday = visitLayoutParent.findViewById(R.id.checkDo);

                // Editing prefills the end date and the weekday boxes from the appointment.
                if (appointment != null) {
                    endDateEdit.setText(appointment.getEndDate());

                    checkMonday.setChecked(appointment.isMonday());
                    checkTuesday.setChecked(appointment.isTuesday());
                    checkWednesday.setChecked(appointment.isWednesday());
                    checkThursday.setChecked(appointment.isThursday());
                    checkFriday.setChecked(appointment.isFriday());
                    checkSaturday.setChecked(appointment.isSaturday());
                    checkSunday.setChecked(appointment.isSunday());
                }

                if(visitType == 3) {
                    if(appointment == null) {
                        // Only a new route has the chip groups, the sub-retail and POS buttons and
                        // the route start date.
                        subPosLayout = visitLayoutParent.findViewById(R.id.subPosLayout);
                        startDateVisitLayout = visitLayoutParent.findViewById(R.id.startDateVisitLayout);

                        subRetailButton = visitLayoutParent.findViewById(R.id.btnSubRetail);
                        subRetailButton.setOnClickListener(this);

                        posButton = visitLayoutParent.findViewById(R.id.btnPos);
                        posButton.setOnClickListener(this);

                        subRetailChipGroup = visitLayoutParent.findViewById(R.id.chipGroup);
                        // These groups hold the chips that refreshSubRetailChips and
                        // refreshPosChips rebuild.
                        posChipGroup = visitLayoutParent.findViewById(R.id.chipGroupPos);

                        startDateRouteButton = visitLayoutParent.findViewById(R.id.btnStartDateRoute);
                        startDateRouteButton.setOnClickListener(this);

                        startDateRouteEdit = visitLayoutParent.findViewById(R.id.startDateRoute);

                        if(appointment != null) {

                            startDateRouteEdit.setText(appointment.getStartDate());

                            if(format.parse(appointment.getStartDate()).before(yesterdayDate)) {
                                startDateRouteEdit.setEnabled(false);
                                startDateRouteButton.setEnabled(false);
                            } else {
                                startDateRouteEdit.setEnabled(true);
                                startDateRouteButton.setEnabled(true);
                            }
                        }
                    }
                }
            }

            // Bound last, after every field it reads has been looked up; an exception earlier in
            // this method leaves the new button without a listener.
            setSaveListener(visitType);

        }
    }

    /**
     * Removes the rows added by the previous addVisitViews. Removing a view that is not a child of
     * the parent has no effect, so stale field references from older builds do no harm.
     */
    private void removeVisitViews() {

        // Rows are removed in the pairs that addVisitViews adds together, and each pair is keyed
        // on one of its fields.
        if(commonElementsBtnLayout != null) {
            visitLayoutParent.removeView(commonElementsBtnLayout);
            visitLayoutParent.removeView(commonElementsHrLayout);
        }
        if(commonElementsLayout != null) {
            visitLayoutParent.removeView(commonElementsLayout);
        }
        if(endDateVisitLayout != null) {
            visitLayoutParent.removeView(endDateVisitLayout);
            visitLayoutParent.removeView(daysLayout);
        }
        if(subPosLayout != null) {
            visitLayoutParent.removeView(subPosLayout);
            visitLayoutParent.removeView(startDateVisitLayout);
        }
    }
    /**
     * Method that manages the creation and destruction of different
     * views, depending on the type of visit
     *
     * @param visitType, type of visit associated with the appointment
     */
    private void addVisitViews(int visitType) {

        // The previous rows are cleared first, so changing the type never stacks two forms.
        removeVisitViews();
        // Horas
        LayoutInflater hrInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The hour and button rows are inflated for every type but added only in the branches
        // below. Type 0 or 4 and above leaves just the type spinner.
        View hrView = hrInflater
                .inflate(R.layout.layout_sched_visit_hr, null);
        RelativeLayout.LayoutParams paramsHr = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // boton
        LayoutInflater btnInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View btnView = btnInflater
                .inflate(R.layout.layout_sched_visit_save_btn, null);
        RelativeLayout.LayoutParams paramsBtn = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Types 1 and 2, and an existing type 3 visit, start from the shared date, sub-retail and
        // POS row.
        if ((visitType != 0 && visitType != 3 && visitType < 4) || (visitType == 3 && appointment != null)) {

            LayoutInflater dateInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dateView = dateInflater
                    .inflate(R.layout.layout_sched_visit_sp_dt, null);
            RelativeLayout.LayoutParams paramsDate = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // BELOW rules name the ids of the inflated rows, and RelativeLayout resolves them only
            // among its own children, so every referenced row must also be added here.
            paramsDate.addRule(RelativeLayout.BELOW, R.id.spVisitTypeEdit);
            visitLayoutParent.addView(dateView, paramsDate);

            // Single visit date: hours and save button
            if (visitType == 2) {
                // Type 2 chain: date row, then hours, then the save button.
                paramsHr.addRule(RelativeLayout.BELOW, R.id.commonElementsLayout);
                visitLayoutParent.addView(hrView, paramsHr);

                paramsBtn.addRule(RelativeLayout.BELOW, R.id.commonElementsHrLayout);
                visitLayoutParent.addView(btnView, paramsBtn);
            }

            // End date, hours and week days
            if (visitType == 1 || visitType == 3) {

                // Types 1 and 3 chain: date row, end date, hours, weekdays, then the save button.
                LayoutInflater enddtInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View enddtView = enddtInflater
                        .inflate(R.layout.layout_sched_visit_end_dt, null);
                RelativeLayout.LayoutParams paramsEndDt = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsEndDt.addRule(RelativeLayout.BELOW, R.id.commonElementsLayout);
                visitLayoutParent.addView(enddtView, paramsEndDt);

                paramsHr.addRule(RelativeLayout.BELOW, R.id.endDateVisitLayout);
                visitLayoutParent.addView(hrView, paramsHr);

                //Dias de la semana
                LayoutInflater daysInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View daysView = daysInflater
                        .inflate(R.layout.layout_sched_visit_days, null);
                RelativeLayout.LayoutParams paramsDays = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsDays.addRule(RelativeLayout.BELOW, R.id.commonElementsHrLayout);
                visitLayoutParent.addView(daysView, paramsDays);

                paramsBtn.addRule(RelativeLayout.BELOW, R.id.daysLayout);
                visitLayoutParent.addView(btnView, paramsBtn);
            }

        }

        // NUEVA RUTA
        if (visitType == 3 && appointment == null) {

            // New route chain: route start date, end date, hours, weekdays, sub-retail and POS
            // chips, then the save button.
            LayoutInflater startdtInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View startdtView = startdtInflater
                    .inflate(R.layout.layout_sched_visit_start_dt, null);
            RelativeLayout.LayoutParams paramsStartDt = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsStartDt.addRule(RelativeLayout.BELOW, R.id.spVisitTypeEdit);
            visitLayoutParent.addView(startdtView, paramsStartDt);

            //Fecha Termino
            LayoutInflater enddtInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View enddtView = enddtInflater
                    .inflate(R.layout.layout_sched_visit_end_dt, null);
            RelativeLayout.LayoutParams paramsEndDt = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The end date hangs below the route start row here, instead of below the common row
            // used by the other types.
            paramsEndDt.addRule(RelativeLayout.BELOW, R.id.startDateVisitLayout);
            visitLayoutParent.addView(enddtView, paramsEndDt);

            paramsHr.addRule(RelativeLayout.BELOW, R.id.endDateVisitLayout);
            visitLayoutParent.addView(hrView, paramsHr);

            //Dias de la semana
            LayoutInflater daysInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View daysView = daysInflater
                    .inflate(R.layout.layout_sched_visit_days, null);
            RelativeLayout.LayoutParams paramsDays = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsDays.addRule(RelativeLayout.BELOW, R.id.commonElementsHrLayout);
            visitLayoutParent.addView(daysView, paramsDays);

            LayoutInflater subPosInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View subPosView = subPosInflater
                    .inflate(R.layout.layout_sched_ed_subpos, null);
            RelativeLayout.LayoutParams paramsSubPos = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Placing the chip row below the weekdays makes the save button, added last, end the
            // form.
            paramsSubPos.addRule(RelativeLayout.BELOW, R.id.daysLayout);
            visitLayoutParent.addView(subPosView, paramsSubPos);

            paramsBtn.addRule(RelativeLayout.BELOW, R.id.subPosLayout);
            visitLayoutParent.addView(btnView, paramsBtn);

        }
    }

    /**
     * Method that refreshes the common visit layout controls of the appointments views
     */
    private void refreshVisitLayout () {

        // Rebuild order: add rows, bind them and the save handler, then start the loads the new
        // form needs.
        addVisitViews(visitType);

        // An exception, such as an unparsable stored date, stops binding midway and is only
        // printed.
        try {
            bindVisitViews(visitType);
        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }

        if ((visitType == 3 && appointment != null) || !(visitType == 0 || visitType == 3 || visitType >= 4)) {
            if (subRetails != null) {
                ArrayAdapter<NamedItem> adapter = new ArrayAdapter<NamedItem>(getActivity(),
                        R.layout.simple_item_spinner_custom,
                        subRetails);
                adapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
            }
        }

        if(visitType == 3 && appointment == null) {
            // A new route needs every POS of the user for the POS button's fallback list.
            loadPosBySubRetail();
        }
    }

    /**
     * Method that updates an existing appointment, modified by an supervisor
     *
     * @param visit, an appointment
     */
    private void updateAppointment(com.hp.HPPOSManager.Scheduling.Visit visit) {
        // The save handler always passes a new visit here, so the update task starts after the
        // dialog is shown.
        progressDialog.show();
        if (visit != null) {
            // Copies the id of the appointment being edited onto the new visit; the update task
            // sends it as idAppointment.
            visit.setId(appointment.getId());
            UpdateAppointmentTask task = new UpdateAppointmentTask(visit);
            task.execute();
        }
    }

    /**
     * Method that saves an appointment, or a list of appointments when none is given
     *
     * @param visit, an appointment
     */
    private void saveNewAppointment(com.hp.HPPOSManager.Scheduling.Visit visit, ArrayList<com.hp.HPPOSManager.Scheduling.Visit> listApp) {
        // Shown before either task starts; each task's result handler dismisses it.
        progressDialog.show();
        if (visit != null) {
            InsertAppointmentTask task = new InsertAppointmentTask(visit);
            task.execute();
        } else {
            // The whole list is serialized at once, along with the supervisor id, and sent as one
            // request.
            VisitXmlWriter writer = new VisitXmlWriter(listApp, supervisorId);
            InsertAppointmentXmlTask task = new InsertAppointmentXmlTask(writer.toXmlString());
            task.execute();
        }
    }

    /**
     * Method that loads all sub_retail relate to an supervisor
     */
    private void loadSubRetails() {
        // Uses the fragment's userId from the arguments, so onCreateView must set it before this
        // call.
        LoadSubRetailTask task = new LoadSubRetailTask(userId);
        task.execute();
    }

    /**
     * Method that loads the visit types
     */
    private void loadVisitTypes() {
        // Each call starts a new task; the retry button comes back here.
        SupervisorVisitTypesTask task = new SupervisorVisitTypesTask();
        task.execute();
    }

    /**
     * Method that links the visit special layout views with a visit type
     */
    public void setupVisitTypeSpinner () {

        // The spinner belongs to the root layout, so it exists before any form row is added.
        visitTypeSpinner = rootScrollView.findViewById(R.id.spVisitTypeEdit);

        // For a new visit the type is chosen by the user. The adapter is set here only if the
        // names were already loaded; otherwise the visit-type task sets it when its reply arrives.
        if(appointment == null) {
            if(visitTypeNames != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.simple_spinner_dropdown_item_custom,
                        visitTypeNames);

                adapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);

                visitTypeSpinner.setAdapter(adapter);
            }

            visitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected position becomes the type id, and the form is rebuilt for it.
                    visitType = position;
                    refreshVisitLayout();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            TextView labelTypeVisit = rootScrollView.findViewById(R.id.labelVisitTypeEdit);
            // When editing, the type comes from the appointment. The spinner and its label are
            // hidden, and the form is built at once.
            visitType = appointment.getAppointmentTypeId();
            labelTypeVisit.setVisibility(View.GONE);
            visitTypeSpinner.setVisibility(View.GONE);

            // The visit-type task still fills the hidden spinner later, and the save handler reads
            // the type id from that spinner's selection.
            refreshVisitLayout();
        }
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // Starts at the current moment, so the end-date picker's earliest day is today until a
        // visit or route start date is picked.
        visitCalendar = Calendar.getInstance();
        Date now = Calendar.getInstance().getTime();
        visitCalendar.setTime(now);

        // One dialog is shared by every task and save path; a single dismiss hides it however many
        // tasks showed it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading_data_appointment));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cannot be cancelled, so the user cannot close it while a load is running.
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(getActivity());
        // mutate gives this drawable its own state, so the tint below does not change other
        // progress bars that share the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();

        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }

    /**
     * Method that builds the layout
     *
     * @param inflater, inflater for the fragment layout
     * @param container, viewGroup
     * @param savedInstanceState, saved state
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootScrollView, savedInstanceState);

        // Started before the layout is inflated; its result is handled on the main thread only
        // after this method returns and the spinner exists.
        loadVisitTypes();

        rootScrollView = (ScrollView) inflater.inflate(R.layout.activity_sched_visit_type_frgmnt, container, false);
        visitLayoutParent = rootScrollView.findViewById(R.id.visitLayoutParent);

        Bundle bundle = getArguments();
        // The arguments bundle must be present. A missing appointment means a new visit; a present
        // one switches every flow to editing.
        appointment = bundle.getParcelable("appointment");

        // idUser and idTypeUser name the user the visit is for, and idSupervisor names the
        // supervisor who schedules it.
        userId = bundle.getInt("idUser");
        userRole = bundle.getInt("idTypeUser");
        userName = bundle.getString("nameUser");
        supervisorId = bundle.getInt("idSupervisor");
        // Starts with no type; setupVisitTypeSpinner then takes the type from the appointment or
        // from the spinner.
        visitType = 0;

        // Sub-retails are loaded for every form, including editing, where the reply also restores
        // the sub-retail and POS choice.
        loadSubRetails();

        // Runs after the arguments are read, because it branches on whether an appointment was
        // passed.
        setupVisitTypeSpinner();

        return rootScrollView;
    }

    /**
     * On resume, for forms with a POS spinner, finds the appointment's POS by code in posList and
     * selects that index on posSpinner.
     */
    @Override
    public void onResume() {
        super.onResume();

        if((visitType == 1 || visitType == 2 ||
                (visitType == 3 && appointment != null)) &&
                posList != null) {

            ArrayAdapter<ChipItem> adapter = new ArrayAdapter<ChipItem>(getActivity(),
                    R.layout.simple_item_spinner_custom,
                    posList);
            adapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);

            if (appointment != null) {
                for (int i = 0; i < posList.size(); i++) {
                    if (posList.get(i).getCode().equals(appointment.getPosCode())) {
                        posSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Only calls the superclass; the view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * Method that returns the index or id of the spinner from a appointment
     * depending on the language of the device
     *
     * @return int
     */
    public int getLanguageIndex() {

        // Maps the device language to the service index: "en" gives 1, "es" gives 2, "pt" gives 3,
        // and any other language, such as "fr", gives 2.
        int index = 1;
        String lang = Locale.getDefault().getLanguage();

        // Locale.getLanguage returns the lowercase ISO language code, which these cases match.
        switch (lang) {
            case "en":
                index = 1;
                break;
            case "es":
                index = 2;
                break;
            case "pt":
                index = 3;
                break;
            default:
                index = 2;
                break;
        }
        return index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Method that handles the picker buttons
     *
     * @param view, view that sets a onClick method
     */
    @Override
    public void onClick(View view) {

        DatePickerDialog dialogDate;

        // mCal is the current moment and sets the earliest day for the visit and route start
        // pickers.
        Date now = Calendar.getInstance().getTime();
        final Calendar mCal = Calendar.getInstance();
        mCal.setTime(now);

        final Calendar maxCal = Calendar.getInstance();
        maxCal.setTime(now);
        // Every picker allows dates up to one year ahead of now.
        maxCal.add(Calendar.YEAR, 1);

        // Set only on the first click and kept for the rest of the fragment's life.
        if (initialHour == null)
            initialHour = Integer.toString(mCal.get(Calendar.HOUR_OF_DAY));

        if(view == visitDateButton) {
            dialogDate = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    // DatePicker months are zero-based, so one is added. Month index 2 becomes
                    // "03", and day 7 becomes "07" after the padding below.
                    month = month + 1;
                    String monthNew = Integer.toString(month);
                    String dayNew = Integer.toString(day);

                    // Padding to two digits gives the yyyy-MM-dd text that the save handler sends
                    // and that bindVisitViews parses.
                    monthNew = month < 10 ? "0" + Integer.toString(month) : monthNew;
                    dayNew = day < 10 ? "0" + Integer.toString(day) : dayNew;

                    String date = String.valueOf(year) + "-" + monthNew + "-" + dayNew;
                    visitDateEdit.setText(date);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date frmDate = format.parse(date);
                        // The picked date becomes the earliest day for the end-date picker.
                        visitCalendar.setTime(frmDate);

                        // The end date is cleared so it cannot stay earlier than a new visit date;
                        // endDateEdit is null for type 2, which has no end date row.
                        if (endDateEdit != null)
                            endDateEdit.setText("");

                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));

            // The earliest pickable day is today.
            dialogDate.getDatePicker().setMinDate(mCal.getTimeInMillis());
            dialogDate.getDatePicker().setMaxDate(maxCal.getTimeInMillis());

            dialogDate.show();
        }

        // The route start picker works like the visit date picker and also moves the end date's
        // lower limit.
        if(view == startDateRouteButton) {
            dialogDate = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    month = month + 1;
                    String monthNew = Integer.toString(month);
                    String dayNew = Integer.toString(day);

                    monthNew = month < 10 ? "0" + Integer.toString(month) : monthNew;
                    dayNew = day < 10 ? "0" + Integer.toString(day) : dayNew;

                    String date = String.valueOf(year) + "-" + monthNew + "-" + dayNew;
                    startDateRouteEdit.setText(date);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date frmDate = format.parse(date);
                        visitCalendar.setTime(frmDate);

                        // Clearing the end date forces a new end pick on or after the new route
                        // start.
                        if (endDateEdit != null) {
                            endDateEdit.setText("");
                        }

                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));

            dialogDate.getDatePicker().setMinDate(mCal.getTimeInMillis());
            dialogDate.getDatePicker().setMaxDate(maxCal.getTimeInMillis());

            dialogDate.show();
        }

        // The end-date picker opens at the last picked visit or start date, and that date is also
        // its earliest day.
        if(view == endDateButton) {
            dialogDate = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    month = month + 1;
                    String monthNew = Integer.toString(month);
                    String dayNew = Integer.toString(day);

                    monthNew = month < 10 ? "0" + Integer.toString(month) : monthNew;
                    dayNew = day < 10 ? "0" + Integer.toString(day) : dayNew;

                    String endDate = String.valueOf(year) + "-" + monthNew + "-" + dayNew;
                    endDateEdit.setText(endDate);
                }
            }, visitCalendar.get(Calendar.YEAR), visitCalendar.get(Calendar.MONTH), visitCalendar.get(Calendar.DAY_OF_MONTH));

            // visitCalendar is midnight of the picked day, or the fragment's creation moment if
            // nothing was picked yet.
            dialogDate.getDatePicker().setMinDate(visitCalendar.getTimeInMillis());
            dialogDate.getDatePicker().setMaxDate(maxCal.getTimeInMillis());

            dialogDate.show();
        }

        if(view == subRetailButton) {
            // posList is emptied before each pick, so refreshSubRetailChips rebuilds it from the
            // POS of all selected sub-retails.
            posList = new ArrayList<ChipItem>();

            // Until LoadSubRetailTask has filled subRetails, the click does nothing.
            if (subRetails != null){

                ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<NamedItem> picker =
                        new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(), getActivity().getResources().getString(R.string.sub_retail), "",
                                null,
                                subRetails,
                                new ir.mirrajabi.searchdialog.core.SearchResultListener<NamedItem>() {
                                    @Override
                                    public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, NamedItem item, int which) {

                                        // The blank id-0 entry at the head of subRetails is
                                        // ignored here.
                                        if (!item.getName().equals(""))
                                        {
                                            // Keyed by sub-retail id, so picking the same one
                                            // again replaces its entry.
                                            selectedSubRetails.put(item.getId(), item);
                                            refreshSubRetailChips();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                picker.show();
            }
        }

        if(view == posButton) {

            // With no POS loaded for any selected sub-retail, the picker falls back to every POS
            // of the user.
            if(posList.size() == 0) {
                // posList then refers to the same list object as allPosList, so later appends to
                // posList also go into allPosList.
                posList = allPosList;
            }

            ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<ChipItem> picker =
                    new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(), getActivity().getResources().getString(R.string.pos_visit_edit), "",
                            null,
                            posList,
                            new ir.mirrajabi.searchdialog.core.SearchResultListener<ChipItem>() {
                                @Override
                                public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, ChipItem item, int which) {
                                    // Keyed by POS code, so picking the same POS twice keeps one
                                    // entry and one chip.
                                    selectedPos.put(item.getCode(), item);
                                    refreshPosChips();
                                    dialog.dismiss();
                                }
                            });
            picker.show();
        }
    }
}
