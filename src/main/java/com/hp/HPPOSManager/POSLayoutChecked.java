/*
 * Lets the user pick one layout type for a single sub-category at one POS and stores it as
 * ID_POS_LAYOUT_TYPE in T_POS_LAYOUT. onCreate reads the intent extras and shows or hides options
 * by parent category. loadCheckedItems then checks the stored option, first inserting a type-0
 * placeholder row when none exists. The radio listener keeps layoutType in step with the tapped
 * button, and saveLayout writes it back before finishing. Leaving by back or home goes through
 * deleteLayoutIfIncomplete, which deletes the rows again while the type counts as unset. Each
 * database step prints its exception and carries on.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class POSLayoutChecked extends AppCompatActivity {
    /**
     * Static, so it holds the badge of the most recently created instance of this activity; each
     * onCreate reassigns it.
     */
    public static TextView notificationBadge;
    RadioButton checkBox101;
    RadioButton checkBoxNA;
    RadioButton checkBox102;
    RadioButton checkBox103;
    RadioButton checkBox104;
    RadioButton checkBox105;
    RadioButton checkBox106;
    RadioButton checkBox105P;
    RadioButton checkBox105PR;
    RadioGroup radioGroup;
    /**
     * Layout type code kept as a string, where 0 means none chosen. loadCheckedItems sets it from
     * the stored row, and the radio listener sets it later. saveLayout and
     * deleteLayoutIfIncomplete read it.
     */
    String layoutType = "0";
    List<PosLayout> layoutItems;
    List<PosLayout> unsetItems;
    /**
     * Set to 1 once loadCheckedItems finds a stored type from 1 to 9, and to 0 when the stored
     * type is 0. deleteLayoutIfIncomplete uses it to decide whether to delete.
     */
    int hasSelection = 0;
    Button saveButton;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    String appointmentId;
    String posCode;
    /**
     * idCategory is the parent category and idSubCategory is the value matched against
     * ID_CATEGORY. Both come from intent extras, defaulting to 3 and 7 when absent.
     */
    int idCategory, idSubCategory;
    String subCategoryName;
    /**
     * These are field initializers, so the timestamp is taken once, when the activity object is
     * built, not when a row is inserted.
     */
    Date hoy = new Date();
    SimpleDateFormat formateador = new
            SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formateadorhora = new
            SimpleDateFormat("HH:mm:ss");
    String fecha = formateador.format(hoy);
    String hora = formateadorhora.format(hoy);
    /**
     * Joins the two parts as yyyy-MM-dd, a literal T, then HH:mm:ss, using the default time zone;
     * insertLayout stores this string in DATE.
     */
    String date = fecha + "T" + hora;

    /**
     * Saves the checked option for this sub-category and POS and closes the screen. With nothing
     * checked it only shows an alert and the screen stays open.
     */
    private void saveLayout() {
        // getCheckedRadioButtonId returns -1 when no button in the group is checked. That is the
        // state of a fresh placeholder row until the user taps an option.
        int selectedRadio = radioGroup.getCheckedRadioButtonId();
        if (selectedRadio == -1) {
            new AlertDialog.Builder(this)
                    .setMessage(this.getResources().getString(R.string.sales_empty_field))
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            // The helper is refreshed and the writable handle fetched twice before openDatabase.
            // Each failure is only printed, so the later steps run with whatever handle was
            // assigned last.
            dbHelper = new DatabaseHelper(this.getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            try {
                dbHelper.openDatabase();
                // Writes the value last set by the radio listener. It matches rows on ID_CATEGORY
                // and POS_CODE.
                database.execSQL("UPDATE T_POS_LAYOUT set ID_POS_LAYOUT_TYPE=? WHERE ID_CATEGORY=? AND POS_CODE=?", new Object[]{layoutType, String.valueOf(idSubCategory), posCode});
                dbHelper.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            // finish does not go through onBackPressed or the home item, so saving skips
            // deleteLayoutIfIncomplete.
            this.finish();
        }
    }

    /**
     * Reads this POS's rows for the sub-category into a new layoutItems list and checks the radio
     * button that matches the stored type.
     */
    private void loadCheckedItems() {
        layoutItems = new ArrayList<PosLayout>();
        dbHelper = new DatabaseHelper(this.getBaseContext());
        try {
            dbHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        try {
            dbHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        try {
            dbHelper.openDatabase();
            // ID_CATEGORY holds idSubCategory in this table; insertLayout puts the parent
            // idCategory into PARENT.
            Cursor cursor = database.rawQuery("SELECT ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, ID_CATEGORY, PARENT FROM T_POS_LAYOUT WHERE ID_CATEGORY= ? AND POS_CODE = ?",
                    new String[]{String.valueOf(idSubCategory), posCode});
            while (cursor.moveToNext()) {
                PosLayout item = new PosLayout();
                item.setIdAppointmentActivity(cursor.getInt(0));
                item.setIdPosType(cursor.getInt(1));
                item.setIdCategory(cursor.getInt(2));
                item.setParent(cursor.getInt(3));
                layoutItems.add(item);

            }
            cursor.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println(e.toString());

        }
        // When no row exists yet, insertLayout adds a placeholder of type 0 and the recursive call
        // reads it back. The screen therefore opens with no option checked, and saveLayout can
        // later update that row.
        if (layoutItems.size() >= 1) {
            for (int x = 0; x <= (layoutItems.size()) - 1; x++) {
                // The query already filters on the same ID_CATEGORY, so the rows read here pass
                // this test. If several rows exist, the last one decides layoutType and the
                // checked button.
                if (layoutItems.get(x).idCategory == idSubCategory) {
                    layoutType = String.valueOf(layoutItems.get(x).idPosType);
                    // Stored codes map to buttons as 1 to checkBox101, 2 to NA, 3 to 102, 4 to
                    // 103, 5 to 104, 6 to 105, 7 to 106, 8 to 105P and 9 to 105PR. The radio
                    // listener uses the same table, so both must change together. Example: a
                    // stored 4 sets layoutType to "4" and checks checkBox103.
                    if (layoutItems.get(x).idPosType == 1) {
                        hasSelection = 1;
                        checkBox101.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 2) {
                        hasSelection = 1;
                        checkBoxNA.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 3) {
                        hasSelection = 1;
                        checkBox102.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 4) {
                        hasSelection = 1;
                        checkBox103.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 5) {
                        hasSelection = 1;
                        checkBox104.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 6) {
                        hasSelection = 1;
                        checkBox105.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 7) {
                        hasSelection = 1;
                        checkBox106.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 8) {
                        hasSelection = 1;
                        checkBox105P.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 9) {
                        hasSelection = 1;
                        checkBox105PR.setChecked(true);
                    } else if (layoutItems.get(x).idPosType == 0) {
                        hasSelection = 0;
                        checkBox101.setChecked(false);
                        checkBox102.setChecked(false);
                        checkBox103.setChecked(false);
                        checkBox104.setChecked(false);
                        checkBox105.setChecked(false);
                        checkBox106.setChecked(false);
                        checkBox105P.setChecked(false);
                        checkBox105PR.setChecked(false);
                        checkBoxNA.setChecked(false);
                    }
                }
            }
        } else {
            insertLayout();
            this.loadCheckedItems();
        }
    }

    /**
     * Runs when the user leaves with back or home. While no type is saved yet, it removes this
     * sub-category's rows from T_POS_LAYOUT so no unanswered placeholder is left.
     */
    private void deleteLayoutIfIncomplete() {
        // execute runs onPreExecute on this thread before it returns, so unsetItems is a new list
        // at the check below. doInBackground fills that list on a worker thread.
        new POSLayoutChecked.LayoutLoadTask().execute();
        // A nonempty unsetItems sets layoutType to 1, which skips the delete. Otherwise layoutType
        // is forced to 0 whenever hasSelection is 0. Example: on a fresh placeholder the user taps
        // 102 and presses back without saving; hasSelection is still 0, so layoutType becomes 0
        // and the rows are deleted.
        if (unsetItems.size() != 0) {
            layoutType = "1";
        } else if (hasSelection == 0) {
            layoutType = "0";
        }
        // matches("0") is true only for the exact string 0, so every code from 1 to 9 skips the
        // delete.
        if (layoutType.matches("0")) {
            dbHelper = new DatabaseHelper(this.getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            try {
                dbHelper.openDatabase();
                // Deletes by ID_CATEGORY and POS_CODE, so only this POS's rows for this
                // sub-category are removed.
                database.execSQL("DELETE FROM T_POS_LAYOUT WHERE ID_CATEGORY = ? AND POS_CODE = ?", new Object[]{idSubCategory, posCode});
                dbHelper.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } else {
            System.out.println("Hello");
        }
    }

    /**
     * Adds the placeholder row with type 0 and status NotComplete. ID_CATEGORY is set to
     * idSubCategory, PARENT to idCategory, and DATE to the timestamp from construction.
     * loadCheckedItems calls this only when it finds no row for this sub-category and POS.
     */
    private void insertLayout() {
        dbHelper = new DatabaseHelper(this.getBaseContext());
        try {
            dbHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        try {
            dbHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        try {
            dbHelper.openDatabase();
            database.execSQL("INSERT INTO T_POS_LAYOUT (" + "ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, " +
                            "ID_CATEGORY, DATE, PARENT, STATUS, POS_CODE)" + "VALUES (?,?,?,?,?,?,?)",
                    new Object[]{appointmentId, "0", String.valueOf(idSubCategory), date,
                            String.valueOf(idCategory), "NotComplete", posCode});
            dbHelper.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Shows or hides options by parent category, then sets each label from string resources. It
     * needs the button fields assigned by onCreate.
     */
    private void configureOptions() {
        // Example: idCategory 6 is not in this set, so 106 and 103 are hidden. The next test then
        // hides 105 and 101 and shows 105P and 105PR. Either branch of that second test hides
        // checkBox105.
        if (idCategory == 3 || idCategory == 4 || idCategory == 7 || idCategory == 8) {
            checkBox104.setVisibility(View.GONE);
            checkBox106.setVisibility(View.VISIBLE);
        } else {
            checkBox106.setVisibility(View.GONE);
            checkBox103.setVisibility(View.GONE);
        }
        if (idCategory == 6) {
            checkBox105.setVisibility(View.GONE);
            checkBox105P.setVisibility(View.VISIBLE);
            checkBox105PR.setVisibility(View.VISIBLE);
            checkBox101.setVisibility(View.GONE);
        } else {
            checkBox105.setVisibility(View.GONE);
            checkBox105P.setVisibility(View.GONE);
            checkBox105PR.setVisibility(View.GONE);
            checkBox101.setVisibility(View.VISIBLE);
        }
        checkBox101.setText(this.getResources().getString(R.string.check1));
        checkBox102.setText(this.getResources().getString(R.string.check3));
        checkBox103.setText(this.getResources().getString(R.string.check4));
        checkBox104.setText(this.getResources().getString(R.string.checkNA));
        checkBox105.setText(this.getResources().getString(R.string.check_planogram));
        checkBox106.setText(this.getResources().getString(R.string.check6));
        checkBox105P.setText(this.getResources().getString(R.string.check7));
        checkBox105PR.setText(this.getResources().getString(R.string.check8));
        checkBoxNA.setText(this.getResources().getString(R.string.check2));

    }

    private void readIntentExtras() {
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        // Missing int extras fall back to 3 for idCategory and 7 for idSubCategory.
        idCategory = getIntent().getIntExtra("idCategory", 3);
        idSubCategory = getIntent().getIntExtra("idSubCategory", 7);
        appointmentId = getIntent().getStringExtra("appointmentId");
        posCode = getIntent().getStringExtra("posCode");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the delete check then runs in the same call.
        super.onBackPressed();
        deleteLayoutIfIncomplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        this.setContentView(R.layout.poslayout_checked);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Extras are read before the title is set and before configureOptions and
        // loadCheckedItems, which depend on subCategoryName, idCategory, idSubCategory and
        // posCode.
        this.readIntentExtras();
        TextView title = (TextView)findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(subCategoryName);
        ImageView buttonNotification = (ImageView) findViewById(R.id.generic_notification_image_view);
        buttonNotification.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent toNotification = new Intent(POSLayoutChecked.this, NotificationActivity.class);
                startActivity(toNotification);
            }
        });
        // The badge shows notificationCounter from the shared preferences file and is hidden when
        // that value is 0, which is also the default.
        SharedPreferences pref = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = pref.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        checkBox101 = this.findViewById(R.id.checkBoxSO101);
        checkBox102 = this.findViewById(R.id.checkBoxSO102);
        checkBox103 = this.findViewById(R.id.checkBoxSO103);
        checkBox104 = this.findViewById(R.id.checkBoxSO104);
        checkBox105 = this.findViewById(R.id.checkBoxSO105);
        checkBox105P = this.findViewById(R.id.checkBoxSO105P);
        checkBox105PR = this.findViewById(R.id.checkBoxSO105PR);
        checkBox106 = this.findViewById(R.id.checkBoxSO106);
        checkBoxNA = this.findViewById(R.id.checkBoxSONA);
        saveButton = this.findViewById(R.id.btnSavePOS);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLayout();
            }
        });
        radioGroup = this.findViewById(R.id.radioPOSGroup);
        // Both calls use the button fields found above, so they must follow the findViewById
        // calls.
        this.configureOptions();
        loadCheckedItems();
        // The listener is attached after loadCheckedItems, so buttons checked while loading do not
        // change layoutType. It keeps the stored type until the user taps an option.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its stored type code. This is the reverse of the table in
                // loadCheckedItems.
                switch (checkedId) {
                    case R.id.checkBoxSO101: {
                        layoutType = "1";
                        break;
                    }
                    case R.id.checkBoxSONA: {
                        layoutType = "2";
                        break;
                    }
                    case R.id.checkBoxSO102: {
                        layoutType = "3";
                        break;
                    }
                    case R.id.checkBoxSO103: {
                        layoutType = "4";
                        break;
                    }
                    case R.id.checkBoxSO104: {
                        layoutType = "5";
                        break;
                    }
                    case R.id.checkBoxSO105: {
                        layoutType = "6";
                        break;
                    }
                    case R.id.checkBoxSO106: {
                        layoutType = "7";
                        break;
                    }
                    case R.id.checkBoxSO105P: {
                        layoutType = "8";
                        break;
                    }
                    case R.id.checkBoxSO105PR: {
                        layoutType = "9";
                        break;
                    }
                }
            }
        });
    }


//Loads the layout rows of this sub-category that still have no layout type
private class LayoutLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * These shadow the activity's dbHelper and database, so the task opens and closes its own
     * handles.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Runs on the UI thread inside execute(). It replaces unsetItems with an empty list and
     * prepares the task's database handle.
     */
    protected void onPreExecute() {
        unsetItems = new ArrayList<PosLayout>();
        dbHelper = new DatabaseHelper(POSLayoutChecked.this.getBaseContext());
        try {
            dbHelper.refreshDatabase();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            dbHelper.openDatabase();
            Cursor cursor = database.rawQuery("SELECT ID_APPOINTMENT_ACTIVITY, ID_POS_LAYOUT_TYPE, ID_CATEGORY, PARENT " +
                            "FROM T_POS_LAYOUT " +
                            "WHERE ID_CATEGORY= ? and ID_POS_LAYOUT_TYPE ==0 " +
                            "AND POS_CODE = ?",
                    new String[]{String.valueOf(idSubCategory), posCode});
            while (cursor.moveToNext()) {
                PosLayout item = new PosLayout();
                item.setIdAppointmentActivity(cursor.getInt(0));
                item.setIdPosType(cursor.getInt(1));
                item.setIdCategory(cursor.getInt(2));
                item.setParent(cursor.getInt(3));
                unsetItems.add(item);

            }
            cursor.close();
            dbHelper.close();

        } catch (Exception e) {
            System.out.println(e.toString());

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
    }
}

/**
 * The home arrow finishes the activity and then runs the same delete check as the back button.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        finish();
        deleteLayoutIfIncomplete();
    }
    return super.onOptionsItemSelected(item);
}
}
