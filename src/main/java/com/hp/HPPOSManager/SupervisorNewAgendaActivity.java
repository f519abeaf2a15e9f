/*
 * Lets a supervisor book an appointment for today at one sub retail and point of sale, with a
 * start and end time, through SOAP web services. onCreate reads the user id and role from shared
 * preferences and fills the start hour spinner with only the hours not yet past. It then starts
 * GetSubRetailTask, which fills subRetailList for the sub retail search dialog. Picking a sub
 * retail stores subRetailCode and starts GetPosTask, which fills posList for the POS dialog.
 * Changing the start hour rebuilds the end hour choices. The save button runs validateAndSave,
 * which sends InsertAppointmentTask once every field is set and the end comes after the start.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SupervisorNewAgendaActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener{
    // Activity
    Spinner subRetailSpinner;
    /**
     * Id of the chosen sub retail, taken from the chosen LabeledItem id. It stays null until a
     * choice is made, and validateAndSave refuses to send while it is null.
     */
    String subRetailCode;

    Spinner posSpinner;
    /**
     * Id of the chosen point of sale, set by the POS dialog. It is sent as the posCode property
     * and must be non-null before saving.
     */
    String posCode;

    // Variables
    /**
     * Notification
     */
    public static TextView notificationBadge;

    /**
     * User Info
     */
    private int userId = 0;

    /**
     * User Role
     */
    int userRoleId;

    /**
     * Disabled while InsertAppointmentTask runs, so a second tap cannot send a second request. It
     * is turned back on in that task's onPostExecute.
     */
    Button saveButton;
    /**
     * Set to the current moment when an insert starts and used only to build the date string of
     * the request.
     */
    Date createDate;

    /**
     * Replaced by a new adapter on each updateEndHours call.
     */
    ArrayAdapter<String> endHourAdapter;

    /**
     * Rows for the sub retail search dialog. GetSubRetailTask replaces it with a new list, even
     * when the load fails, which leaves it empty.
     */
    private ArrayList<LabeledItem> subRetailList;
    private ArrayList<LabeledItem> posList;
    /**
     * Holds at most the one sub retail shown in the spinner, because the spinner only displays the
     * dialog's pick.
     */
    List<OptionItem> selectedSubRetails;
    List<TextPair> selectedPos;

    Spinner startHourSpinner;
    Spinner endHourSpinner;
    Spinner startMinuteSpinner;
    Spinner endMinuteSpinner;

    String startHour;
    String startMinute;
    String endHour;
    String endMinute;

    /**
     * Both flags are only ever set together, by the end hour and end minute listeners. They show
     * whether all four time spinners were off their "Hora"/"Min" placeholders at the last end-side
     * change; a start spinner set back later leaves them true.
     */
    Boolean startHourValid = false;
    Boolean endHourValid = false;

    /**
     * Hours
     */
    int remainingHours = 25;
    /**
     * Index 0 is the placeholder, followed by 25 hour strings. onCreate overwrites hours already
     * past with "0", so this array belongs to one screen and is not reused.
     */
    String[] hourValues = {"Hora", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    /**
     * Built once in onCreate as the placeholder plus the remaining hours. It also backs the start
     * hour adapter, so a spinner position indexes it directly.
     */
    ArrayList<String> startHourOptions = new ArrayList<>();
    /**
     * Cleared and refilled by updateEndHours. It backs the current end hour adapter.
     */
    ArrayList<String> endHourOptions = new ArrayList<>();
    /**
     * Shared by both minute spinners through a single adapter, so one position means the same
     * minute on either side.
     */
    ArrayList<String> minuteOptions = new ArrayList<>();


    /**
     * Opens the search dialog when the finger lifts. Returning false leaves the event unconsumed,
     * so the spinner's own touch handling still runs.
     */
    private View.OnTouchListener subRetailTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showSubRetailDialog();
            }
            return false;
        }
    };

    private View.OnTouchListener posTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showPosDialog();
            }
            return false;
        }
    };

    /**
     * The null guard lets the dialog open on an empty list if the touch comes before
     * GetSubRetailTask has finished.
     */
    private void showSubRetailDialog() {
        if (subRetailList == null) {
            subRetailList = new ArrayList<>();
        }
        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem>(this, getResources().getString(R.string.sub_retail), "", null, subRetailList, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
            @Override
            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, LabeledItem item, int which) {
                // The selection list is replaced before the name check, but the spinner adapter
                // changes only for a non-empty name. Picking a row with an empty name just closes
                // the dialog.
                selectedSubRetails = new ArrayList<>();
                if (!item.getName().equals("")) {
                    // create option in order to pass to adapter
                    OptionItem option = new OptionItem();
                    // Sub retail ids must be numeric strings here, because parseInt throws on
                    // anything else.
                    option.setId(Integer.parseInt(item.getId()));
                    option.setLabel(item.getName());
                    // keep only the current option in the adapter
                    selectedSubRetails.add(option);
                    // reassign data to adapter
                    subRetailSpinner.setAdapter(new AdviserSpinnerAdapter2(SupervisorNewAgendaActivity.this, selectedSubRetails));
                    // subRetailCode has to be set before loadPosList, because GetPosTask reads it
                    // in onPreExecute to build its request.
                    subRetailCode=String.valueOf(item.getId());
                    loadPosList();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * posList stays empty until a sub retail has been chosen and GetPosTask has returned rows.
     */
    private void showPosDialog() {
        if (posList == null) {
            posList = new ArrayList<>();
        }
        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem>(this, getResources().getString(R.string.pos_visit_edit), "", null, posList, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
            @Override
            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, LabeledItem item, int which) {
                selectedPos = new ArrayList<>();
                if (!item.getName().equals("")) {
                    // create option in order to pass to adapter
                    TextPair option = new TextPair();
                    // The POS code is kept as the first string and the label as the second, with
                    // no numeric conversion as on the sub retail side.
                    option.setFirst(item.getId());
                    option.setSecond(item.getName());
                    // keep only the current option in the adapter
                    selectedPos.add(option);
                    // reassign data to adapter
                    posSpinner.setAdapter(new PosAdapter(SupervisorNewAgendaActivity.this, selectedPos));
                    posCode=String.valueOf(item.getId());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called from onCreate after the adapters are set, so each listener can read getSelectedItem
     * from the spinners it compares.
     */
    private void setupSpinnerListeners(){
        // This will handle selections
        startHourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw option text, which can be the "Hora" placeholder. updateEndHours
                // and the request string both read this field.
                startHour =String.valueOf(startHourOptions.get(position));

                // The end spinners are enabled once both start spinners are off their
                // placeholders. None of these listeners disables them again.
                if (!(startHourSpinner.getSelectedItem().equals("Hora")) && !(startMinuteSpinner.getSelectedItem().equals("Min"))){
                    endHourSpinner.setEnabled(true);
                    endMinuteSpinner.setEnabled(true);
                }

                // Runs on every start hour change, including a return to "Hora". Replacing the end
                // hour adapter drops the earlier end hour choice.
                updateEndHours();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startMinuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No end hour rebuild is needed here, because the end hour choices depend only on
                // the start hour.
                startMinute =String.valueOf(minuteOptions.get(position));
                if (!(startHourSpinner.getSelectedItem().equals("Hora")) && !(startMinuteSpinner.getSelectedItem().equals("Min"))){
                    endHourSpinner.setEnabled(true);
                    endMinuteSpinner.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        endHourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                endHour="";
                // Read from endHourOptions, which is the list behind the adapter currently set by
                // updateEndHours, so the position matches.
                endHour =String.valueOf(endHourOptions.get(position));
                // Both flags become true only when all four spinners show real values. A
                // placeholder on either side sets them to false.
                if (!endHourSpinner.getSelectedItem().equals("Hora") && !endMinuteSpinner.getSelectedItem().equals("Min") &&
                        !startHourSpinner.getSelectedItem().equals("Hora") && !startMinuteSpinner.getSelectedItem().equals("Min")){
                    startHourValid = true;
                    endHourValid = true;
                }else{
                    startHourValid = false;
                    endHourValid = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        endMinuteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                endMinute="";
                // The same four-way placeholder check as the end hour listener, run whenever the
                // end minute changes.
                endMinute =String.valueOf(minuteOptions.get(position));
                if (!endHourSpinner.getSelectedItem().equals("Hora") && !endMinuteSpinner.getSelectedItem().equals("Min") &&
                !startHourSpinner.getSelectedItem().equals("Hora") && !startMinuteSpinner.getSelectedItem().equals("Min")){
                    startHourValid = true;
                    endHourValid = true;
                }else{
                    startHourValid = false;
                    endHourValid = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Rebuilds the end hour choices as the placeholder plus every start option at or after the
     * chosen start hour. For example, with start options Hora,14..24 and a start of "16", the end
     * options become Hora,16..24. A start of "Hora" counts as 0, so every start option is offered.
     */
    private void updateEndHours() {

        // matches with the literal "Hora" needs the whole string to match, so here it works the
        // same as equals.
        int selectedHour = startHour.matches("Hora")? 0 : Integer.parseInt(startHour);
        System.out.println("hola");
        // Update end hour options based on selected start hour
        endHourOptions.clear();
        endHourOptions.add("Hora");
        for (int i = 0; i < startHourOptions.size(); i++) {
            // The placeholder is skipped so that parseInt below only sees hour digits. The "0"
            // markers from onCreate never reach startHourOptions.
            if(!startHourOptions.get(i).equals("Hora")){
                if(Integer.parseInt(startHourOptions.get(i).toString())>=selectedHour){
                    endHourOptions.add(startHourOptions.get(i));
                }
            }
        }


        // A new adapter is built each time rather than notifying the old one, so the spinner
        // rebinds to the refilled list.
        endHourAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, endHourOptions);
        endHourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endHourSpinner.setAdapter(endHourAdapter);
    }

    /**
     * Validates the selected times and sends the new appointment
     */
    private void validateAndSave() {
        // The parseInt calls below rely on no spinner showing a placeholder, which is checked here
        // on the spinners themselves, since the two flags can be stale.
        if(startHourValid && endHourValid && !startHourSpinner.getSelectedItem().equals("Hora")
                && !startMinuteSpinner.getSelectedItem().equals("Min") && !endHourSpinner.getSelectedItem().equals("Hora")
                && !endMinuteSpinner.getSelectedItem().equals("Min") && subRetailCode != null && posCode != null) {
            // Together the three checks require the end to be strictly after the start. The end
            // hour must be at least the start hour. When the hours are equal, the minutes must
            // differ and the end minute must be at least the start minute. For example, 10:30 to
            // 10:30 fails the first check, 10:40 to 10:30 fails the second, 10:00 to 09:50 fails
            // the third, and 10:30 to 11:00 passes.
            if(
                    (!endHourSpinner.getSelectedItem().equals(startHourSpinner.getSelectedItem())
                    ||
                    !endMinuteSpinner.getSelectedItem().equals(startMinuteSpinner.getSelectedItem()))
                    &&
                    (!endHourSpinner.getSelectedItem().equals(startHourSpinner.getSelectedItem())
                    ||
                    (Integer.parseInt(endMinuteSpinner.getSelectedItem().toString())
                            >=
                    Integer.parseInt(startMinuteSpinner.getSelectedItem().toString())))
                    &&
                    Integer.parseInt(endHourSpinner.getSelectedItem().toString())>=Integer.parseInt(startHourSpinner.getSelectedItem().toString())){

                // disable save button
                saveButton.setEnabled(false);
                // send the new appointment
                new InsertAppointmentTask().execute();
            }else{
                (new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this)).setMessage(getResources().getString(R.string.invalidTime)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        } else if(subRetailCode != null && !subRetailCode.matches("0")) {
            (new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this)).setMessage(getResources().getString(R.string.sales_empty_field)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();;
        } else{
            (new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this)).setMessage(getResources().getString(R.string.sales_empty_field)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Sends the new appointment. onPreExecute builds the request from the activity fields on the
     * UI thread, doInBackground makes the call, and onPostExecute acts on the single value that
     * comes back.
     */
    private class InsertAppointmentTask extends AsyncTask<Void, Void, Void> {

        SoapRequest soapRequest;
        boolean connected;

        /**
         * Builds the insert request
         */
        @Override
        protected void onPreExecute() {
            // Only the calendar day in yyyy-MM-dd form is sent, so the appointment always falls on
            // the day the request is made.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            createDate = new Date();
            String todayString = dateFormat.format(createDate);

            super.onPreExecute();
            /**
             * Connection
             */
            NetworkChecker netCheck = new NetworkChecker(getBaseContext());
            connected = netCheck.isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString(), SoapActionName.WEB_SERVICE_INSERT_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString());
            // add user properties
            soapRequest.addProperty("idUser", userId);
            soapRequest.addProperty("userID", userId);
            soapRequest.addProperty("userRole", userRoleId);
            soapRequest.addProperty("idSubretail", subRetailCode);
            soapRequest.addProperty("posCode", posCode);
            // The start, end, visit and creation dates all carry the same day string.
            soapRequest.addProperty("dateStart", todayString);
            soapRequest.addProperty("dateEnd", todayString);
            soapRequest.addProperty("visitDate", todayString);
            soapRequest.addProperty("createDate", todayString);
            // Joins the stored spinner texts into an "HH:MM" value, such as "14" and "30" giving
            // "14:30".
            soapRequest.addProperty("assignHourIn", startHour +":"+ startMinute);
            soapRequest.addProperty("assignHourOut", endHour +":"+ endMinute);

            // Roles 2, 3, 29, 31 and 32 send appointment type "4", and role 28 sends "5". Any
            // other role sends no idTypeAppointment property at all.
            if(userRoleId==2 || userRoleId==3 || userRoleId==29 || userRoleId==31  || userRoleId==32){
                soapRequest.addProperty("idTypeAppointment", "4");
            }else if(userRoleId==28){
                soapRequest.addProperty("idTypeAppointment", "5");
            }
            // Every weekday flag is sent as "false".
            soapRequest.addProperty("monday", "false");
            soapRequest.addProperty("tuesday", "false");
            soapRequest.addProperty("wednesday", "false");
            soapRequest.addProperty("thursday", "false");
            soapRequest.addProperty("friday", "false");
            soapRequest.addProperty("saturday", "false");
            soapRequest.addProperty("sunday", "false");

        }

        /**
         * Sends the request
         */
        @Override
        protected Void doInBackground(Void... args) {
            // A failed call is only printed; onPostExecute only re-enables the save button when no
            // response is present.
            try {
                // get web service response
                soapRequest.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        /**
         * Handles the web service answer
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The button is enabled again before the response is examined, so it comes back on
            // whatever the outcome.
            saveButton.setEnabled(true);
            SoapPrimitive response=soapRequest.getPrimitiveResponse();
            if(response!=null){
                // A reply of "2" shows the existing agenda message and keeps the form open for
                // changes. A reply of "1" closes the screen. Any other value, or no reply, changes
                // nothing on screen.
                if (response.toString().matches("2")) {
                    (new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this)).setMessage(getResources().getString(R.string.supervisor_existing_agenda)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                } else if (response.toString().matches("1")) {
                    finish();
                }
            }
        }
    }

    /**
     * Load sub retails from server
     */
    private void loadSubRetails() {
        // Used both by onCreate and by the retry button of the connection alert, and each call
        // starts a new task.
        new GetSubRetailTask(userId).execute();
    }

    /**
     * This will get from WSDL params all the sub retails associated to current user
     */
    private class GetSubRetailTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds its own copy of the user id from the constructor, and this copy hides the activity
         * field inside the task.
         */
        int userId = 0;
        SoapRequest soapRequest;
        boolean connected;

        public GetSubRetailTask(int userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            // Clears the displayed selection list before loading new rows.
            selectedSubRetails = new ArrayList<>();

            super.onPreExecute();
            NetworkChecker netCheck = new NetworkChecker(getApplicationContext());
            connected = netCheck.isOnline ();
            // build the request for the web service
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString(),SoapActionName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString());
            // attach user id property to be send
            soapRequest.addProperty("idUser", userId);

        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // get web service response
                soapRequest.call();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // getResponse is read on the UI thread after doInBackground ends. It is null when the
            // call failed, and that case goes down the same retry path as being offline.
            SoapObject responseArray = soapRequest.getResponse();
            subRetailList = new ArrayList<>();
            // This will look if the internet connection is ON if
            // it's not will show and alert that indicate that
            // the data won't be updated
            if(!connected || responseArray == null) {
                // Offline or no response: the retry button starts a fresh GetSubRetailTask, and the dialog is
                // shown only while this activity is in front.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadSubRetails();
                    }
                });
                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = builder.create();
                // The alert is built either way but shown only while this activity is in front, so
                // a load that ends after leaving the screen shows nothing.
                if(isActivityOnTop()) {
                    alert.show();
                }
            } else {
                // A response with no rows gets a plain "Error" alert with no retry, unlike the
                // offline case.
                if(responseArray.getPropertyCount () > 0) {
                    // read every entry of the response
                    int index = 0;
                    while (index < responseArray.getPropertyCount()) {
                        try {
                            // Each row is read as FieldID into the id and FieldValue into
                            // the name. A row that fails to read is skipped.
                            SoapObject fullData = (SoapObject) responseArray.getProperty(index);
                            LabeledItem labeledItem= new LabeledItem();
                            labeledItem.setId(fullData.getPrimitivePropertyAsString("FieldID"));
                            labeledItem.setName(fullData.getPrimitivePropertyAsString("FieldValue"));
                            // add it to list
                            subRetailList.add(labeledItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            index++;
                        }

                    }
                    // Clears whatever the spinner displayed. New choices are made through the
                    // search dialog, not the spinner's own list.
                    subRetailSpinner.setAdapter(null);
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this);
                    builder
                            .setTitle(R.string.attention)
                            .setMessage("Error")
                            .setPositiveButton(R.string.accept, null);
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    if(isActivityOnTop()) {
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Called after a sub retail is picked and by the retry button. Each call starts a new
     * GetPosTask.
     */
    private void loadPosList() {
        new GetPosTask().execute();
    }

    private class GetPosTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        boolean connected;

        @Override
        protected void onPreExecute() {
            // Drops the earlier POS selection list, since the rows being loaded belong to another
            // sub retail.
            selectedPos = new ArrayList<>();

            super.onPreExecute();
            NetworkChecker netCheck = new NetworkChecker(getApplicationContext());
            connected = netCheck.isOnline ();
            // build the request for the web service
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_POS.toString(),SoapActionName.WEB_SERVICE_GET_SUPERVISOR_POS.toString());
            // attach sub retail property to be send
            soapRequest.addProperty("idSubretail", subRetailCode);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // get web service response
                soapRequest.call();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapObject responseArray = soapRequest.getResponse();
            // Replaced on every completion, so a failed load leaves the POS dialog with no rows.
            posList = new ArrayList<>();
            // This will look if the internet connection is ON if
            // it's not will show and alert that indicate that
            // the data won't be updated
            if(!connected || responseArray == null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadPosList();
                    }
                });
                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = builder.create();
                if(isActivityOnTop()) {
                    alert.show();
                }
            } else {
                if(responseArray.getPropertyCount () > 0) {
                    // read every entry of the response
                    int index = 0;
                    while (index < responseArray.getPropertyCount()) {
                        try {
                            SoapObject fullData = (SoapObject) responseArray.getProperty(index);
                            LabeledItem labeledItem= new LabeledItem();
                            // POS rows use the POS_Code and POS fields, where sub retail rows use
                            // FieldID and FieldValue. A row that cannot be read is skipped, since
                            // the exception is caught and the index still advances.
                            labeledItem.setId(fullData.getPrimitivePropertyAsString("POS_Code"));
                            labeledItem.setName(fullData.getPrimitivePropertyAsString("POS"));
                            // add it to list
                            posList.add(labeledItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            index++;
                        }

                    }
                    // Clears the POS spinner after a new list arrives, so the screen no longer
                    // shows a point of sale chosen under another sub retail.
                    posSpinner.setAdapter(null);
                } else {
                    // An empty POS list shows the notScheduled message with only an accept button.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorNewAgendaActivity.this);
                    builder
                            .setTitle(R.string.attention)
                            .setMessage(R.string.notScheduled)
                            .setPositiveButton(R.string.accept, null);
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    if(isActivityOnTop()) {
                        alert.show();
                    }
                }
            }
        }
    }


    /**
     * This will check if the activity that called this is the one is showing
     * @return true if is on top
     */
    private boolean isActivityOnTop() {
        // Takes the top activity of the most recent task from ActivityManager.
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        String topActivityName = am.getRunningTasks (1).get(0).topActivity.getClassName();
        String currentActivityName = this.getLocalClassName();
        // Strips the package prefix from the full class name and compares the rest with
        // getLocalClassName. For example, "com.hp.HPPOSManager.SupervisorNewAgendaActivity"
        // becomes "SupervisorNewAgendaActivity".
        return topActivityName.replace("com.hp.HPPOSManager.", "").equals(currentActivityName);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {


    }

    /**
     * This is where the things be initiated
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any layout is inflated or any string is looked up in onCreate.
        com.hp.HPPOSManager.theme.LocaleUtil.applySavedLanguage(this);

        // Set preferences id and user role
        SharedPreferences userDetails = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // A missing entry gives 0, which is then sent as the user id in every request.
        userId = userDetails.getInt("userId", 0);

        // Reads the same preferences file again, this time for the role that picks
        // idTypeAppointment.
        SharedPreferences userRolePrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userRoleId = userRolePrefs.getInt("userRoleId", 0);

        setContentView(R.layout.supervisor_new_agenda);

        // Replaces the default title area with the generic_bar layout, whose title and
        // notification views are looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * This will add the title to the Activity
         */
        TextView toolbarTitle = (TextView) findViewById(R.id.generic_bar_title);
        toolbarTitle.setText(getResources().getString(R.string.supervisor_new_agenda_title));

        /**
         * Notification
         */
        ImageView notificationBtn=(ImageView)findViewById(R.id.generic_notification_image_view);
        notificationBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v){
                    Intent intent = new Intent(SupervisorNewAgendaActivity.this, NotificationActivity.class);
                    startActivity(intent);
                }
            }
        );

        SharedPreferences notificationPrefs=getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter=notificationPrefs.getInt("notificationCounter",0);

        // Kept in a static field so other code can update the badge. onDestroy clears it only
        // while it still points to this screen's view.
        notificationBadge=(TextView)findViewById(R.id.generic_notification_counter_badge);


        // A count of zero hides the badge, and any other count is shown as its number.
        if (notificationCounter==0){
            notificationBadge.setVisibility(View.GONE);
        }else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        /**
         * Spinners
         */
        startHourSpinner =((Spinner) findViewById(R.id.hour_in_spin_start));
        // The start minute spinner sits under the hour_out_spin_start id, and the end minute
        // spinner under hour_out_spin_end.
        startMinuteSpinner=((Spinner) findViewById(R.id.hour_out_spin_start));
        endHourSpinner=((Spinner) findViewById(R.id.hour_in_spin_end));
        endMinuteSpinner=((Spinner) findViewById(R.id.hour_out_spin_end));
        // The end spinners stay disabled until both start spinners have a value, as enabled by the
        // start listeners.
        endHourSpinner.setEnabled(false);
        endMinuteSpinner.setEnabled(false);

        subRetailSpinner= findViewById(R.id.spinner_sub_retail);
        // The sub retail and POS spinners are driven by touch listeners that open search dialogs,
        // not by item selection.
        subRetailSpinner.setOnTouchListener(subRetailTouchListener);

        posSpinner = findViewById(R.id.spinner_pos);
        posSpinner.setOnTouchListener(posTouchListener);

        saveButton = findViewById(R.id.saveAgenda);
        saveButton.setOnClickListener(
                new View.OnClickListener() {
                public void onClick(View v){
                    validateAndSave();
                }
            }
        );

        // Uses the device clock in the device time zone to decide which hours are already past.
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        // hours already past today are marked with "0"
        for(int i=1;i<hourValues.length;i++){
            // Hours below the current hour become "0", and remainingHours drops by one for each.
            // At 14:xx, "00" through "13" are marked, so 11 entries are left.
            if(Integer.parseInt(hourValues[i])<currentHour){
                hourValues[i]="0";
                remainingHours--;
            }
        }

        startHourOptions.add("Hora");
        for(int i=1;i<hourValues.length;i++) {
            // Only the exact "0" marker is skipped, so "00" is kept whenever the current hour is
            // 0.
            if (!hourValues[i].matches("0")){
                startHourOptions.add(hourValues[i]);
            }
        }
        // Minutes are offered in steps of ten, from "00" to "50".
        minuteOptions.add("Min");
        minuteOptions.add("00");
        minuteOptions.add("10");
        minuteOptions.add("20");
        minuteOptions.add("30");
        minuteOptions.add("40");
        minuteOptions.add("50");

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, startHourOptions);
        // This one adapter is set on both minute spinners further down, so both show the same
        // list.
        ArrayAdapter<String> minuteAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, minuteOptions);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startHourSpinner.setAdapter(adapter);
        startMinuteSpinner.setAdapter(minuteAdapter);
        endMinuteSpinner.setAdapter(minuteAdapter);

        // Starts the asynchronous sub retail load. Its results arrive later on the UI thread.
        loadSubRetails();
        // Registered after every adapter except the end hour one is set. The end hour adapter
        // first appears when the start hour listener calls updateEndHours.
        setupSpinnerListeners();




    }


    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's badge from being cleared when an older
        // instance is destroyed after it.
        if (notificationBadge != null && notificationBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationBadge = null;
        }
        super.onDestroy();
    }

    /**
     * This will check if the user press the menu button
     * and return to the previous activity
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The home (up) arrow closes this screen and goes back to the previous activity.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
