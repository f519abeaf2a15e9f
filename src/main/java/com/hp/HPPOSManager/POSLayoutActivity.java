/*
 * Lists the second-level layout categories that the current role may see for one POS, read from
 * the local SQLite database, and lets the user close the POS layout activity once layout rows
 * exist. onCreate reads intent extras and preferences, sets up the action bar, badge and grid,
 * queues country-specific deletions from T_CATEGORIES, and wires up the save button. onResume then
 * queues LoadCategoriesTask and ButtonStateTask each time the screen returns. AsyncTask.execute
 * runs tasks one at a time on a shared background thread, so the deletions queued in onCreate
 * finish before the category query reads the table. ButtonStateTask passes its result to the click
 * handler through the button's tag.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Grid of layout categories for the active POS. Each category tile
 * opens POSLayoutSubCategoriesActivity. The save button, enabled once the POS
 * has layout entries, marks the layout entries as "Completed" and records the
 * layout activity (idActivity=11) as completed.
 */
public class POSLayoutActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static reference that onCreate points at the badge view of the newest instance.
     */
    public static TextView notificationCounterBadge;

    /**
     * ButtonStateTask writes its tag, "Enabled" or "Disabled", and the click handler reads it to
     * choose which dialog to show.
     */
    Button saveButton;

    /**
     * LoadCategoriesTask replaces this list as a whole; the grid click handler indexes it by tile
     * position, so it must stay the list behind the current adapter.
     */
    List<MaterialCategory> categories;

    GridView categoriesGrid;

    int userRoleId;
    String appointmentId;
    String activityName;
    int appointmentIdValue;
    /**
     * Filters every T_POS_LAYOUT and T_ACTIVITIES_COMPLETED query and update on this screen.
     */
    String posCode;
    /**
     * Read in onCreate, before onResume starts LoadCategoriesTask, which uses it in the role-13
     * filter.
     */
    int countryId;

    /**
     * Returns true when the number of distinct child categories of id_category that have a layout
     * row for this POS with a status other than "Completed" equals the total number of its child
     * categories. For example, a parent with 4 children gives true when all 4 have such a row and
     * false when only 3 do; a parent with no children gives 0 == 0 and so true. It uses the
     * caller's open database and runs on the background thread.
     */
    private boolean isCategoryCompleted(int id_category, SQLiteDatabase db) {
        Cursor pendingCountCursor = db.rawQuery("SELECT COUNT(DISTINCT S.ID_CATEGORY) FROM T_POS_LAYOUT" +
                " AS S LEFT JOIN T_CATEGORIES AS C  ON S.ID_CATEGORY = C.ID_CATEGORY WHERE S.[STATUS] != ? AND C.PARENT = ?" +
                " AND POS_CODE = ?", new String[]{"Completed",String.valueOf(id_category), posCode});

        int pendingCategories = 0;

        // A COUNT query returns one row, so the loop assigns once; with no row the value stays 0.
        while (pendingCountCursor.moveToNext()){
            pendingCategories = pendingCountCursor.getInt(0);
        }
        pendingCountCursor.close();
        Cursor childCountCursor = db.rawQuery("SELECT COUNT(DISTINCT ID_CATEGORY) FROM T_CATEGORIES WHERE PARENT = ?", new String[]{String.valueOf(id_category)});

        int total_categories_on_section = 0;

        while (childCountCursor.moveToNext()){
            total_categories_on_section = childCountCursor.getInt(0);
        }
        childCountCursor.close();

        if(pendingCategories == total_categories_on_section){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Queues deletion of the local category row whose ID_CATEGORY is 33.
     */
    private void removeCategory33(){
        new DeleteCategory33Task().execute();
    }

    /**
     * Queues deletion of every local category whose PARENT is 1.
     */
    private void removeParentCategories(){
        new DeleteParentCategoriesTask().execute();
    }

    /**
     * Same pattern as the other database tasks here: onPreExecute creates a DatabaseHelper, calls
     * refreshDatabase and opens a writable database on the UI thread, then doInBackground opens
     * the helper and runs the SQL. Each failure is printed and the task carries on.
     */
    private class DeleteCategory33Task extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe);
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                dbHelper.openDatabase();

                // Only the local copy changes; the grid query in LoadCategoriesTask no longer sees
                // this row.
                database.execSQL("DELETE FROM T_CATEGORIES WHERE ID_CATEGORY = ?", new String[]{"33"});

                dbHelper.close();
                database.close();

            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("out");
        }

    }


    private class DeleteParentCategoriesTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe);
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                dbHelper.openDatabase();

                database.execSQL("DELETE FROM T_CATEGORIES WHERE PARENT = ?", new String[]{"1"});

                dbHelper.close();
                database.close();

            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("out");
        }

    }

    private void refreshSaveButtonState() {
        new ButtonStateTask().execute();
    }

    /**
     * Counts the T_POS_LAYOUT rows for this POS, whatever their status, and tints and tags the
     * save button from that count.
     */
    private class ButtonStateTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;
        int completedCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe);
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                dbHelper.openDatabase();

                String query = "SELECT COUNT(ID_CATEGORY) FROM T_POS_LAYOUT WHERE POS_CODE = ? ";

                Cursor queryResponse = database.rawQuery(query,
                        new String[]{posCode});

                while (queryResponse.moveToNext()) {
                    completedCount = queryResponse.getInt(0);
                }
                queryResponse.close();

            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                // Closing in finally releases the helper and database even when the query throws;
                // the null check covers a failed getWritableDatabase in onPreExecute.
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Example: 0 rows give a gray "Disabled" button, while 1 or more give a blue "Enabled"
            // one.
            if (completedCount == 0) {

                saveButton.getBackground().setTint(Color.GRAY);
                saveButton.setTag("Disabled");

            } else {

                saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                saveButton.setTag("Enabled");

            }
        }

    }

    private void loadCategories() {
        new LoadCategoriesTask().execute();
    }

    /**
     * Builds the tile list on the background thread and hands it to the grid on the UI thread.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        List<MaterialCategory> loadedCategories = new ArrayList<MaterialCategory>();

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                dbHelper.openDatabase();

                // Keeps level L2 categories with status 1 that are labelled in the current
                // language and granted to the user's role, sorted by [ORDER]. The inner join drops
                // categories with no role entry, and the LOV.LANGUAGE_ID filter drops rows that
                // have no label in that language.
                Cursor queryResponse = database.rawQuery("SELECT C.ID_CATEGORY, LOV.LABEL_TEXT, C.LEVEL, C.PARENT, C.[ORDER], C.STATUS FROM T_CATEGORIES as C LEFT JOIN " +
                                "T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID INNER JOIN T_ROLE_CATEGORIES as RC ON RC.ID_CATEGORY = C.ID_CATEGORY WHERE" +
                                " LEVEL = ? AND LOV.LANGUAGE_ID = ? AND C.STATUS = ? AND RC.ID_ROLE = ? ORDER BY [ORDER]",
                        new String[]{"L2", String.valueOf(getLanguageId()), "1", String.valueOf(userRoleId)});

                while (queryResponse.moveToNext()) {

                    MaterialCategory category = new MaterialCategory();

                    // Setters take columns in select order: ID_CATEGORY, label, LEVEL, PARENT into
                    // order, [ORDER] into count, STATUS.
                    category.setId(queryResponse.getInt(0));
                    category.setName(queryResponse.getString(1));
                    category.setLevel(queryResponse.getString(2));
                    category.setOrder(queryResponse.getInt(3));
                    category.setCount(queryResponse.getInt(4));
                    category.setStatus(queryResponse.getInt(5));

                    // Each tile's enabled flag comes from isCategoryCompleted, run against the
                    // same open database.
                    category.setEnabled(isCategoryCompleted(category.getId(), database));

                    loadedCategories.add(category);

                    // For role 13 in country 13 or 28, a category whose PARENT column is 1 is
                    // removed right after being added. For example, a role-13 user in country 28
                    // never sees those tiles, while a role-13 user in country 12 does.
                    if(userRoleId == 13 && (countryId == 13 || countryId == 28)) {
                        if (queryResponse.getInt(3) == 1) {
                            loadedCategories.remove(category);
                        }
                    }

                }
                queryResponse.close();

            } catch (Exception ex) {
                System.out.println(ex.toString());
            } finally {
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Replacing the field and setting a fresh adapter together keeps click positions in
            // line with what the grid shows.
            categories = loadedCategories;
            categoriesGrid.setAdapter(new ShareOfShellTypeAdapter(getBaseContext(), categories));


        }

    }

    private int getLanguageId() {

        // en language_id is 1, es language_id is 2, pt language_id is 3; any other language uses 2
        int languageId = 2;

        switch (getResources().getConfiguration().locale.getLanguage()) {

            case "en":
                languageId = 1;
                break;
            case "es":
                languageId = 2;
                break;
            case "pt":
                languageId = 3;
                break;
            default:
                languageId = 2;

        }

        return languageId;

    }

    /**
     * appointmentId comes from the idAppointmentActivity extra and is passed on to the subcategory
     * screen, while appointmentIdValue comes from idAppointment and is stored in the completion
     * record; userRoleId defaults to 0 when unset.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        activityName = i.getStringExtra("activityName");
        appointmentId = i.getStringExtra("idAppointmentActivity");
        userRoleId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences",
                Context.MODE_PRIVATE).getInt("userRoleId", 0);
        appointmentIdValue = i.getIntExtra("idAppointment",0);
        posCode = i.getStringExtra("posCode");
    }

    /**
     * Starts the save in the background; it still runs after the caller's finish, because finish
     * only schedules the close.
     */
    private void markActivityCompleted() {

        new SaveCompletionTask().execute();

        NetworkChecker nc = new NetworkChecker(getBaseContext());
        nc.isOnline();

    }

    private class SaveCompletionTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe);
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                // Marks every layout row of this POS as "Completed", then stamps the completion of
                // activity 11 with a day-month-year date and a 24-hour time.
                database.execSQL("UPDATE T_POS_LAYOUT SET [STATUS] = ? WHERE POS_CODE = ?", new String[]{"Completed", posCode});
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String date = dateFormat.format(Calendar.getInstance().getTime());
                SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
                String hour = hourFormat.format(Calendar.getInstance().getTime());
                // Updates the existing completion row for activity 11 and this POS when one
                // exists, otherwise inserts a new one. The insert names no columns, so its five
                // values fill the table's columns in their declared order.
                if (isActivityCompleted()) {
                    database.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?," +
                            " ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?", new String[]{date,hour,String.valueOf(appointmentIdValue),String.valueOf(11),posCode});
                } else {
                    database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", new String[]{ String.valueOf(11), String.valueOf(appointmentIdValue), date, hour, posCode});
                }
                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        /**
         * COUNT(COMPLETED_HOUR) counts only rows whose hour is not null, so a row with a null hour
         * is not treated as completed and an insert follows. A query error is printed and also
         * returns false.
         */
        private boolean isActivityCompleted() {
            boolean activityCompleted = false;
            int quantity = 0;
            try {
                Cursor checkActivityCompletion = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM" +
                                " T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?",
                        new String[]{posCode, String.valueOf(11)});
                while (checkActivityCompletion.moveToNext()) {
                    quantity = checkActivityCompletion.getInt(0);
                }
                checkActivityCompletion.close();
                activityCompleted = (quantity > 0);
            } catch (Exception e){
                e.printStackTrace();
            }
            return activityCompleted;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.activity_poslayout);

        // Extras must be loaded before the title and the grid click handler use activityName,
        // posCode and appointmentId.
        readIntentExtras();

        // Add Action Bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(activityName);

        // View Notifications
        ImageView genericNotification = (ImageView) findViewById(R.id.generic_notification_image_view);
        genericNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(POSLayoutActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // A stored count of 0 hides the badge; any other value is shown as its number.
        int counter = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("notificationCounter", 0);

        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0) {
            notificationCounterBadge.setVisibility(View.GONE);
        } else {
            notificationCounterBadge.setText(Integer.toString(counter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        Drawable drawableProgress = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        drawableProgress.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);

        categoriesGrid = (GridView) findViewById(R.id.listCategoriesSoS);

        categoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Passes the tapped category's name and id to the subcategory screen, together
                // with posCode and the string appointmentId.
                Intent intent = new Intent(POSLayoutActivity.this, POSLayoutSubCategoriesActivity.class);

                intent.putExtra("categoryName", categories.get(i).getName());
                intent.putExtra("idCategory", categories.get(i).getId());
                intent.putExtra("posCode", posCode);
                intent.putExtra("appointmentId", appointmentId);
                startActivity(intent);
            }
        });

        countryId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences",
                Context.MODE_PRIVATE).getInt("userCountryId", 0);

        // Prunes the local category table by country: 13 or 28 removes all children of category 1,
        // and any country except 12 and 27 removes category 33. For example, country 13 runs both
        // deletions, country 12 neither, and a missing country (0) only the second.
        if(countryId == 13 || countryId == 28) {
            removeParentCategories();
        }

        if(countryId != 12 && countryId != 27) {
            removeCategory33();
        }

        saveButton = (Button) findViewById(R.id.saveSOS);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder;
                // ButtonStateTask alone sets the tag; any value other than "Disabled" shows the
                // confirmation dialog.
                if (!saveButton.getTag().equals("Disabled")) {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(POSLayoutActivity.this);
                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.msgConfirmCloseActivity);
                    builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The screen closes first and the save is queued after it; the save
                            // task does not depend on the screen staying open.
                            finish();
                            markActivityCompleted();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                } else {
                    builder = new androidx.appcompat.app.AlertDialog.Builder(POSLayoutActivity.this);
                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.msgFillAllCategories);
                    builder.setPositiveButton(R.string.accept, null);
                }
                // Both dialogs must be closed with a button; back presses and outside taps are
                // ignored.
                builder.setCancelable(false);
                builder.create().show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen directly, without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in the subcategory screen; the two tasks
        // run one after the other, in the order queued.
        loadCategories();
        refreshSaveButtonState();
    }
}
