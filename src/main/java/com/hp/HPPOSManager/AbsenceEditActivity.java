/*
 * Edits one existing absence record. readIntentExtras takes the record's id, adviser, dates and
 * type from the launching intent. LoadAbsenceTypesTask then fetches the localized type list over
 * SOAP, binds it to the spinner and calls fillFields. The date pickers limit the start and end
 * dates, and saveAbsence checks the form before EditAbsenceTask sends it and turns the reply code
 * into a message, or into RESULT_OK and finish. Spinner rows and absenceTypes share one index, and
 * one progress dialog covers both network calls.
 */
package com.hp.HPPOSManager;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class AbsenceEditActivity extends AppCompatActivity {

    protected Spinner absenceTypeSpinner;

    protected EditText adviserEditText;

    protected EditText startDateEditText;

    protected EditText endDateEditText;

    protected ImageButton startDateButton;

    protected ImageButton endDateButton;

    protected Button updateButton;

    /**
     * Adapter over the label strings. It is rebuilt each time the type list loads, so its row i
     * always matches absenceTypes.get(i).
     */
    ArrayAdapter<String> absenceTypeAdapter;

    /**
     * Type entries in spinner order, with a blank LabelPair at index 0. Each value holds the type
     * id as a string, and each key holds its label.
     */
    ArrayList<LabelPair> absenceTypes;

    /**
     * Spinner row last reported by the selection listener. saveAbsence uses it as an index into
     * absenceTypes.
     */
    int selectedTypePosition;

    /**
     * Country id from preferences. It only chooses how far back the start date may go.
     */
    int countryId;
    /**
     * Sets the end picker's minimum and starting date. It begins 24 or 48 hours before now and
     * moves to the start date once the user picks one.
     */
    private Calendar calendar;

    /**
     * Static so that code outside this instance can reach the badge. It holds whichever screen
     * last ran onCreate.
     */
    public static TextView notificationBadge;

    /**
     * Type id from the intent. saveAbsence replaces it with the spinner's value, and 0 means no
     * type is chosen.
     */
    private int absenceType;

    private String adviserName;

    /**
     * Like startDate, this first holds the intent string, which may contain a time part after 'T'.
     * saveAbsence then replaces it with the text field's yyyy-MM-dd value.
     */
    private String startDate;

    private String endDate;

    /**
     * Id of the record being edited. It is sent as idAbsence, and a missing extra gives 0.
     */
    private int absenceId;

    /**
     * Current user's id from preferences. It is read at the end of onCreate, before any save can
     * run.
     */
    private int userId;

    /**
     * Modal spinner, not cancelable by the user. It is shown by loadAbsenceTypes and saveAbsence,
     * and every result path of both tasks dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Sends the edited absence and maps the service's integer reply to a message. Code 1 means
     * saved, 2 invalid dates, 3 a limitation and 4 a check-in conflict.
     */
    private class EditAbsenceTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set from the network check before the call and cleared if the call throws. When it is
         * false, handleResult shows the connection message and never reads the reply.
         */
        boolean online;

        SoapRequest request;

        /**
         * A failed call is only printed and marks the task offline; handleResult then shows the
         * connection message instead of reading the reply.
         */
        protected Void runRequest(Void... params) {
            // The call is attempted even when onPreExecute found no network. Only the flag decides
            // what handleResult shows.
            try {
                this.request.callPrimitive();
                return null;
            } catch (Exception e) {
                System.out.println(e.toString());
                this.online = false;
                return null;
            }
        }

        protected void handleResult(Void result) {
            super.onPostExecute(result);
            if (!this.online) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
                AbsenceEditActivity.this.onSaveFinished();
                return;
            }
            // The reply must be an integer string. A code other than 1 to 4 shows no message and
            // only dismisses the dialog and ends at the shared tail.
            int resultCode = Integer.parseInt(this.request.getPrimitiveResponse().toString());
            if (resultCode == 2) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditActivity.this);
                builder.setMessage(R.string.absenceInvalidDates);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }
            // Codes 2 to 4 show their dialog and then also reach the shared tail below. The second
            // dismiss does nothing because the dialog is already closed.
            if (resultCode == 3) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditActivity.this);
                builder.setMessage(R.string.absenceLimitation);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }
            if (resultCode == 4) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditActivity.this);
                builder.setMessage(R.string.absenceCheckIn);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            }
            // On success the form is cleared and RESULT_OK is returned before
            // finishing, so the calling screen can tell a saved edit from a plain back press.
            if (resultCode == 1) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AbsenceEditActivity.this.clearFields();
                AbsenceEditActivity.this.setResult(RESULT_OK);
                AbsenceEditActivity.this.onSaveFinished();
                AbsenceEditActivity.this.finish();
                return;
            }
            // Shared tail for every code except 1. The activity stays open so the user can correct
            // the form.
            AbsenceEditActivity.this.progressDialog.dismiss();
            AbsenceEditActivity.this.onSaveFinished();
        }

        /**
         * Runs on a worker thread and never touches views. All UI work waits for onPostExecute on
         * the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread before the call. It reads the fields saveAbsence has just set,
         * so the request carries the validated start date, end date and type.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.online = new NetworkChecker(AbsenceEditActivity.this.getApplicationContext()).isOnline();
            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_EDIT_ABSENCE.toString(), SoapActionName.WEB_SERVICE_EDIT_ABSENCE.toString());
            this.request.addProperty("idAbsence ", AbsenceEditActivity.this.absenceId);
            this.request.addProperty("startDate ", AbsenceEditActivity.this.startDate);
            this.request.addProperty("endDate ", AbsenceEditActivity.this.endDate);
            this.request.addProperty("type ", AbsenceEditActivity.this.absenceType);
            this.request.addProperty("idUser ", AbsenceEditActivity.this.userId);
        }
    }

    /**
     * Fetches the absence type list in the user's language. It rebuilds the spinner from it and
     * then fills the form from the intent values.
     */
    private class LoadAbsenceTypesTask extends AsyncTask<Void, Void, Void> {
        boolean online;

        SoapRequest request;

        protected Void runRequest(Void... params) {
            try {
                this.request.call();
                return null;
            } catch (Exception e) {
                System.out.println(e.toString());
                this.online = false;
                return null;
            }
        }

        protected void handleResult(Void result) {
            super.onPostExecute(result);
            // The response is fetched before the online check. It is only used when the call
            // succeeded.
            SoapObject response = this.request.getResponse();
            if (!this.online) {
                AbsenceEditActivity.this.progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(AbsenceEditActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                // Retry runs loadAbsenceTypes again, which shows the progress dialog and starts a
                // fresh task. The dialog cannot be cancelled, so the screen stays blocked until
                // the list loads.
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AbsenceEditActivity.this.loadAbsenceTypes();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
            // An empty list leaves the spinner unchanged and the fields unfilled. Only the
            // progress dialog is closed.
            if (response.getPropertyCount() > 0) {
                AbsenceEditActivity.this.absenceTypes = new ArrayList<>();
                ArrayList labels = new ArrayList();
                // Empty first entry so that no type is preselected
                AbsenceEditActivity.this.absenceTypes.add(new LabelPair());
                labels.add("");
                // An entry that throws is skipped in both lists, which keeps labels and
                // absenceTypes the same length. For example, with three good entries both lists
                // end with four items, counting the blank one.
                for (int index = 0; index < response.getPropertyCount(); index++) {
                    try {
                        SoapObject soapObject = (SoapObject) response.getProperty(index);
                        LabelPair labelPair = new LabelPair();
                        // Value carries the id and key the label. positionOfType and saveAbsence
                        // both read the id through getValue.
                        labelPair.setValue(soapObject.getPrimitivePropertyAsString("ID_TYPE_ABSENCE"));
                        labelPair.setKey(soapObject.getPrimitivePropertyAsString("TYPE_ABSENCE"));
                        AbsenceEditActivity.this.absenceTypes.add(labelPair);
                        labels.add(soapObject.getPrimitivePropertyAsString("TYPE_ABSENCE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AbsenceEditActivity.this.absenceTypeAdapter = new ArrayAdapter<>(AbsenceEditActivity.this.getBaseContext(), android.R.layout.simple_spinner_item, labels);
                AbsenceEditActivity.this.absenceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AbsenceEditActivity.this.absenceTypeSpinner.setAdapter(AbsenceEditActivity.this.absenceTypeAdapter);
                // Filled only now, because the spinner selection needs the adapter and
                // absenceTypes to exist.
                AbsenceEditActivity.this.fillFields();
            }
            AbsenceEditActivity.this.progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runRequest(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.online = new NetworkChecker(AbsenceEditActivity.this.getApplicationContext()).isOnline();
            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_ABSENCE_TYPE.toString(), SoapActionName.WEB_SERVICE_GET_ABSENCE_TYPE.toString());
            this.request.addProperty("idLanguage", AbsenceEditActivity.this.getLanguageId());
        }
    }

    /**
     * Linear search for the row whose value equals the id as a string. With values [blank, "3",
     * "5"], id 5 gives row 2. A null list, an unknown id or 0 gives row 0, the blank row.
     */
    private int positionOfType(int typeId) {
        if (this.absenceTypes != null) {
            for (int index = 0; index < this.absenceTypes.size(); index++) {
                try {
                    // A comparison that throws, for example on an entry without a value, is caught
                    // so the search goes on to the next row.
                    if (this.absenceTypes.get(index).getValue().equals(String.valueOf(typeId))) {
                        return index;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    // Maps the saved language to the service's language id: en = 1, pt = 3, anything else = 2
    private int getLanguageId() {
        String language = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE).getString("language", "");
        char languageIndex = 65535;
        // Each constant is the hashCode of the string checked beside it, and equals confirms the
        // match. For example, "en" is 101*31+110 = 3241. An unsaved language is "", which matches
        // none and gives 2.
        int hashCode = language.hashCode();
        if (hashCode != 3241) {
            if (hashCode != 3246) {
                if (hashCode == 3588 && language.equals("pt")) {
                    languageIndex = 2;
                }
            } else if (language.equals("es")) {
                languageIndex = 1;
            }
        } else if (language.equals("en")) {
            languageIndex = 0;
        }
        if (languageIndex != 0) {
            return languageIndex != 2 ? 2 : 3;
        }
        return 1;
    }

    /**
     * Needs the type list already bound. Otherwise positionOfType returns row 0. The adviser is
     * shown but locked, since only type and dates are sent to the service.
     */
    private void fillFields() {
        this.absenceTypeSpinner.setSelection(positionOfType(this.absenceType), false);
        this.adviserEditText.setText(this.adviserName);
        this.adviserEditText.setEnabled(false);
        // Keeps only the text before 'T', so a value of the form yyyy-MM-ddThh:mm:ss shows as
        // yyyy-MM-dd. This is the same format that saveAbsence parses and the pickers write. Both
        // extras must be present, or contains throws.
        this.startDateEditText.setText( this.startDate.contains("T") ? this.startDate.substring(0, this.startDate.indexOf("T")) : this.startDate);
        this.endDateEditText.setText(this.endDate.contains("T") ? this.endDate.substring(0, this.endDate.indexOf("T")) : this.endDate);
    }

    /**
     * Missing int extras default to 0. Missing string extras stay null.
     */
    private void readIntentExtras() {
        this.absenceId = getIntent().getIntExtra("idAbsence", 0);
        this.adviserName = getIntent().getStringExtra("adviserName");
        this.startDate = getIntent().getStringExtra("startDate");
        this.endDate = getIntent().getStringExtra("endDate");
        this.absenceType = getIntent().getIntExtra("type", 0);
    }

    private void onSaveFinished() {
    }

    /**
     * Returns the spinner to the blank row and empties the text fields. It runs only after a
     * successful save, just before finish.
     */
    private void clearFields() {
        this.absenceTypeSpinner.setSelection(0, false);
        this.adviserEditText.setText("");
        this.startDateEditText.setText("");
        this.endDateEditText.setText("");
    }

    /**
     * Shows the progress dialog before starting the task. Each path of handleResult dismisses it
     * or, when offline, swaps it for the retry dialog.
     */
    private void loadAbsenceTypes() {
        this.progressDialog.show();
        new LoadAbsenceTypesTask().execute(new Void[0]);
    }

    /**
     * Checks the form and starts EditAbsenceTask only if it passes. On a failed check it dismisses
     * the dialog it showed and explains why.
     */
    private void saveAbsence() {
        this.progressDialog.show();
        this.startDate = this.startDateEditText.getText().toString();
        this.endDate = this.endDateEditText.getText().toString();
        // Reads the type from the selected spinner row through the shared index with absenceTypes.
        // The blank first row has no value and gives type 0, which the check below refuses.
        String typeValue = this.absenceTypes.get(this.selectedTypePosition).getValue();
        this.absenceType = Integer.parseInt(typeValue == null ? "0" : typeValue);
        // Both dates start at now, so a failed parse still leaves values that compareTo can
        // compare. datesValid then forces the invalid-dates message.
        Date toDate = Calendar.getInstance().getTime();
        Date fromDate = toDate;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        boolean datesValid = true;
        try {
            fromDate = simpleDateFormat.parse(this.startDate);
            toDate = simpleDateFormat.parse(this.endDate);
        } catch (ParseException e) {
            e.printStackTrace();
            datesValid = false;
        }
        // An empty or malformed date fails to parse and lands here, so empty dates get this
        // message rather than the one below. Equal dates pass, because only a start after the end
        // is refused.
        if (fromDate.compareTo(toDate) > 0 || !datesValid) {
            this.progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.absenceInvalidDates);
            builder.setPositiveButton(R.string.accept, null);
            builder.create().show();
            return;
        }
        // In practice this only catches the blank type. Row 0 gives type 0, and empty dates were
        // already turned away above.
        if (this.startDate.trim().isEmpty() || this.startDate.trim().isEmpty() || this.absenceType == 0) {
            this.progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.help_message_no_send);
            builder.setPositiveButton(R.string.accept, null);
            builder.create().show();
            return;
        }
        // The progress dialog stays open and is dismissed in handleResult.
        new EditAbsenceTask().execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.absence_edit);
        // Replaces the default title with the generic_bar layout and keeps the up arrow.
        // onOptionsItemSelected routes that arrow to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView)this.findViewById(R.id.generic_bar_title)).setText(this.getResources().getString(R.string.absenceEdit));
        ((ImageView)this.findViewById(R.id.generic_notification_image_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AbsenceEditActivity.this, NotificationActivity.class);
                AbsenceEditActivity.this.startActivity(intent);
            }
        });
        // The badge shows the stored notification count, hidden at 0. For example, 3 shows "3".
        SharedPreferences preferences = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notifications = preferences.getInt("notificationCounter", 0);
        notificationBadge = this.findViewById(R.id.generic_notification_counter_badge);
        if (notifications == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notifications));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getResources().getString(R.string.dialogMessageFeedback));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        // mutate gives this drawable its own state, so the blue tint does not spread to other
        // progress bars that share it.
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        this.progressDialog.setIndeterminateDrawable(drawable);

        this.absenceTypeSpinner = this.findViewById(R.id.listAbsenceType);
        this.adviserEditText = this.findViewById(R.id.txtAdviserAbsence);
        this.startDateEditText = this.findViewById(R.id.txtStartDateAbsence);
        this.endDateEditText = this.findViewById(R.id.txtEndDateAbsence);
        this.startDateButton = this.findViewById(R.id.btnStartDateAbsence);
        this.endDateButton = this.findViewById(R.id.btnEndDateAbsence);
        this.updateButton = this.findViewById(R.id.btnUpdateAbsence);
        // Starts at now and is moved back by the same hours as earliestStartDate below.
        this.calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        // The extras must be read before the type list arrives, because fillFields uses them in
        // LoadAbsenceTypesTask's handleResult.
        this.readIntentExtras();
        this.loadAbsenceTypes();
        // Keeps selectedTypePosition in step with the spinner, whether the row was set by the
        // user, by fillFields or by clearFields.
        absenceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AbsenceEditActivity.this.selectedTypePosition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
        this.countryId = preferences.getInt("userCountryId", 0);
        Date now = Calendar.getInstance().getTime();
        Calendar earliestStartDate = Calendar.getInstance();
        earliestStartDate.setTime(now);
        Calendar latestDate = Calendar.getInstance();
        latestDate.setTime(now);
        // Both pickers stop one year from now.
        latestDate.add(Calendar.YEAR, 1);
        // Earliest selectable date lies 48 hours back for countries 13 and 28, 24 hours back otherwise
        int hours = (this.countryId == 13 || this.countryId == 28) ? -48 : -24;
        // With -24 the start picker opens on and allows yesterday. With -48 it allows the day
        // before yesterday.
        earliestStartDate.add(Calendar.HOUR, hours);
        // The end picker uses the same lower bound until a start date is picked.
        calendar.add(Calendar.HOUR, hours);
        // The start picker opens at the earliest allowed day and is limited to earliestStartDate
        // through latestDate.
        this.startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog startPickerDialog = new DatePickerDialog(
                        AbsenceEditActivity.this,
                        R.style.DatePickerTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                                // DatePicker months count from 0, so 1 is added. Month and day are
                                // padded to two digits, so month 0 and day 7 give "01" and "07".
                                // This builds the yyyy-MM-dd text that saveAbsence parses.
                                int actualMonth = selectedMonth + 1;
                                String formattedMonth = Integer.toString(actualMonth);
                                String formattedDay = Integer.toString(selectedDay);
                                String monthString = (actualMonth < 10) ? ("0" + Integer.toString(actualMonth)) : formattedMonth;
                                String dayString = (selectedDay < 10) ? ("0" + Integer.toString(selectedDay)) : formattedDay;
                                String dateStr = selectedYear + "-" + monthString + "-" + dayString;
                                startDateEditText.setText(dateStr);
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date parsedDate = dateFormat.parse(dateStr);
                                    // Moving calendar to the chosen start makes it the end
                                    // picker's minimum. The end field is cleared so an earlier end
                                    // date cannot stay behind.
                                    calendar.setTime(parsedDate);
                                    if (endDateEditText != null) {
                                        endDateEditText.setText("");
                                    }
                                } catch (Exception e) {
                                    System.out.println(e.getMessage());
                                }
                            }
                        },
                        earliestStartDate.get(Calendar.YEAR),
                        earliestStartDate.get(Calendar.MONTH),
                        earliestStartDate.get(Calendar.DAY_OF_MONTH)
                );
                // The bounds are applied before show and are measured in milliseconds from each
                // Calendar.
                long minDate = earliestStartDate.getTimeInMillis();
                startPickerDialog.getDatePicker().setMinDate(minDate);
                long maxDate = latestDate.getTimeInMillis();
                startPickerDialog.getDatePicker().setMaxDate(maxDate);
                startPickerDialog.show();
            }
        });
        // The end picker opens at calendar, which is either the start date or now minus the same
        // hours. It cannot go past one year from now, and its text uses the same padded yyyy-MM-dd
        // format.
        this.endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(
                        AbsenceEditActivity.this,
                        R.style.DatePickerTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker picker, int chosenYear, int chosenMonth, int chosenDay) {
                                int selectedMonth = chosenMonth + 1;
                                String monthString = Integer.toString(selectedMonth);
                                String dayString = Integer.toString(chosenDay);
                                String formattedMonth = (selectedMonth < 10)
                                        ? ("0" + Integer.toString(selectedMonth))
                                        : monthString;
                                String formattedDay = (chosenDay < 10)
                                        ? ("0" + Integer.toString(chosenDay))
                                        : dayString;
                                String dateStr = chosenYear + "-" + formattedMonth + "-" + formattedDay;
                                endDateEditText.setText(dateStr);
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                long minDate = calendar.getTimeInMillis();
                dialog.getDatePicker().setMinDate(minDate);
                long maxDate = latestDate.getTimeInMillis();
                dialog.getDatePicker().setMaxDate(maxDate);
                dialog.show();
            }
        });
        // Every tap runs the full check. Nothing stops a second tap, but the progress dialog
        // cannot be cancelled and covers the screen.
        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbsenceEditActivity.this.saveAbsence();
            }
        });
        // Read from the same preferences file as the notification counter and countryId. A missing
        // value gives 0.
        this.userId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar's up arrow acts like the back key. The result is then left to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
