/*
 * Shows the brands for one point of sale, marks each brand that has rows in T_PRODUCT_COVERAGE for
 * it, and completes the activity once at least one brand is covered. Every list refresh runs as an
 * AsyncTask. onPreExecute builds a DatabaseHelper and opens a writable database on the UI thread,
 * doInBackground queries brands and calls hasBrandCoverage for each one, and onPostExecute swaps
 * in the new list and adapter. hasBrandCoverage also raises the shared hasCoverage flag, which
 * onResume clears and the save button reads. Confirming the save runs CompleteActivityTask, which
 * stamps pending coverage rows and writes the completion record before finishing.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductCoverageActivity extends AppCompatActivity {
    String activityName;
    int userRoleId;
    /**
     * True once any brand loaded since the last onResume had coverage at this POS. Only
     * hasBrandCoverage sets it and only onResume clears it, so the save dialog reflects the latest
     * loads.
     */
    boolean hasCoverage;
    String posCode;
    int appointmentActivityId;
    int appointmentId;
    SearchView searchView;
    /**
     * Shared by BrandLoadTask and BrandSearchTask; each task assigns it in doInBackground and
     * closes it after iterating.
     */
    Cursor searchCursor;
    CompetitionBrandAdapter brandAdapter;
    /**
     * Replaced, not modified, in each task's onPostExecute together with the adapter, so item
     * positions in the list view index straight into it.
     */
    List<CompetitionBrand> brands;
    ListView brandsList;
    ProgressDialog loadingDialog;
    Button saveButton;
    /**
     * Read from preferences in onCreate, before onResume triggers the first load; the values 13
     * and 28 switch both brand queries from the role table to the subregion table.
     */
    int countryId;

    /**
     * Static, so it holds the badge view of the most recently created instance of this activity.
     */
    public static TextView notificationBadge;

    //Check if brand has at least 1 visit
    private boolean hasBrandCoverage(int idBrand, SQLiteDatabase localDatabase)
    {
        // Sums ID_BRAND over this brand's coverage rows at the current POS; the brand counts as
        // covered when the sum is above zero. With brand id 5 and two rows, the sum is 10, so the
        // result is true.
        String brandCountQuery = "SELECT  SUM(ID_BRAND)" +
                " FROM T_PRODUCT_COVERAGE WHERE ID_BRAND" +
                " = ?" +
                " AND POS_CODE = ?";

        Cursor brandCountCursor = localDatabase.rawQuery(brandCountQuery, new String[] {String.valueOf(idBrand), posCode});

        boolean hasVisit = false;
        // Besides returning the per-brand result, a positive sum sets the activity-wide
        // hasCoverage flag, so a single covered brand enables completion.
        if (brandCountCursor.moveToNext() && brandCountCursor.getInt(0) > 0){
            hasCoverage = true;
            hasVisit = true;
        }

        brandCountCursor.close();
        return hasVisit;
    }

    /**
     * Every call starts a new task, and each finished task replaces the adapter; when loads
     * overlap, the one that finishes last decides what is shown.
     */
    private void loadBrands(){
        BrandLoadTask loadTask = new BrandLoadTask();
        loadTask.execute();
    }

    private void readIntentExtras(){
        activityName = getIntent().getStringExtra("activityName");
        // Both ids fall back to 1 when the extra is absent, and the role falls back to 0. posCode
        // has no default and stays null without the extra.
        appointmentActivityId = getIntent().getIntExtra("idAppointmentActivity", 1);
        appointmentId = getIntent().getIntExtra("idAppointment", 1);
        userRoleId =  getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userRoleId", 0);
        posCode = getIntent().getStringExtra("posCode");
    }

    private void completeActivity(){
        CompleteActivityTask completeTask = new CompleteActivityTask();
        completeTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.activity_product_coverage);

        //Set the activity name
        readIntentExtras();

        //Customized action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Put title in generic action bar
        TextView actionBarTitle = (TextView) this.findViewById(R.id.generic_bar_title);
        actionBarTitle.setMaxLines(1);
        actionBarTitle.setEllipsize(TextUtils.TruncateAt.END);
        actionBarTitle.setText(activityName);

        //adjust notification button
        ImageView notificationImageButton = (ImageView) this.findViewById(R.id.generic_notification_image_view);

        //Button listener to switch to notification view
        notificationImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(ProductCoverageActivity.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        //Get the count of unread notifications
        SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCount = userPreferences.getInt("notificationCounter",0);

        //Display number of unread notifications
        notificationBadge = (TextView) this.findViewById(R.id.generic_notification_counter_badge);

        //Set the counter
        if(notificationCount == 0){
            notificationBadge.setVisibility(View.GONE);
        }
        else{
            notificationBadge.setText(Integer.toString(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        searchView = (SearchView) findViewById(R.id.searchProductCoverage);

        // Must be set before onResume runs loadBrands, since both brand tasks branch on it.
        countryId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userCountryId", 0);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //Check the length of input
                if(newText.length() == 0){
                    loadBrands();
                }
                else{
                    BrandSearchTask searchTask = new BrandSearchTask();
                    searchTask.setQuery(newText);
                    searchTask.execute();
                }
                // Returning false leaves the event to SearchView's default handling.
                return false;
            }
        });

        //Set close button listener
        final SearchView.OnCloseListener searchCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        };

        //Set search close listener
        searchView.setOnCloseListener(searchCloseListener);

        //Open and close query box when clicked
        final  View.OnClickListener searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search view into its editable state when it is tapped while
                // iconified.
                searchView.setIconified(false);
            }
        };

        //Calls listener when clicked
        searchView.setOnClickListener(searchClickListener);
        brandsList = (ListView) findViewById(R.id.brandsProductsCoverage);

        //Set brand click action
        brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent brandViewIntent = new Intent(ProductCoverageActivity.this, ProductCoverageRegisterActivity.class);
                // Position i matches brands because the adapter was built from that same list in
                // onPostExecute.
                brandViewIntent.putExtra("idBrand", brands.get(i).getId());
                brandViewIntent.putExtra("brandName", brands.get(i).getName());
                brandViewIntent.putExtra("posCode", posCode);
                brandViewIntent.putExtra("idUserRole", userRoleId);
                startActivity(brandViewIntent);
            }
        });

        //Set listener to the button
        saveButton = (Button) findViewById(R.id.saveProductCoverage);

        saveButton.setOnClickListener(new View.OnClickListener() {
            //Overrides the onclick to open the alert
            @Override
            public void onClick(View view) {
                //Adapt the dialog if the completion is allowed
                AlertDialog.Builder alertBuilder;

                // hasCoverage reflects the loads since the last onResume. Without it, the dialog
                // only informs, and its accept button closes the dialog with no action.
                if(hasCoverage){
                    alertBuilder = new  AlertDialog.Builder(ProductCoverageActivity.this);
                    alertBuilder.setMessage(R.string.msgConfirmCloseActivity);
                    alertBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only after the user accepts; the task finishes this activity
                            // when it is done.
                            completeActivity();
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.cancel, null);
                }
                else
                {
                    alertBuilder = new AlertDialog.Builder(ProductCoverageActivity.this);
                    alertBuilder.setMessage(R.string.msgFillOneBrand);
                    alertBuilder.setPositiveButton(R.string.accept, null);
                }

                //Create dialog
                alertBuilder.setCancelable(false);
                alertBuilder.create().show();
            }
        });

        //Get the component to show loading dialog
        loadingDialog = new ProgressDialog(this);

        //Set title to loading progress dialog
        loadingDialog.setMessage(getResources().getString(R.string.dialogLoading));

        //Spinner style, not cancellable
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);

        //Change the color of the progress bar
        ProgressBar loadingBar = new ProgressBar(getBaseContext());
        Drawable progressDrawable = loadingBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        loadingDialog.setIndeterminateDrawable(progressDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes the activity, just like back.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Reset boolean
        hasCoverage = false;

        //Load on resume
        loadBrands();
    }

    //Complete processes to close the activity
    private class CompleteActivityTask extends AsyncTask<Void,Void,Void>{
        // Database components
        DatabaseHelper helper;
        /**
         * Opened in onPreExecute on the UI thread and used and closed in doInBackground. If
         * opening fails it stays null, the background work throws and is caught, and the activity
         * still finishes.
         */
        SQLiteDatabase database;

        /**
         * Counts T_ACTIVITIES_COMPLETED rows for this POS with activity id 10. COUNT returns a
         * single row, so the loop reads one value; any failure is caught and the result is false.
         * It must run while the database is still open.
         */
        private boolean isActivityCompleted() {

            boolean isCompleted = false;

            try {
                //Verify if the activity was completed
                int activityCount = 0;
                String activityQuery = "SELECT COUNT(COMPLETED_HOUR)" +
                        " FROM T_ACTIVITIES_COMPLETED" +
                        " WHERE POS_CODE = ?" +
                        " AND ID_ACTIVITY = ?";

                //Query values
                Cursor activityCursor = database.rawQuery(activityQuery, new String[]{posCode, String.valueOf(10)});

                while (activityCursor.moveToNext()){
                    activityCount = activityCursor.getInt(0);
                }
                activityCursor.close();

                if (activityCount > 0) {
                    isCompleted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isCompleted;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The space is later replaced with "T", so DATE is stored as date and time joined
                // by a T.
                String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

                helper.openDatabase();

                //Assign the appointment id to all products visited
                String updateCoverageQuery = "UPDATE T_PRODUCT_COVERAGE SET ID_APPOINTMENT_ACTIVITY = ?, DATE = ?" +
                        " WHERE ID_APPOINTMENT_ACTIVITY IS NULL AND POS_CODE = ?";

                // Every coverage row of this POS not yet tied to an appointment activity gets this id
                // and timestamp. Rows stamped earlier keep their values.
                database.execSQL(updateCoverageQuery, new String[]{String.valueOf(appointmentActivityId),currentDateTime.replace(" ", "T"), posCode});

                // Date and hour are formatted from separate Calendar reads, day-month-year for the
                // date and 24-hour time for the hour.
                String completedDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                String completedHour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());

                //Update coverage
                if (isActivityCompleted()) {
                    String updateCompletionQuery = "UPDATE T_ACTIVITIES_COMPLETED" +
                            " SET COMPLETED_DATE = ?," +
                            " COMPLETED_HOUR = ?," +
                            " ID_APPOINTMENT = ?" +
                            " WHERE ID_ACTIVITY = ?" +
                            " AND  POS_CODE = ?";
                    database.execSQL(updateCompletionQuery, new String[]{completedDate, completedHour, String.valueOf(appointmentId),String.valueOf(10),posCode});
                }
                else {
                    // The INSERT names no columns, so the bound values (activity 10, appointment
                    // id, date, hour, POS code) must follow the table's column order.
                    String insertCompletionQuery = "INSERT INTO T_ACTIVITIES_COMPLETED" +
                            " VALUES (?, ?, ?, ?, ?)";
                    database.execSQL(insertCompletionQuery,new String[]{String.valueOf(10), String.valueOf(appointmentId), completedDate, completedHour, posCode});
                }

                //Close the database and helper
                helper.close();
                database.close();
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Initialize helper
            helper = new DatabaseHelper((ProductCoverageActivity.this.getBaseContext()));

            //Refresh database
            try{
                // refreshDatabase runs on the UI thread before each task; an IOException is
                // printed and the task still tries to open the database.
                helper.refreshDatabase();
            }catch (IOException e)
            {
                System.out.println(e);
            }

            //Open writable database
            try{
                database = helper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //Close the activity
            finish();
        }
    }

    //Searches brands by name asynchronously
    private class BrandSearchTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper helper;

        SQLiteDatabase database;

        /**
         * Must be set through setQuery before execute. A trailing % is appended, so "Ca" matches
         * names starting with "Ca", ignoring ASCII case under SQLite's default LIKE.
         */
        String brandQuery;

        List<CompetitionBrand> foundBrands;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                helper.openDatabase();

                // For country ids 13 and 28, brands come from subregions 7 and 16 rather than from
                // the user's role.
                if(countryId == 13 || countryId == 28)
                {
                    //Query brands of subregions 7 and 16
                    String bilinguismBrandQuery = "SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM " +
                            "(SELECT ID_BRAND, " +
                            "CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, " +
                            "[ORDER] FROM T_BRANDS) " +
                            "AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                            "where (BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16) " +
                            "and B.BRAND_NAME like ?" +
                            " ORDER BY [ORDER]";
                    searchCursor = database.rawQuery(bilinguismBrandQuery, new String[]{brandQuery + "%"});
                } else {
                    //Query brands by user role
                    String roleBrandQuery = "SELECT B.ID_BRAND, B.BRAND_NAME FROM " +
                            "(SELECT ID_BRAND, " +
                            "CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, " +
                            "[ORDER] FROM T_BRANDS) " +
                            "AS B LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                            "WHERE B.BRAND_NAME" +
                            " LIKE ? AND BR.ID_ROLE = ?" +
                            " ORDER BY [ORDER]";
                    searchCursor = database.rawQuery(roleBrandQuery, new String[]{brandQuery + "%" , String.valueOf(userRoleId)});
                }

                // DISTINCT keeps one row per brand, even one linked to both subregions.
                // Each brand also runs one coverage lookup on the same open database.
                while ((searchCursor.moveToNext())){
                    CompetitionBrand brand = new CompetitionBrand();
                    brand.setId(searchCursor.getInt(0));
                    brand.setName(searchCursor.getString(1));
                    // Can set hasCoverage as a side effect, even though the search shows only part
                    // of the brands.
                    brand.setHasCoverage(hasBrandCoverage(brand.getId(), database));

                    //Add it to the brands array
                    foundBrands.add(brand);
                }
                searchCursor.close();

                //Close database and helper 
                helper.close();
                database.close();

            } catch (Exception e){
                // On failure, foundBrands keeps any brands added before the error, and
                // onPostExecute still shows them.
                System.out.println(e.toString());
            }

            return null;
        }

        public void setQuery(String query){
            brandQuery = query;
        }

        @Override
        protected void onPreExecute() {
            // A new list is created on the UI thread before the query runs and shown when it ends.
            // The click handler reads whatever list was assigned last.
            super.onPreExecute();

            //Initialize helper
            helper = new DatabaseHelper(ProductCoverageActivity.this.getBaseContext());

            //Create brand list
            foundBrands = new ArrayList<CompetitionBrand>();

            //Refresh database
            try{
                helper.refreshDatabase();
            }catch (IOException e)
            {
                System.out.println(e);
            }

            //Open writable database
            try{
                database = helper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so replacing brands and the adapter here cannot race with the
            // item click handler.
            super.onPostExecute(aVoid);

            //Set the adapter
            brands = foundBrands;
            brandAdapter = new CompetitionBrandAdapter(getBaseContext(), brands);
            brandsList.setAdapter(brandAdapter);
            brandAdapter.notifyDataSetChanged();
        }
    }

    //Loads brands asynchronously
    private class BrandLoadTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper helper;

        SQLiteDatabase database;

        List<CompetitionBrand> foundBrands;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                helper.openDatabase();

                // Same branching and name substitution as the search task, but without a name
                // filter, so every brand for the region or role is listed.
                if(countryId == 13 || countryId == 28) {
                    //Query brands of subregions 7 and 16
                    String bilinguismBrandQuery = "select distinct B.ID_BRAND, B.BRAND_NAME " +
                            "from (SELECT ID_BRAND, " +
                            "CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, " +
                            "[ORDER] FROM T_BRANDS)" +
                            " as B LEFT JOIN T_BRANDS_BY_SUBREGION as BR on B.ID_BRAND = BR.ID_BRAND " +
                            "where BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16 " +
                            "order by [ORDER] ";

                    searchCursor = database.rawQuery(bilinguismBrandQuery, null);
                }
                else
                {
                    //Query brands by user role
                    String roleBrandQuery = "select B.ID_BRAND, B.BRAND_NAME " +
                            "from (SELECT ID_BRAND, " +
                            "CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, " +
                            "[ORDER] FROM T_BRANDS)" +
                            " as B LEFT JOIN T_BRANDS_ROLE as BR on B.ID_BRAND = BR.ID_BRAND " +
                            "where BR.ID_ROLE=?" +
                            " order by [ORDER]";

                    searchCursor = database.rawQuery(roleBrandQuery, new String[] {String.valueOf(userRoleId)});
                }

                while ((searchCursor.moveToNext())){
                    CompetitionBrand brand = new CompetitionBrand();
                    brand.setId(searchCursor.getInt(0));
                    brand.setName(searchCursor.getString(1));
                    // This is where a covered brand sets hasCoverage, which the save button reads
                    // after onResume cleared it.
                    brand.setHasCoverage(hasBrandCoverage(brand.getId(), database));

                    //Add it to the brands array
                    foundBrands.add(brand);
                }
                searchCursor.close();

                //Close database and helper
                helper.close();
                database.close();
            } catch (Exception e){
                System.out.println(e.toString());
                // On failure, whatever is still open is released: the cursor, then the database if
                // it is open, then the helper.
                if (searchCursor != null) {
                    searchCursor.close();
                }
                if (database != null && database.isOpen()) {
                    database.close();
                }
                helper.close();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Create brand list
            foundBrands = new ArrayList<CompetitionBrand>();

            //Initialize helper
            helper = new DatabaseHelper(ProductCoverageActivity.this.getBaseContext());

            //Refresh database
            try{
                helper.refreshDatabase();
            }catch (IOException e)
            {
                System.out.println(e);
            }

            //Open writable database
            try{
                database = helper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //Set the adapter
            brands = foundBrands;
            brandAdapter = new CompetitionBrandAdapter(getBaseContext(), brands);
            brandsList.setAdapter(brandAdapter);
            brandAdapter.notifyDataSetChanged();
        }
    }
}
