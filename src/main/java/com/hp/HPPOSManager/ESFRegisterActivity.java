/*
 * Lets the user record three quantities, registration types 3, 4 and 5, for one brand at one point
 * of sale, and stores them in the local T_COMPETITION table. The brand and POS come from the
 * brandName, idBrand and posCode intent extras. On every onResume, LoadEntriesTask reads the
 * stored rows for that brand and POS into entries and fills the matching fields, and the save
 * button stays disabled until that read has ended. On save, each non-empty field is parsed and
 * then updated if entries already holds a row of its type, or inserted otherwise, each write on
 * its own AsyncTask, and the activity then finishes. While the user types, one TextWatcher per
 * field regroups the integer part with thousands separators; userCountryId from shared preferences
 * picks the style, comma decimals with dot grouping for countries 13 and 28, the reverse
 * elsewhere.
 */
package com.hp.HPPOSManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ESFRegisterActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Inputs for registration types 3, 4 and 5 in that order; LoadEntriesTask and saveQuantities
     * both map them to those type ids, and each field has its own formatting TextWatcher.
     */
    EditText adviserQuantity, activatorQuantity, merchantQuantity;
    /**
     * brandName and posCode come from intent extras; the two separators are chosen in onCreate
     * from userCountryId and must be set before any field text changes, because the watchers and
     * LoadEntriesTask both read them.
     */
    String brandName, posCode, decimalSeparator, groupSeparator;
    /**
     * brandId is 0 when the idBrand extra is absent; userCountryId is 0 when the preference was
     * never stored, which selects the dot-decimal style.
     */
    int brandId, userCountryId;
    /**
     * Disabled by loadEntries and enabled again by LoadEntriesTask.onPostExecute, so a save never
     * runs against a list that is still being filled.
     */
    Button saveButton;
    /**
     * Replaced by a new empty list on each loadEntries call and filled on a background thread by
     * LoadEntriesTask; isEntryMissing reads it at save time to choose between insert and update.
     */
    List<ScoreEntry> entries;
    /**
     * Static, so it holds the badge of the most recently created instance of this activity.
     */
    public static TextView notificationCounterBadge;

    /**
     * Returns at once; the insert runs later on a background thread. Both setters must run before
     * execute, because doInBackground reads the values they set.
     */
    private void insertCompetition(int competitionTypeId, float quantity) {

        InsertCompetitionTask insertCompetitionTask = new InsertCompetitionTask();
        insertCompetitionTask.setCompetitionTypeId(competitionTypeId);
        insertCompetitionTask.setQuantity(quantity);
        insertCompetitionTask.execute();

    }

    /**
     * Same pattern as insertCompetition, but the task overwrites existing rows. The values go to
     * the task through the setters, not through execute arguments.
     */
    private void updateCompetition(int competitionTypeId, float quantity) {

        UpdateCompetitionTask updateCompetitionTask = new UpdateCompetitionTask();
        updateCompetitionTask.setCompetitionTypeId(competitionTypeId);
        updateCompetitionTask.setQuantity(quantity);
        updateCompetitionTask.execute();

    }

    /**
     * Linear scan of the rows loaded by LoadEntriesTask. It returns true when no row has this
     * type, including when entries is empty, as for a POS with no saved quantities. The answer is
     * only meaningful once the load has ended.
     */
    private boolean isEntryMissing(int competitionTypeId) {

        for (ScoreEntry entry : entries) {

            if (entry.getRegistrationTypeId() == competitionTypeId) {

                return false;

            }

        }

        return true;

    }

    /**
     * Writes one new row for brandId, posCode, the set type and quantity, with today's date. The
     * database is opened in onPreExecute on the UI thread and written in doInBackground.
     */
    private class InsertCompetitionTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created per task in onPreExecute and closed at the end of doInBackground, so each task
         * opens its own connection.
         */
        DatabaseHelper myDbHelper;
        SQLiteDatabase myDataBase;
        int competitionTypeId;
        float quantity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myDbHelper = new DatabaseHelper(getBaseContext());

            try {

                // An IOException here is only printed; the code still goes on to open the
                // database.
                myDbHelper.refreshDatabase();

            } catch (IOException e) {

                System.out.println(e);

            }

            //Open database
            try {

                // If this throws, myDataBase stays null. The execSQL in doInBackground then
                // throws, that is caught there, and no row is written.
                myDataBase = myDbHelper.getWritableDatabase();

            } catch (Exception sqle) {

                System.out.println(sqle.toString());

            }

        }

        @Override
        protected Void doInBackground(Void... v) {

            try {

                // Stored as text in year-month-day form, from the device clock and default time
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                Date myTodaysDate = calendar.getTime();
                String date = dateFormat.format(myTodaysDate);

                myDbHelper.openDatabase();

                // All values are bound as strings, so 1500.5f is stored as "1500.5" and 1500f as
                // "1500.0". This statement does not look for an existing row; saveQuantities only
                // calls insert when isEntryMissing reports none.
                myDataBase.execSQL("INSERT INTO T_COMPETITION (ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY, DATE, POS_CODE) VALUES ( ?, ?, ?, ?, ?)", new String[]{String.valueOf(brandId), String.valueOf(competitionTypeId),
                        String.valueOf(quantity), date, posCode});

                myDbHelper.close();

                myDataBase.close();

            } catch (Exception e) {

                // Any failure is only logged; the user gets no message and the activity may
                // already have finished.
                e.printStackTrace();

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            super.onPostExecute(v);

        }

        public void setQuantity(float quantity) {

            this.quantity = quantity;

        }

        public void setCompetitionTypeId(int competitionTypeId) {

            this.competitionTypeId = competitionTypeId;

        }

    }

    /**
     * Same open-then-write steps as InsertCompetitionTask, but only QUANTITY is replaced on the
     * matching rows; DATE keeps its stored value.
     */
    private class UpdateCompetitionTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper myDbHelper;
        SQLiteDatabase myDataBase;
        int competitionTypeId;
        float quantity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myDbHelper = new DatabaseHelper(getBaseContext());

            try {

                myDbHelper.refreshDatabase();

            } catch (IOException e) {

                System.out.println(e);

            }

            //Open database
            try {

                myDataBase = myDbHelper.getWritableDatabase();

            } catch (Exception sqle) {

                System.out.println(sqle.toString());

            }

        }

        @Override
        protected Void doInBackground(Void... v) {

            try {

                // An UPDATE that matches no row changes nothing and raises no error, so nothing is
                // written in that case.
                myDbHelper.openDatabase();

                // Matches the rows with this brand, registration type and POS code.
                myDataBase.execSQL("UPDATE T_COMPETITION SET QUANTITY = ? WHERE ID_BRAND = ? AND ID_COMPETITION_REG_TYPE = ? AND POS_CODE = ?", new String[]{String.valueOf(quantity), String.valueOf(brandId), String.valueOf(competitionTypeId), posCode});

                myDbHelper.close();

                myDataBase.close();

            } catch (Exception e) {

                // Failures are printed and otherwise ignored, the same as in the insert task.
                System.out.println(e.toString());

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            super.onPostExecute(v);

        }

        public void setQuantity(float quantity) {

            this.quantity = quantity;

        }

        public void setCompetitionTypeId(int competitionTypeId) {

            this.competitionTypeId = competitionTypeId;

        }

    }

    /**
     * Must run before the action bar title is set and before any task starts, because brandName,
     * brandId and posCode feed the title and every SQL statement. getStringExtra gives null for a
     * missing extra.
     */
    private void loadIntentExtras() {

        brandName = this.getIntent().getStringExtra("brandName");
        brandId = this.getIntent().getIntExtra("idBrand", 0);
        posCode = this.getIntent().getStringExtra("posCode");

    }

    /**
     * Fills entries with this brand's rows at this POS and then copies the quantities into the
     * three fields.
     */
    private class LoadEntriesTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper myDbHelper;
        SQLiteDatabase myDataBase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myDbHelper = new DatabaseHelper(getBaseContext());

            try {

                myDbHelper.refreshDatabase();

            } catch (IOException e) {

                System.out.println(e);

            }

            //Open database
            try {

                myDataBase = myDbHelper.getWritableDatabase();

            } catch (Exception sqle) {

                System.out.println(sqle.toString());

            }

        }

        @Override
        protected Void doInBackground(Void... v) {

            try {

                myDbHelper.openDatabase();

                // Fetches every registration type for the brand and POS, not just 3, 4 and 5;
                // types outside that set are ignored in onPostExecute.
                Cursor cursor = myDataBase.rawQuery("SELECT ID_BRAND, ID_COMPETITION_REG_TYPE, QUANTITY FROM T_COMPETITION WHERE ID_BRAND = ? AND POS_CODE = ?", new String[] { String.valueOf(brandId), posCode });

                // Every row is appended, so two rows of one type both land in entries.
                while (cursor.moveToNext()) {

                    ScoreEntry entry = new ScoreEntry();
                    entry.setBrandId(cursor.getInt(0));
                    entry.setRegistrationTypeId(cursor.getInt(1));
                    entry.setQuantity(cursor.getFloat(2));

                    entries.add(entry);

                }

                cursor.close();

                // Cerrar conexion

                myDbHelper.close();

                myDataBase.close();

            } catch (Exception e) {

                // Rows read before a failure stay in entries, and onPostExecute still runs with
                // whatever was collected.
                System.out.println(e.getMessage());

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            super.onPostExecute(v);

            // Enabled even after a failed read. With entries empty, each non-empty field is then
            // inserted rather than updated.
            saveButton.setEnabled(true);

            EditText currentField;

            // If several rows share a type, the last one read sets the field. The continue in the
            // default case moves on to the next entry, not just out of the switch.
            for (ScoreEntry entry : entries) {

                switch (entry.getRegistrationTypeId()) {

                    case 3:

                        currentField = adviserQuantity;
                        break;

                    case 4:

                        currentField = activatorQuantity;
                        break;

                    case 5:

                        currentField = merchantQuantity;
                        break;

                    default:

                        continue;

                }

                // 1500.0 is shown as "1500", and 12.5 is shown with the decimal separator, as
                // "12,5" for countries 13 and 28. setText runs the field's
                // TextWatcher, so the value is regrouped like typed input: "1500" becomes "1.500"
                // for countries 13 and 28, and "1,500" otherwise.
                double quantity = entry.getQuantity();
                currentField.setText(quantity == Math.floor(quantity) ? String.valueOf((long) quantity) : String.valueOf(entry.getQuantity()).replace(".", decimalSeparator));

            }

        }

    }

    /**
     * A fresh list on each call keeps rows from an earlier resume from being counted twice. The
     * button is disabled before execute so that a save cannot start while the list is only partly
     * filled.
     */
    private void loadEntries() {

        entries = new ArrayList<>();
        saveButton.setEnabled(false);

        LoadEntriesTask loadEntriesTask = new LoadEntriesTask();
        loadEntriesTask.execute();

    }

    /**
     * Handles each of the three fields on its own: the text is parsed to a float in the country's
     * style and written with update or insert. The activity then closes.
     */
    private void saveQuantities() {

        // Fields that are empty or hold only separators are skipped and their stored row is left
        // untouched.
        if (!adviserQuantity.getText().toString().replace(groupSeparator, "").replace(decimalSeparator, "").equals("")) {

            // For countries 13 and 28, dots are grouping and are dropped, then the comma becomes
            // the point that Float.parseFloat expects: "1.500,25" becomes "1500.25" and parses as
            // 1500.25f.
            if (userCountryId == 13 || userCountryId == 28) {

                // A loaded row of type 3 means the stored row is overwritten; with no such row a
                // new one is inserted.
                if (!isEntryMissing(3)) {

                    updateCompetition(3, Float.parseFloat(adviserQuantity.getText().toString().replace(".", "").replace(",", ".")));

                } else {

                    insertCompetition(3, Float.parseFloat(adviserQuantity.getText().toString().replace(".", "").replace(",", ".")));

                }

            } else {

                // In the dot-decimal style, commas are grouping and are dropped while the dot is
                // kept: "1,500.25" becomes "1500.25".
                if (!isEntryMissing(3)) {

                    updateCompetition(3, Float.parseFloat(adviserQuantity.getText().toString().replace(",", "")));

                } else {

                    insertCompetition(3, Float.parseFloat(adviserQuantity.getText().toString().replace(",", "")));

                }

            }

        }

        // Same decision for type 4, taken from activatorQuantity, with the same country-specific
        // parsing.
        if (!activatorQuantity.getText().toString().replace(groupSeparator, "").replace(decimalSeparator, "").equals("")) {

            if (userCountryId == 13 || userCountryId == 28) {

                if (!isEntryMissing(4)) {

                    updateCompetition(4, Float.parseFloat(activatorQuantity.getText().toString().replace(".", "").replace(",", ".")));

                } else {

                    insertCompetition(4, Float.parseFloat(activatorQuantity.getText().toString().replace(".", "").replace(",", ".")));

                }

            } else {

                if (!isEntryMissing(4)) {

                    updateCompetition(4, Float.parseFloat(activatorQuantity.getText().toString().replace(",", "")));

                } else {

                    insertCompetition(4, Float.parseFloat(activatorQuantity.getText().toString().replace(",", "")));

                }

            }

        }

        // Same decision for type 5, taken from merchantQuantity.
        if (!merchantQuantity.getText().toString().replace(groupSeparator, "").replace(decimalSeparator, "").equals("")) {

            if (userCountryId == 13 || userCountryId == 28) {

                if (!isEntryMissing(5)) {

                    updateCompetition(5, Float.parseFloat(merchantQuantity.getText().toString().replace(".", "").replace(",", ".")));

                } else {

                    insertCompetition(5, Float.parseFloat(merchantQuantity.getText().toString().replace(".", "").replace(",", ".")));

                }

            } else {

                if (!isEntryMissing(5)) {

                    updateCompetition(5, Float.parseFloat(merchantQuantity.getText().toString().replace(",", "")));

                } else {

                    insertCompetition(5, Float.parseFloat(merchantQuantity.getText().toString().replace(",", "")));

                }

            }

        }

        // Called right after the tasks are started; the writes carry on in the background, and
        // nothing here waits for them.
        finish();

    }

    /**
     * Only the default behaviour: going back leaves without saving anything.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the saved language has
        // been applied.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_esfregister);
        // Must come before the title is set below, since the title shows brandName.
        loadIntentExtras();

        // The generic_bar custom view replaces the default title. Home-as-up shows the arrow that
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle = (TextView) findViewById( R.id.generic_bar_title);
        barTitle.setMaxLines(1);
        barTitle.setEllipsize(TextUtils.TruncateAt.END);
        barTitle.setText(brandName);

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        // Opens the notification list on top of this activity. On return, onResume reloads the
        // stored quantities.
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent notificationIntent = new Intent(ESFRegisterActivity.this, NotificationActivity.class);
                startActivity(notificationIntent);
                
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // The counter is 0 when it was never stored, which hides the badge.
        int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);

        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A zero count hides the badge completely; any other count is shown as its decimal number.
        if (notificationCounter == 0) {

            notificationCounterBadge.setVisibility(View.GONE);

        } else {

            notificationCounterBadge.setText(Integer.toString(notificationCounter));
            notificationCounterBadge.setVisibility(View.VISIBLE);

        }

        adviserQuantity = (EditText) findViewById(R.id.adviserQuantity);
        activatorQuantity = (EditText) findViewById(R.id.activatorQuantity);
        merchantQuantity = (EditText) findViewById(R.id.merchantQuantity);
        saveButton = (Button) findViewById(R.id.saveESFRegister);

        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read before the separators are chosen below, because that choice depends on it.
        userCountryId = userPreferences.getInt("userCountryId", 0);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Compares the raw text. A field that holds only a separator passes this check,
                // but saveQuantities then skips it and the activity still finishes.
                if (adviserQuantity.getText().toString().equals("") && activatorQuantity.getText().toString().equals("") && merchantQuantity.getText().toString().equals("")) {

                    // Not cancelable, so only the accept button closes it. Its null listener just
                    // dismisses the dialog, and the user stays on the form.
                    androidx.appcompat.app.AlertDialog.Builder alertFill = new androidx.appcompat.app.AlertDialog.Builder(ESFRegisterActivity.this);
                    alertFill.setMessage(R.string.msgFillOneField);
                    alertFill.setPositiveButton(R.string.accept, null);
                    alertFill.setCancelable(false);
                    Dialog dialogFill = alertFill.create();
                    dialogFill.show();

                } else {

                    saveQuantities();

                }

            }
        });

        // Countries 13 and 28 use a comma as decimal separator and a dot for grouping
        if (userCountryId == 13 || userCountryId == 28) {

            // Set before any field text changes: the first setText comes later, from
            // LoadEntriesTask, which onResume starts.
            decimalSeparator = ",";
            groupSeparator = ".";

        } else {

            decimalSeparator = ".";
            groupSeparator = ",";

        }

        // Keeps the adviser field in the country's number style while the user types.
        // onTextChanged fixes separators at the end of the text, and afterTextChanged regroups the
        // integer part. The other two fields have copies of this watcher, so any change to it must
        // be made three times.
        adviserQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The setText calls in this method run while the watcher is still attached, so
                // they enter this watcher again with the corrected text.
                String s = charSequence.toString();

                if (s.length() > 0) {

                    // Grouping is inserted by afterTextChanged, so a typed grouping character at
                    // the end is turned into the decimal separator. In the dot-decimal style,
                    // "12," becomes "12.".
                    if (s.substring(s.length() - 1).equals(groupSeparator)) {

                        s = s.substring(0, s.length() - 1) + decimalSeparator;
                        adviserQuantity.setText(s);
                        adviserQuantity.setSelection(adviserQuantity.getText().length());

                    }

                    // Drops a second decimal separator typed at the end: "1.5." becomes "1.5". The
                    // check reads s after the first step, so typing "," after "1.5" also ends as
                    // "1.5".
                    if (s.substring(s.length() - 1).equals(decimalSeparator) && s.indexOf(decimalSeparator) != s.lastIndexOf(decimalSeparator)) {

                        adviserQuantity.setText(s.substring(0, s.length() - 1));
                        adviserQuantity.setSelection(adviserQuantity.getText().length());

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Detached so that its own setText below does not enter this method again; it is
                // re-attached at the end.
                adviserQuantity.removeTextChangedListener(this);

                if (userCountryId == 13 || userCountryId == 28) {

                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            // A trailing separator sets isGroupSeparator and leaves the whole text
                            // as the integer part. Otherwise, everything from the first decimal
                            // separator on is split off into userInputDecimals.
                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        // Dots are grouping in this style and are stripped before parsing:
                        // "1.5000" gives "15000".
                        if (userInputWithoutDecimals.contains(".")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll("\\.", "");

                        }

                        // Throws for an empty field, a trailing or leading comma, or more digits
                        // than a long holds; the catch then leaves the text as it is. Otherwise,
                        // 15000 formats as "15.000" with German grouping.
                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        String formattedNumber = NumberFormat.getInstance(Locale.GERMANY).format(parsedInt);

                        // A trailing dot was stripped above, and a decimal comma takes its place,
                        // so "1500." shows as "1.500,". Typed decimals are appended unchanged, so
                        // "1500,25" becomes "1.500,25".
                        if (isGroupSeparator) {

                            formattedNumber += decimalSeparator;

                        } else if (!userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        adviserQuantity.setText(formattedNumber);
                        // setText moves the caret, so it is put back at the end, where the user is
                        // typing.
                        adviserQuantity.setSelection(adviserQuantity.getText().length());


                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                } else {

                    // Dot-decimal style: commas are grouping and the dot starts the decimals.
                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        // Commas are stripped before parsing, so "1,5000" gives "15000".
                        if (userInputWithoutDecimals.contains(",")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll(",", "");

                        }

                        // An empty field, a trailing dot or a leading dot make this throw, and the
                        // catch leaves the text as typed. That is how "1,500." stays on screen so
                        // the user can go on to type decimals.
                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        // US symbols with this pattern group every three digits with commas and
                        // print no fraction: 15000 becomes "15,000".
                        numberFormat.applyPattern("#,###,###,###");
                        String formattedNumber = numberFormat.format(parsedInt);

                        // Decimals are appended only when the text has no trailing separator:
                        // "1500.25" becomes "1,500.25".
                        if (!isGroupSeparator && !userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        adviserQuantity.setText(formattedNumber);
                        adviserQuantity.setSelection(adviserQuantity.getText().length());

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                }

                // Re-attached so that the next keystroke is formatted again.
                adviserQuantity.addTextChangedListener(this);

            }

        });

        // Copy of the adviser watcher applied to activatorQuantity; it keeps the same separator
        // fixes and regrouping.
        activatorQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String s = charSequence.toString();

                if (s.length() > 0) {

                    // Converts a grouping character typed at the end into the decimal separator,
                    // as in the adviser field.
                    if (s.substring(s.length() - 1).equals(groupSeparator)) {

                        s = s.substring(0, s.length() - 1) + decimalSeparator;
                        activatorQuantity.setText(s);
                        activatorQuantity.setSelection(activatorQuantity.getText().length());

                    }

                    // Drops a second decimal separator typed at the end of the activator text.
                    if (s.substring(s.length() - 1).equals(decimalSeparator) && s.indexOf(decimalSeparator) != s.lastIndexOf(decimalSeparator)) {

                        activatorQuantity.setText(s.substring(0, s.length() - 1));
                        activatorQuantity.setSelection(activatorQuantity.getText().length());

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Detached while this method rewrites the text, so its own setText cannot re-enter
                // it.
                activatorQuantity.removeTextChangedListener(this);

                if (userCountryId == 13 || userCountryId == 28) {

                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            // Splits the activator text into integer and decimal parts, or flags a
                            // trailing separator.
                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        if (userInputWithoutDecimals.contains(".")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll("\\.", "");

                        }

                        // Parse failures, such as an empty field or a trailing comma, leave the
                        // activator text untouched through the catch below.
                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        String formattedNumber = NumberFormat.getInstance(Locale.GERMANY).format(parsedInt);

                        if (isGroupSeparator) {

                            formattedNumber += decimalSeparator;

                        } else if (!userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        activatorQuantity.setText(formattedNumber);
                        activatorQuantity.setSelection(activatorQuantity.getText().length());


                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                } else {

                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        // In the dot-decimal style, commas are removed from the activator integer
                        // part before parsing.
                        if (userInputWithoutDecimals.contains(",")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll(",", "");

                        }

                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        numberFormat.applyPattern("#,###,###,###");
                        // Regroups the activator integer part in threes with commas before any
                        // typed decimals are added back.
                        String formattedNumber = numberFormat.format(parsedInt);

                        if (!isGroupSeparator && !userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        activatorQuantity.setText(formattedNumber);
                        activatorQuantity.setSelection(activatorQuantity.getText().length());

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                }

                // Restores the watcher after the activator text has been rewritten.
                activatorQuantity.addTextChangedListener(this);

            }

        });

        // Third copy of the formatting watcher, applied to merchantQuantity.
        merchantQuantity.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String s = charSequence.toString();

                if (s.length() > 0) {

                    // Turns a grouping character typed at the end of the merchant text into the
                    // decimal separator.
                    if (s.substring(s.length() - 1).equals(groupSeparator)) {

                        s = s.substring(0, s.length() - 1) + decimalSeparator;
                        merchantQuantity.setText(s);
                        merchantQuantity.setSelection(merchantQuantity.getText().length());

                    }

                    // Keeps at most one decimal separator at the end of the merchant text.
                    if (s.substring(s.length() - 1).equals(decimalSeparator) && s.indexOf(decimalSeparator) != s.lastIndexOf(decimalSeparator)) {

                        merchantQuantity.setText(s.substring(0, s.length() - 1));
                        merchantQuantity.setSelection(merchantQuantity.getText().length());

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Removed during the rewrite below and added back at the end of this method.
                merchantQuantity.removeTextChangedListener(this);

                if (userCountryId == 13 || userCountryId == 28) {

                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            // A trailing separator on the merchant text sets isGroupSeparator;
                            // otherwise the decimals are split off at the first decimal separator.
                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        if (userInputWithoutDecimals.contains(".")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll("\\.", "");

                        }

                        // German grouping puts dots between every three digits, so 1500000 becomes
                        // "1.500.000".
                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        String formattedNumber = NumberFormat.getInstance(Locale.GERMANY).format(parsedInt);

                        if (isGroupSeparator) {

                            formattedNumber += decimalSeparator;

                        } else if (!userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        merchantQuantity.setText(formattedNumber);
                        merchantQuantity.setSelection(merchantQuantity.getText().length());


                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                } else {

                    try {

                        String userInputComplete = editable.toString();

                        String userInputWithoutDecimals = userInputComplete;
                        String userInputDecimals = "";

                        boolean isGroupSeparator = false;

                        if (userInputComplete.length() > 0) {

                            if (userInputComplete.substring(userInputComplete.length() - 1).equals(groupSeparator) || userInputComplete.substring(userInputComplete.length() - 1).equals(decimalSeparator)) {

                                isGroupSeparator = true;

                            } else {

                                if (userInputComplete.contains(decimalSeparator)) {

                                    userInputDecimals = userInputComplete.substring(userInputComplete.indexOf(decimalSeparator));
                                    userInputWithoutDecimals = userInputComplete.substring(0, userInputComplete.indexOf(decimalSeparator));

                                }

                            }

                        }

                        if (userInputWithoutDecimals.contains(",")) {

                            userInputWithoutDecimals = userInputWithoutDecimals.replaceAll(",", "");

                        }

                        // Throws on empty or separator-ending merchant text, which leaves the
                        // field as typed.
                        long parsedInt = Long.parseLong(userInputWithoutDecimals);
                        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        numberFormat.applyPattern("#,###,###,###");
                        String formattedNumber = numberFormat.format(parsedInt);

                        if (!isGroupSeparator && !userInputDecimals.equals("")) {

                            formattedNumber += userInputDecimals;

                        }

                        merchantQuantity.setText(formattedNumber);
                        merchantQuantity.setSelection(merchantQuantity.getText().length());

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    }

                }

                // Re-attaches the watcher for the next edit of the merchant field.
                merchantQuantity.addTextChangedListener(this);

            }

        });

    }

    /**
     * The up arrow enabled in onCreate closes the form without saving. With no break, the switch
     * falls through, and super runs for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Reloads on every resume. Fields with a stored row get the stored value again, replacing any
     * unsaved text; fields with no stored row keep what was typed.
     */
    @Override
    protected void onResume() {

        super.onResume();
        loadEntries();

    }

}
