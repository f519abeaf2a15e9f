/*
 * Lets a user record an absence for one or more advisers through a SOAP web service. On creation
 * it reads the user id, country, role and language from shared preferences, then starts two
 * background tasks: one fills the absence-type spinner and the other fills the adviser list used
 * by the search dialog. Picked advisers go into a map keyed by id and are shown as removable
 * chips, and two date pickers fill text fields in yyyy-MM-dd form. Saving checks the form locally,
 * then an insert task sends it and turns the server's numeric reply into a message or a finish
 * with RESULT_OK. One progress dialog is shared by all three tasks.
 */
package com.hp.HPPOSManager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.hp.HPPOSManager.Scheduling.ScheduleEntry;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AbsenceCreateActivity extends AppCompatActivity {

    /**
     * Only one of these two labels is visible; onCreate picks which one from the user's role id.
     */
    TextView coAdvisersLabel;
    TextView advisersLabel;
    int flag = 1;

    // View Components
    protected Spinner absenceTypeSpinner;
    protected ImageButton advisersButton;
    protected ImageButton startDateButton;
    protected ImageButton endDateButton;
    protected EditText startDateInput;
    protected EditText endDateInput;
    protected Button saveButton;
    protected ChipGroup advisersChipGroup;
    /**
     * Lower bound for the end-date picker. It starts 24 or 48 hours before now and then moves to
     * whatever start date is picked, so the end can't be set before the start.
     */
    private Calendar minDate;
    // Variables
    int selectedTypeIndex;
    /**
     * Comma-joined adviser ids with a trailing comma, rebuilt on each save, e.g. ids 5 and 9 give
     * "5,9," (HashMap order, so not sorted).
     */
    private String advisorIds;
    private String startDate;
    private String endDate;
    /**
     * Zero means no real type was chosen, which the save check rejects.
     */
    private int absenceType;
    private int userId;
    private ProgressDialog progressDialog;
    ArrayAdapter<String> absenceTypeAdapter;
    /**
     * Kept aligned with the spinner labels: index 0 is an empty LabelPair, and index n is the
     * (n)th server row, key = label, value = type id string.
     */
    ArrayList<LabelPair> absenceTypes;
    int userCountryId;

    /**
     * Keyed by adviser id, so choosing the same adviser twice keeps one entry and one chip.
     */
    private HashMap<Integer, ScheduleEntry> selectedAdvisers = new HashMap<>();
    /**
     * Source list for the search dialog, replaced on every load; it becomes null when the server
     * returns only an id-0 row, and the advisers button then does nothing.
     */
    private ArrayList<ScheduleEntry> advisers = new ArrayList<>();
    public static TextView notificationBadge;
    int userRoleId;

    /**
     * Rebuilds every chip from selectedAdvisers; clearing the group first means repeated calls
     * never stack duplicate chips.
     */
    private void refreshAdviserChips() {
        if (advisersChipGroup != null) {
            advisersChipGroup.removeAllViews();
        }

        for (final Map.Entry<Integer, ScheduleEntry> entry : selectedAdvisers.entrySet()) {
            Chip chip = new Chip(AbsenceCreateActivity.this);
            chip.setText(entry.getValue().getFirstName());
            chip.setChipCornerRadius(16f);
            chip.setTextAppearance(R.style.ChipTextStyle);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(AbsenceCreateActivity.this, R.color.white)));
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map entry is removed only if its id is still in the current adviser
                    // list; the chip view is removed below in either case.
                    for (int i = 0; i < advisers.size(); i++) {
                        if (entry.getKey() == advisers.get(i).getId()) {
                            selectedAdvisers.remove(entry.getKey());
                            break;
                        }
                    }

                    advisersChipGroup.removeView(v);
                }
            });

            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(AbsenceCreateActivity.this, R.color.hp_blue)));
            advisersChipGroup.addView(chip);
            // The group is made visible once any chip exists; removing the last chip leaves the
            // visibility as it was.
            advisersChipGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the saved language code into the service's numeric id: en gives 1, es gives 2, pt
     * gives 3, and anything else, including a missing preference (empty string), gives 2.
     */
    private int getLanguageId() {
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE);
        String languageCode = preferences.getString("language", "");
        switch (languageCode) {
            case "en":
                return 1;
            case "es":
                return 2;
            case "pt":
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Each call makes a new task because an AsyncTask instance runs only once; the retry button
     * calls this again after a failure.
     */
    private void loadAbsenceTypes() {
        progressDialog.show();
        new LoadAbsenceTypesTask().execute();
    }

    /**
     * Also used by the retry button of the adviser load failure dialog.
     */
    private void loadAdvisers() {
        progressDialog.show();
        new AbsenceCreateActivity.LoadAdvisersTask().execute();
    }

    /**
     * Copies the form into the fields that InsertAbsenceTask.onPreExecute reads, so every value
     * must be set before execute() is called.
     */
    private void submitAbsence() {
        progressDialog.show();
        // Set values.
        advisorIds = "";
        for (Map.Entry<Integer, ScheduleEntry> entry : selectedAdvisers.entrySet()) {
            advisorIds += entry.getKey() + ",";
        }
        startDate = startDateInput.getText().toString();
        endDate = endDateInput.getText().toString();
        // Check for validate selection.
        absenceType =  Integer.parseInt(absenceTypes.get(selectedTypeIndex).getValue() == null ? "0" : absenceTypes.get(selectedTypeIndex).getValue());
        // Both dates start as today at midnight so they are never null. If either field fails to
        // parse, datesValid turns false and the invalid-dates alert shows. An empty field fails the
        // parse, so empty dates are caught here, before the next check.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date fromDate = calendar.getTime();
        Date toDate = calendar.getTime();
        boolean datesValid = true;
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
        try {
            fromDate = sdf.parse(startDate);
            toDate = sdf.parse(endDate);
        } catch (ParseException e) {
            datesValid = false;
            e.printStackTrace();
        }

        // Equal dates pass, so a one-day absence is allowed; a start one day after the end gives
        // compareTo > 0 and the invalid-dates alert.
        if (fromDate.compareTo(toDate) > 0 || !datesValid) {
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
            builder.setMessage(R.string.absenceInvalidDates);
            builder.setPositiveButton(R.string.accept, null);
            builder.create().show();
            return;
        }

        // Another validation.
        if (advisorIds.trim().isEmpty()
            || startDate.trim().isEmpty()
            || startDate.trim().isEmpty()
            || absenceType == 0) {
                // Reached when no adviser is chosen or the type is still the placeholder; empty
                // dates were already turned away by the parse check.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.help_message_no_send);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
                return;
        }
        // Runs only after every local check has passed; the progress dialog shown above stays up
        // until the task replies.
        InsertAbsenceTask task = new InsertAbsenceTask();
        task.execute();
    }

    /**
     * Empty hook, called after each reply that parses to a number.
     */
    private void onAbsenceSaved() {}

    /**
     * onPreExecute checks the network and builds the request from the activity fields,
     * doInBackground makes the blocking call, and onPostExecute reads the integer reply on the UI
     * thread.
     */
    private class InsertAbsenceTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        /**
         * Set from the network check before the call, and cleared if the call throws.
         */
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception marks the task as not connected, so onPostExecute shows the
                // verify-connection message instead of reading a result.
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Both a missing network and a null reply end here with only an accept button, leaving
            // the form as it was.
            if (!connected || request.getPrimitiveResponse() == null) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
                return;
            }
            // Codes 2, 3 and 4 each show their own alert, then fall through to the else branch
            // below, which keeps the screen open.
            int primitiveResult = Integer.parseInt(request.getPrimitiveResponse().toString());
            if (primitiveResult == 2) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.absenceInvalidDates);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }
            if (primitiveResult == 3) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.absenceLimitation);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }
            if (primitiveResult == 4) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.absenceCheckIn);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }

            // Only result 1 counts as saved: the caller gets RESULT_OK and the screen closes; any
            // other value only dismisses the progress dialog.
            if (primitiveResult == 1) {
                progressDialog.dismiss();
                setResult(RESULT_OK);
                onAbsenceSaved();
                finish();
            } else {
                progressDialog.dismiss();
                onAbsenceSaved();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Checked on the UI thread before the request is built; doInBackground can only turn
            // this flag off.
            connected = new NetworkChecker(AbsenceCreateActivity.this.getApplicationContext()).isOnline();

            request = new SoapRequest(
                    WebServiceName.WEB_SERVICE_INSERT_ABSENCES.toString(),
                    SoapActionName.WEB_SERVICE_INSERT_ABSENCES.toString()
            );

            // All five values come from the fields set in submitAbsence just before execute().
            request.addProperty("advisors ", advisorIds);
            request.addProperty("startDate ", startDate);
            request.addProperty("endDate ", endDate);
            request.addProperty("type ", absenceType);
            request.addProperty("idUser ", userId);
        }
    }

    /**
     * Fetches the absence types in the saved language and fills the spinner, keeping absenceTypes
     * and the label list aligned.
     */
    private class LoadAbsenceTypesTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.call();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Read before the connection check, and used only in the connected branch.
            SoapObject response = request.getResponse();
            // No network or a failed call shows a non-cancelable dialog whose only button restarts
            // the load, so the user can't go on without types.
            if (!connected) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAbsenceTypes();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else {
                // An empty reply leaves the spinner as it was but still dismisses the progress
                // dialog.
                if (response.getPropertyCount() > 0) {
                    absenceTypes = new ArrayList<>();
                    ArrayList<String> labels = new ArrayList<>();
                    // The blank first entry in both lists keeps spinner position n equal to
                    // absenceTypes index n; e.g. position 2 is the second server row.
                    absenceTypes.add(new LabelPair());
                    labels.add("");
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject absenceTypeRow = (SoapObject) response.getProperty(i);
                            LabelPair absenceElement = new LabelPair();
                            // The value holds the type id string that submitAbsence parses; the
                            // key holds the text shown in the spinner.
                            absenceElement.setValue(absenceTypeRow.getPrimitivePropertyAsString("ID_TYPE_ABSENCE"));
                            absenceElement.setKey(absenceTypeRow.getPrimitivePropertyAsString("TYPE_ABSENCE"));
                            absenceTypes.add(absenceElement);
                            labels.add(absenceTypeRow.getPrimitivePropertyAsString("TYPE_ABSENCE"));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    absenceTypeAdapter = new ArrayAdapter<>(getBaseContext(),android.R.layout.simple_spinner_item, labels);
                    absenceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    absenceTypeSpinner.setAdapter(absenceTypeAdapter);
                }
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            connected = new NetworkChecker(AbsenceCreateActivity.this.getApplicationContext()).isOnline();

            request = new SoapRequest(
                    WebServiceName.WEB_SERVICE_GET_ABSENCE_TYPE.toString(),
                    SoapActionName.WEB_SERVICE_GET_ABSENCE_TYPE.toString()
            );
            // The same language id mapping as the adviser load, so both lists come back in one
            // language.
            request.addProperty("idLanguage", getLanguageId());
        }
    }

    /**
     * Fetches the advisers tied to the current user (roleType 2, in the saved language) for the
     * search dialog.
     */
    private class LoadAdvisersTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean connected;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This task doesn't clear connected on an exception; a failed call shows up
                // instead as a response with no properties.
                request.call();
            } catch (Exception e) {
                System.out.println(e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            SoapObject response = request.getResponse();
            AlertDialog.Builder builder;
            // When offline, a non-cancelable retry dialog is built here and shown at the end of
            // this method.
            if (!connected) {
                builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAdvisers();
                    }
                });
                builder.setCancelable(false);
            } else {
                // Each row becomes a ScheduleEntry from ID_USER (parsed as int), NAME and
                // LAST_NAME; a row that throws is logged and skipped.
                if (response.getPropertyCount() > 0) {
                    advisers = new ArrayList<>();
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject advisor = (SoapObject) response.getProperty(i);
                            ScheduleEntry adviser = new ScheduleEntry();
                            adviser.setId(Integer.parseInt(advisor.getPrimitivePropertyAsString("ID_USER")));
                            adviser.setFirstName(advisor.getPrimitivePropertyAsString("NAME"));
                            adviser.setLastName(advisor.getPrimitivePropertyAsString("LAST_NAME"));
                            advisers.add(adviser);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                    // A reply of exactly one row with id 0 is read as "no advisers": the list
                    // becomes null and the advisers button stops opening the dialog.
                    if (advisers.size() > 0 && advisers.size() == 1 && advisers.get(0).getId() == 0) {
                        advisers = null;
                    }
                    // Returns before the final show because no alert builder was made on the
                    // success path.
                    return;
                }
                progressDialog.dismiss();

                // Connected but with an empty reply, the user gets a connection-error alert with
                // only an accept button.
                builder = new AlertDialog.Builder(AbsenceCreateActivity.this);
                builder.setMessage(R.string.error_connection);
                builder.setPositiveButton(R.string.accept, null);
            }

            builder.create().show();
        }

        @Override
        protected void onPreExecute() {
            // Initialize list.
            advisers = new ArrayList<>();
            super.onPreExecute();
            // Checked after the list is cleared, so a search dialog opened during the load sees an
            // empty list instead of stale advisers.
            connected = new NetworkChecker(AbsenceCreateActivity.this.getApplicationContext()).isOnline();
            request = new SoapRequest(
                    WebServiceName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString(),
                    SoapActionName.WEB_SERVICE_GET_USER_INFO_TYPE_ROLE.toString()
            );
            request.addProperty("userId", userId);
            // roleType is always 2 here, and userId comes from the preferences read in onCreate.
            request.addProperty("roleType", 2);
            request.addProperty("langid", getLanguageId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);
        // Set view.
        setContentView(R.layout.absence_create);
        // The custom bar layout replaces the default title; the up arrow enabled here is handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = findViewById(R.id.generic_bar_title);
        coAdvisersLabel = findViewById(R.id.lblAbsenceAdvisersCo);
        advisersLabel = findViewById(R.id.lblAbsenceAdvisers);
        title.setText(getResources().getString(R.string.absenceCreate));

        // The bell icon in the custom bar opens the notification screen.
        ImageView notificationButton = findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AbsenceCreateActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounter = userPreferences.getInt("notificationCounter", 0);
        userRoleId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userRoleId", 0);
        notificationBadge = findViewById(R.id.generic_notification_counter_badge);

        // A zero counter hides the badge; any other count is shown as text.
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        // Role ids 29 and 32 see the co-advisers label; every other role, including the 0 default,
        // sees the advisers label.
        if(userRoleId == 29 || userRoleId == 32){
            coAdvisersLabel.setVisibility(View.VISIBLE);
            advisersLabel.setVisibility(View.GONE);
        } else {
            coAdvisersLabel.setVisibility(View.GONE);
            advisersLabel.setVisibility(View.VISIBLE);
        }
        // Setup dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // A temporary ProgressBar supplies the spinner drawable; mutate() lets the color filter
        // apply to this copy alone and not to other users of the same drawable.
        ProgressBar pb = new ProgressBar(this);
        Drawable progressDrawable = pb.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);

        // Initialize UI components.
        absenceTypeSpinner = findViewById(R.id.listAbsenceType);
        advisersButton = findViewById(R.id.btnAbsenceAdvisers);
        advisersChipGroup = findViewById(R.id.chipGroupAdvisers);
        startDateInput = findViewById(R.id.txtStartDateAbsence);
        endDateInput = findViewById(R.id.txtEndDateAbsence);
        startDateButton = findViewById(R.id.btnStartDateAbsence);
        endDateButton = findViewById(R.id.btnEndDateAbsence);
        saveButton = findViewById(R.id.btnSaveAbsence);

        // Resolve user id.
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // A missing preference gives user id 0, which is still sent to both load requests.
        userId = preferences.getInt("userId", 0);
        userCountryId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userCountryId", 0);
        // Earliest selectable start date: 24 hours back, 48 hours for countries 13 and 28; latest is one year ahead.
        Date now = Calendar.getInstance().getTime();
        final Calendar _minDate = Calendar.getInstance();
        _minDate.setTime(now);
        Calendar _maxDate = Calendar.getInstance();
        _maxDate.setTime(now);
        _maxDate.add(Calendar.YEAR, 1);

        // With the 48-hour case, a start picked late in the day can still fall two calendar days
        // back.
        if (userCountryId == 13 || userCountryId == 28) {
            _minDate.add(Calendar.HOUR , -48);
        } else {
            _minDate.add(Calendar.HOUR , -24);
        }

        // minDate is computed the same way as _minDate but kept apart: _minDate stays fixed for
        // the start picker, while minDate moves to the chosen start.
        this.minDate = Calendar.getInstance();
        Date nowStartMin = Calendar.getInstance().getTime();
        this.minDate.setTime(nowStartMin);

        if (userCountryId == 13 || userCountryId == 28) {
            this.minDate.add(Calendar.HOUR , -48);
        } else {
            this.minDate.add(Calendar.HOUR , -24);
        }
        // Instantiate data.
        loadAbsenceTypes();
        loadAdvisers();
        // Set callbacks.
        absenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank placeholder, which the save check turns away as type 0.
                selectedTypeIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        advisersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog filters the adviser list by search text and hands back the tapped
                // entry.
                if (advisers != null) {
                    // Show dialog.
                    ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<ScheduleEntry> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(AbsenceCreateActivity.this, getApplicationContext().getResources().getString(R.string.adviser_consult_title),
                            "", null, advisers, new ir.mirrajabi.searchdialog.core.SearchResultListener<ScheduleEntry>() {
                        @Override
                        public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, ScheduleEntry item, int position) {
                            // Entries with an empty first name are ignored, but the dialog still
                            // closes.
                            if (!item.getFirstName().equals("")) {
                                // Add the selected adviser.
                                selectedAdvisers.put(item.getId(), item);
                                refreshAdviserChips();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePickerDialog = new DatePickerDialog(AbsenceCreateActivity.this, R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based; e.g. month 0 and day 5 become "01" and
                        // "05", giving year-01-05.
                        month++;
                        String monthStr = Integer.toString(month);
                        String dayStr = Integer.toString(day);
                        // Check if its one char, and pad it.
                        String finalMonth = monthStr;
                        String finalDay = dayStr;
                        if (month < 10) {
                            finalMonth = "0" + Integer.toString(month);
                        }
                        if (day < 10) {
                            finalDay = "0" + Integer.toString(day);
                        }
                        String dateStr = year + "-" + finalMonth  + "-" + finalDay;
                        startDateInput.setText(dateStr);
                        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
                        Date actualDate = null;
                        try {
                            actualDate = sdf.parse(dateStr);

                            // Moves the end picker's lower bound to the chosen start at midnight
                            // and clears the end field, so the end must be picked again and can't
                            // be earlier than the start.
                            minDate.setTime(actualDate);
                            if (endDateInput != null) {
                                endDateInput.setText("");
                            }
                        }
                        catch (Exception e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }, _minDate.get(Calendar.YEAR), _minDate.get(Calendar.MONTH)  , _minDate.get(Calendar.DAY_OF_MONTH) );
                datePickerDialog.getDatePicker().setMinDate(_minDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(_maxDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePickerDialog = new DatePickerDialog(AbsenceCreateActivity.this,R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        month++;
                        String monthStr = Integer.toString(month);
                        String dayStr = Integer.toString(day);
                        // Check if its one char, and pad it.
                        String finalMonth = monthStr;
                        String finalDay = dayStr;
                        if (month < 10) {
                            finalMonth = "0" + Integer.toString(month);
                        }
                        if (day < 10) {
                            finalDay = "0" + Integer.toString(day);
                        }
                        String dateStr = year + "-" + finalMonth  + "-" + finalDay;
                        endDateInput.setText(dateStr);
                    }
                }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                // The end range runs from minDate to one year after the screen opened, the same
                // upper bound as the start picker.
                datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(_maxDate.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // All checks and the network call happen in submitAbsence.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save absence.
                submitAbsence();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Falls through to the default back behavior, which closes the screen without setting a
        // result.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves like the back button; no other item is handled
        // here, and every item then reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
