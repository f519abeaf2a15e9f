/*
 * Lists the level L2 categories a user role may work on at one point of sale, opens a category's
 * subcategories when tapped, and lets the user close the work by marking that point of sale's
 * pending T_SOS rows Completed. Each database job is an AsyncTask started with execute(), so their
 * background steps run one after another on the shared serial executor. The country-specific
 * deletes queued in onCreate therefore run before the load and button check queued in onResume,
 * and SaveActivityTask runs before FinishTask. The save button's tag, set by UpdateButtonTask,
 * decides whether tapping it offers to save or asks the user to fill a category first.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShareOfShellActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Toolbar title, taken from the activityName extra.
     */
    String activityName;
    /**
     * Shown by saveAndFinish and dismissed only by FinishTask.
     */
    ProgressDialog progressDialog;
    GridView gridView;

    /**
     * Replaced by an empty list on every loadCategories, just before the new LoadCategoriesTask
     * captures and fills it.
     */
    List<MaterialCategory> categories;
    /**
     * The list behind the current grid adapter; tap positions index into it, and it stays null
     * until the first load finishes.
     */
    List<MaterialCategory> gridCategories;
    /**
     * Written by SaveActivityTask's background step on any exception, then read and reset by
     * FinishTask.
     */
    boolean saveFailed;

    /**
     * Defaults to 0 when the extra is missing; written into T_SOS.ID_APPOINTMENT_ACTIVITY on save.
     */
    int appointmentActivityId;
    /**
     * Stored as ID_APPOINTMENT in T_ACTIVITIES_COMPLETED on save.
     */
    int appointmentId;
    /**
     * Every T_SOS query and update in this class is limited to this code, and it is passed on to
     * SubCategoriesActivity.
     */
    String posCode;

    /**
     * Static, so it outlives the activity; onDestroy clears it only when it still refers to this
     * instance's view.
     */
    public static TextView notificationBadge;
    /**
     * Read from the user preferences with default 0; picks the categories granted through
     * T_ROLE_CATEGORIES, and role 13 triggers an extra filter in LoadCategoriesTask.
     */
    int userRoleId;
    /**
     * Read in onCreate; chooses which deletes run and feeds the filter in LoadCategoriesTask.
     */
    int countryId;
    /**
     * Its tag, "Enabled" or "Disabled", carries the state the click handler checks.
     */
    Button saveButton;

    /**
     * Returns true when the number of distinct child categories of categoryId that have at least
     * one non-Completed T_SOS row at this POS equals the total number of children. For example, 3
     * children of which 2 have pending rows give 2 != 3 and false; 3 of 3 give true; a category
     * with no children gives 0 == 0 and true. The caller owns the open database; only the two
     * cursors are closed here.
     */
    private boolean isCategoryComplete(int categoryId, SQLiteDatabase database) {

        // The WHERE test on C.PARENT drops rows with no matching category, so the LEFT JOIN acts
        // like an inner join here.
        Cursor c = database.rawQuery("SELECT COUNT(DISTINCT ID_SUBCATEGORY) FROM T_SOS AS S LEFT JOIN T_CATEGORIES AS C  ON S.ID_SUBCATEGORY = C.ID_CATEGORY WHERE S.[STATUS] != ? AND C.PARENT = ? AND POS_CODE = ?",
                new String[]{"Completed", String.valueOf(categoryId), posCode});
        int brandedCount = 0;
        if (c.moveToNext()) {
            brandedCount = c.getInt(0);
        }
        c.close();

        int totalCategories = 0;
        c = database.rawQuery("SELECT COUNT(DISTINCT ID_CATEGORY) FROM T_CATEGORIES WHERE PARENT = ?", new String[]{String.valueOf(categoryId)});
        if (c.moveToNext()) {
            totalCategories = c.getInt(0);
        }
        c.close();
        return brandedCount == totalCategories;
    }

    /**
     * Queues deletion of category 33 from the local T_CATEGORIES; onCreate calls it for every
     * country except 12 and 27.
     */
    private void removeCategory33(){
        RemoveCategory33Task task = new RemoveCategory33Task();
        task.execute();
    }

    /**
     * Runs from onResume, so the button's state is recomputed each time the screen comes back to
     * the front.
     */
    private void updateSaveButton() {
        UpdateButtonTask task = new UpdateButtonTask();
        task.execute();
    }

    /**
     * Must follow saveActivityCompleted, so FinishTask's background step queues behind the save.
     */
    private void saveAndFinish() {
        progressDialog.show();
        FinishTask task = new FinishTask();
        task.execute();

    }

    /**
     * The list must be replaced before the task is constructed, because the task's field
     * initializer captures categories at construction; in the other order the task would append to
     * the previous load's list.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        LoadCategoriesTask task = new LoadCategoriesTask();
        task.execute();
    }

    /**
     * Missing int extras fall back to 0; the role id comes from the user preferences rather than
     * the intent.
     */
    private void readIntentExtras() {
        activityName = this.getIntent().getStringExtra("activityName");
        appointmentActivityId = this.getIntent().getIntExtra("idAppointmentActivity", 0);
        appointmentId = this.getIntent().getIntExtra("idAppointment", 0);
        userRoleId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId", 0);

        posCode = this.getIntent().getStringExtra("posCode");
    }

    /**
     * Maps the current locale's language to the LANGUAGE_ID used in T_LOV_BY_LANGUAGE: en gives 1,
     * pt gives 3, and es or any other language, such as fr, gives 2.
     */
    private int getLanguageIndex() {
        String langCode = this.getResources().getConfiguration().locale.getLanguage();
        int lang;
        switch (langCode) {
            case "en":
                lang=1;
                break;
            case "pt":
                lang=3;
                break;
            case "es":
            default:
                lang=2;
                break;
        }
        return lang;
    }

    /**
     * Queues the database update only; closing the screen is left to saveAndFinish, which the
     * confirm dialog calls right after.
     */
    private void saveActivityCompleted() {

        SaveActivityTask saveActivity = new SaveActivityTask();
        saveActivity.execute();
    }
    /**
     * Queues deletion of every T_CATEGORIES row whose parent is category 1; onCreate runs it for
     * countries 13 and 28.
     */
    private void removeRootCategories(){
        RemoveRootCategoriesTask task = new RemoveRootCategoriesTask();
        task.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.activity_share_of_shell);

        readIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitleTextView = (TextView) findViewById(R.id.generic_bar_title);
        toolbarTitleTextView.setText(activityName);

        ImageView notificationImg = findViewById(R.id.generic_notification_image_view);
        notificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareOfShellActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        // we load shared preferences for the user and check the length of notification queue
        SharedPreferences userPref = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = userPref.getInt("notificationCounter", 0);

        notificationBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);

        // A zero count hides the badge instead of showing 0.
        if(notificationCounter == 0){
            notificationBadge.setVisibility(View.GONE);
        }else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot dismiss it while the save runs.
        progressDialog.setCancelable(false);

        ProgressBar indeterminateProgressBar = new ProgressBar(getBaseContext());
        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // progress bars sharing the same drawable.
        Drawable drawable= indeterminateProgressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        gridView = (GridView) findViewById(R.id.listCategoriesSoS);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ShareOfShellActivity.this, SubCategoriesActivity.class);
                // position indexes gridCategories, the same list the current adapter was built
                // from.
                i.putExtra("categoryName", gridCategories.get(position).getName());
                i.putExtra("posCode", posCode);
                i.putExtra("idCategory", gridCategories.get(position).getId());
                ShareOfShellActivity.this.startActivity(i);
            }
        });
        countryId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId", 0);
        // Because this delete is queued here, its background step runs before the
        // LoadCategoriesTask queued later in onResume.
        if (countryId == 13 || countryId == 28){
            removeRootCategories();
        }

        if (countryId != 12 && countryId != 27){
            removeCategory33();
        }

        saveButton = (Button) findViewById(R.id.saveSOS);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder;
                // UpdateButtonTask sets Disabled when no subcategory at this POS has non-Completed
                // rows, so there is nothing to complete.
                if (!saveButton.getTag().equals("Disabled")) {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(ShareOfShellActivity.this);
                    builder.setMessage(R.string.msgConfirmCloseActivity);
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // SaveActivityTask must be queued before FinishTask so the finish
                            // check sees the save's result in saveFailed.
                            saveActivityCompleted();
                            saveAndFinish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setCancelable(false);

                } else {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(ShareOfShellActivity.this);
                    builder.setMessage(R.string.msgFillOneCategory);
                    builder.setPositiveButton(R.string.accept, null);
                    builder.setCancelable(false);
                }
                builder.create().show();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case  android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCategories();
        updateSaveButton();
    }

    @Override
    protected void onDestroy() {
        // Another instance of this activity may already have replaced the static field; the check
        // keeps its badge intact.
        if (notificationBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationBadge = null;
        }
        super.onDestroy();
    }
    /**
     * As in the other tasks here, onPreExecute runs on the main thread when execute() is called
     * and prepares the helper and a writable database; doInBackground uses them and closes both.
     * Errors are only printed, so a failed delete leaves the categories in place.
     */
    private class RemoveRootCategoriesTask extends AsyncTask<Void, Void, Void>{
        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dbHelper.openDatabase();
                database.execSQL("DELETE FROM T_CATEGORIES WHERE PARENT = ?", new String[]{"1"});

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            System.out.println("out");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(ShareOfShellActivity.this.getBaseContext());
            try {
                this.dbHelper.refreshDatabase();
            } catch (IOException exc) {
                System.out.println(exc);
            }
            try {
                this.database = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Same steps as RemoveRootCategoriesTask, but removes only the category whose id is 33.
     */
    private class RemoveCategory33Task extends AsyncTask<Void, Void, Void>{
        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dbHelper.openDatabase();
                database.execSQL("DELETE FROM T_CATEGORIES WHERE ID_CATEGORY = ?", new String[]{"33"});

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            System.out.println("out");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(ShareOfShellActivity.this.getBaseContext());
            try {
                this.dbHelper.refreshDatabase();
            } catch (IOException exc) {
                System.out.println(exc);
            }
            try {
                this.database = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
    /**
     * Counts, across all categories, the subcategories that still have non-Completed rows at this
     * POS and sets the save button's colour and tag from that count.
     */
    private class UpdateButtonTask extends AsyncTask<Void, Void, Void> {


        DatabaseHelper dbHelper;
        SQLiteDatabase database;
        /**
         * The number of distinct subcategories with rows not yet
         * Completed. The query is limited to this POS code. It stays 0 if the
         * query fails, which leaves the button disabled.
         */
        int pendingCount;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                this.dbHelper.openDatabase();
                Cursor cursor = database.rawQuery("SELECT COUNT(DISTINCT ID_SUBCATEGORY) FROM T_SOS WHERE [STATUS] != ? AND POS_CODE = ?",
                        new String[]{"Completed", posCode});

                if (cursor.moveToNext()) {
                    pendingCount = cursor.getInt(0);
                }
                cursor.close();

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Zero pending subcategories leaves nothing to save, so the button turns grey and
            // Disabled; any positive count, such as 1, makes it blue and Enabled.
            if (pendingCount == 0) {

                saveButton.getBackground().setTint(Color.GRAY);
                saveButton.setTag("Disabled");
            } else {

                saveButton.getBackground().setTint(androidx.core.content.ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                saveButton.setTag("Enabled");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(ShareOfShellActivity.this.getBaseContext());
            try {
                this.dbHelper.refreshDatabase();
            } catch (IOException exc) {
                System.out.println(exc);
            }
            try {
                this.database = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
    /**
     * Does no work in the background. Because it is queued after SaveActivityTask on the same
     * serial executor, its onPostExecute closes the screen only once the save has run, and only
     * if it succeeded.
     */
    private class FinishTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed on both paths; resetting saveFailed lets a later retry start
            // from a clean flag while the screen stays open.
            progressDialog.dismiss();
            if (saveFailed) {
                saveFailed = false;
                return;
            }
            ShareOfShellActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Marks this POS's pending T_SOS rows Completed and records activity 4 as completed for this
     * appointment in T_ACTIVITIES_COMPLETED. Any exception sets saveFailed, which FinishTask reads
     * afterwards.
     */
    private class SaveActivityTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDateBD = dateTimeFormat.format(Calendar.getInstance().getTime());

                dbHelper.openDatabase();
                // Marks every pending T_SOS row of this POS Completed. It stamps the
                // appointment activity and an end time formatted as yyyy-MM-dd HH:mm:ss, with the
                // space replaced by T.
                database.execSQL("UPDATE T_SOS SET ID_APPOINTMENT_ACTIVITY = ?, DATE_END = ?, [STATUS] = ? " +
                        " WHERE [STATUS] != ? AND POS_CODE = ?", new String[]{String.valueOf(appointmentActivityId), formattedDateBD.replace(" ", "T"), "Completed", "Completed", posCode});

                // T_ACTIVITIES_COMPLETED keeps date and time in two columns, as dd-MM-yyyy and
                // HH:mm:ss, unlike the combined stamp written to T_SOS.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = sdf.format(Calendar.getInstance().getTime());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                String formattedTime = timeFormat.format(Calendar.getInstance().getTime());

                // Updates the existing record for activity 4 at this POS when there is one,
                // otherwise inserts a new row.
                if (hasCompletedActivity()) {
                    database.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?",
                            new String[]{formattedDate, formattedTime, String.valueOf(appointmentId), String.valueOf(4), posCode});
                } else {
                    // The insert follows the table's column order: activity id 4, appointment id,
                    // date, time, POS code.
                    database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)",
                            new String[]{String.valueOf(4), String.valueOf(appointmentId), formattedDate, formattedTime, posCode});
                }

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
                saveFailed = true;
            }

            return null;
        }

        /**
         * COUNT(COMPLETED_HOUR) counts only rows whose hour is not null, so a row with a null hour
         * gives false and leads to an insert. A query error also returns false.
         */
        private boolean hasCompletedActivity() {
            try {
                Cursor cursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?",
                        new String[]{posCode, String.valueOf(4)});

                int completedRows = 0;
                while (cursor.moveToNext()) {
                    completedRows = cursor.getInt(0);
                }
                cursor.close();

                if (completedRows > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(ShareOfShellActivity.this.getBaseContext());
            try {
                this.dbHelper.refreshDatabase();
            } catch (IOException exc) {
                System.out.println(exc);
            }
            try {
                this.database = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Loads the L2 categories granted to the user's role that have status 1 and a label in the
     * current language, sorted by ORDER, and marks each enabled through isCategoryComplete.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured at construction, after loadCategories has replaced categories with an empty
         * list.
         */
        List<MaterialCategory> loaded = categories;

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                Cursor cursor = database.rawQuery( "SELECT C.ID_CATEGORY, LOV.LABEL_TEXT, C.LEVEL, C.PARENT, C.[ORDER], C.STATUS " +
                                                        "FROM" +
                                                        " T_CATEGORIES as C" +
                                                        " LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID INNER JOIN T_ROLE_CATEGORIES as RC ON RC.ID_CATEGORY = C.ID_CATEGORY " +
                        "WHERE LEVEL = ? AND LOV.LANGUAGE_ID = ? AND C.STATUS = ? AND RC.ID_ROLE = ? " +
                        "ORDER BY [ORDER]", new String[]{"L2", String.valueOf(getLanguageIndex()), String.valueOf(1), String.valueOf(userRoleId)});

                while (cursor.moveToNext()) {
                    MaterialCategory materialCategory = new MaterialCategory();
                    materialCategory.setId(cursor.getInt(0));
                    materialCategory.setName(cursor.getString(1));
                    materialCategory.setLevel(cursor.getString(2));
                    materialCategory.setOrder(cursor.getInt(3));
                    materialCategory.setCount(cursor.getInt(4));
                    materialCategory.setStatus(cursor.getInt(5));

                    // Runs two more queries per row on the same open database while the outer
                    // cursor is still open.
                    materialCategory.setEnabled(isCategoryComplete(materialCategory.getId(), database));
                    loaded.add(materialCategory);

                    // Role 13 in countries 13 and 28 does not see categories whose PARENT column
                    // is 1; such a row is added and then removed at once.
                    if (userRoleId == 13 && ( (countryId == 13) || (countryId == 28) ) && cursor.getInt(3) == 1){
                        loaded.remove(materialCategory);
                    }
                }
                cursor.close();

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                // Rows read before an error stay in loaded and are still shown.
                System.out.println(e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // gridCategories and the adapter share one list, so tap positions match what is drawn.
            gridCategories = loaded;
            ShareOfShellTypeAdapter adapter = new ShareOfShellTypeAdapter(ShareOfShellActivity.this.getBaseContext(), loaded);
            gridView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(ShareOfShellActivity.this.getBaseContext());
            try {
                this.dbHelper.refreshDatabase();
            } catch (IOException exc) {
                System.out.println(exc.toString());
            }
            try {
                this.database = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
