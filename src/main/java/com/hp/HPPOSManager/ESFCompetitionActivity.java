/*
 * Lists the brands that the user may report competition quantities for at one point of sale. It
 * lets the user filter them by name prefix, open a per-brand entry screen, and close the activity
 * both locally and on a server. onCreate reads intent extras and preferences and wires the search
 * box, list and save button. onResume runs LoadBrandsTask, and each keystroke runs
 * SearchBrandsTask; both query SQLite and, for each brand, sum its T_COMPETITION quantities
 * through getBrandQuantity, which sets hasBrandQuantity, the flag that gates saving. Confirming
 * the save starts MarkCompletedTask and then UpdateStatusTask without waiting between them. The
 * status task finishes the screen only when the server replies 1; otherwise it offers a retry.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

public class ESFCompetitionActivity extends AppCompatActivity {

    ListView brandsList;
    BrandAdapter brandAdapter;
    Button saveButton;

    SearchView searchView;

    /**
     * Backing list for the list view, replaced wholesale by each load or search in onPostExecute;
     * item clicks index into it, so it must stay the same object given to the adapter.
     */
    List<ScoredItem> brands;
    /**
     * Shared by LoadBrandsTask and SearchBrandsTask; each closes it in its finally block.
     */
    Cursor brandCursor;

    ProgressDialog progressDialog;
    String posCode;
    String activityName;
    /**
     * Set true by getBrandQuantity as soon as any brand has a non-null sum, and reset only in
     * onCreate, so once true it stays true for this instance even if later searches find no
     * quantities.
     */
    boolean hasBrandQuantity;

    int countryId;
    int activityId;
    int appointmentId;
    int userRoleId;

    /**
     * Static, so it holds the badge view of the instance whose onCreate ran most recently.
     */
    public static TextView notificationBadge;

    /**
     * SUM over no matching rows yields one row holding NULL, so a brand with nothing recorded
     * returns -1 and leaves the flag alone. With rows of 2.5 and 3 the cursor gives "5.5", which
     * is parsed to 5.5f and sets hasBrandQuantity. Called from background threads with the task's
     * already open database.
     */
    private float getBrandQuantity(int brandId, SQLiteDatabase database) {
        Cursor quantityCursor = database.rawQuery("SELECT  SUM(QUANTITY) FROM T_COMPETITION " +
                "WHERE ID_BRAND = ? AND POS_CODE = ?", new String[]{String.valueOf(brandId), posCode});
        try {
            if (quantityCursor.moveToNext()) {
                String quantity = quantityCursor.getString(0);
                if (quantity != null) {
                    hasBrandQuantity = true;
                    return Float.parseFloat(quantity);
                }
            }
        } finally {
            quantityCursor.close();
        }
        return -1.0f;
    }

    /**
     * Missing id extras fall back to 1 and a missing role preference to 0; posCode comes straight
     * from the intent and is used as a bind argument in every query.
     */
    private void loadIntentExtras() {
        activityName = getIntent().getStringExtra("activityName");
        activityId = getIntent().getIntExtra("idAppointmentActivity", 1);
        appointmentId = getIntent().getIntExtra("idAppointment", 1);
        SharedPreferences generalPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        userRoleId = generalPreferences.getInt("userRoleId", 0);
        posCode = getIntent().getStringExtra("posCode");
    }

    /**
     * A new task object is created on each call because an AsyncTask instance can only be executed
     * once.
     */
    private void loadBrands() {
        new LoadBrandsTask().execute();
    }

    private void markActivityCompleted() {
        new MarkCompletedTask().execute();
    }

    /**
     * The dialog is shown here and dismissed in UpdateStatusTask.onPostExecute; the retry button
     * calls this method again, so each retry re-shows the spinner and sends the status call again,
     * but does not repeat the local marking.
     */
    private void finishWithStatusUpdate() {
        progressDialog.show();
        new UpdateStatusTask().execute();
    }

    /**
     * getRunningTasks(1) gives the frontmost task, whose top class name carries the package
     * prefix. Stripping it makes it comparable with getLocalClassName; for example
     * "com.hp.HPPOSManager.ESFCompetitionActivity" becomes "ESFCompetitionActivity". Since Android
     * 5.0 this call reports only the caller's own tasks.
     */
    private boolean isActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        String topActivityName = componentInfo.getClassName();
        String localClassName = getLocalClassName();
        topActivityName = topActivityName.replace("com.hp.HPPOSManager.", "");
        if (topActivityName.equals(localClassName)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the strings inflated into the layout use the saved
        // language.
        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.activity_esfcompetition);

        loadIntentExtras();

        TextView titleView;
        ImageView notificationImageView;
        // Replaces the default title with the generic_bar layout; the title, notification icon and
        // badge looked up below live in that custom view.
        super.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        super.getSupportActionBar().setCustomView(R.layout.generic_bar);
        super.getSupportActionBar().setDisplayShowCustomEnabled(true);
        super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.generic_bar_title);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(activityName);

        notificationImageView = findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESFCompetitionActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        int notificationCounter;
        SharedPreferences generalPreferences = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        notificationCounter = generalPreferences.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A zero count hides the badge instead of showing "0".
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            String label = Integer.toString(notificationCounter);
            notificationBadge.setText(label);
            notificationBadge.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(ESFCompetitionActivity.this);
        progressDialog.setMessage(super.getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // progress bars that share the same drawable.
        Drawable mDrawable = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(mDrawable);

        // The save button relies on this flag; it starts false and only the quantity lookups
        // during brand loading can set it.
        hasBrandQuantity = false;
        searchView = findViewById(R.id.searchBrandsESF);
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read here, before onResume runs the first LoadBrandsTask, because that task picks its
        // query by this value.
        countryId = preferences.getInt("userCountryId", 0);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores the full list. Any other text starts a fresh search
                // per keystroke; execute() runs tasks one after another on AsyncTask's serial
                // executor, so the last keystroke's result is shown last.
                if (newText.length() == 0){
                    loadBrands();
                } else {
                    SearchBrandsTask brandsTask = new SearchBrandsTask();
                    brandsTask.setSearchText(newText);
                    brandsTask.execute();
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        // Tapping anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        brandsList = findViewById(R.id.brandsESFCompetition);
        brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is looked up in brands, the same list the current adapter shows, so
                // the brand id and name passed on match the tapped row.
                Intent intent = new Intent(ESFCompetitionActivity.this, ESFRegisterActivity.class);
                intent.putExtra("brandName", brands.get(position).getLabel());
                intent.putExtra("posCode", posCode);
                intent.putExtra("idBrand", brands.get(position).getId());
                startActivity(intent);
            }
        });

        saveButton = findViewById(R.id.saveESFCompetition);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // Saving is only offered once at least one brand has a recorded quantity;
                // otherwise a message asks the user to fill one brand and nothing is written.
                if (hasBrandQuantity) {
                    builder = new AlertDialog.Builder(ESFCompetitionActivity.this);
                    builder.setMessage(R.string.msgConfirmCloseActivity);
                    builder.setPositiveButton(R.string.accept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts the local database marking and then the server status
                                    // update; the second is started immediately and does not wait
                                    // for the first to finish.
                                    markActivityCompleted();
                                    finishWithStatusUpdate();
                                }
                            }
                    );
                    builder.setNegativeButton(R.string.cancel, null);
                } else {
                    builder = new AlertDialog.Builder(ESFCompetitionActivity.this);
                    builder.setMessage(R.string.msgFillOneBrand);
                    builder.setPositiveButton(R.string.accept, null);
                }
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return, so quantities saved in
        // ESFRegisterActivity appear in the list and can set hasBrandQuantity.
        loadBrands();
    }

    /**
     * Loads the full brand list for the user's country and role, attaches each brand's summed
     * quantity, and hands the list to the adapter. The database is opened in onPreExecute on the
     * UI thread and closed in doInBackground's finally block.
     */
    private class LoadBrandsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        List<ScoredItem> results;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // For country ids 13 and 28 the list is limited to brands mapped to subregion 7 or
                // 16 and to the user's role. Each query excludes brand id 1 and shows 'Otras'
                // under the localized otherBrands text.
                if(countryId == 13 || countryId == 28){


                    brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME " +
                                    "FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B " +
                                    "left join T_BRANDS_BY_SUBREGION as A on B.ID_BRAND=A.ID_BRAND " +
                                    "LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                                    "where (A.ID_SUBREGION=7 or A.ID_SUBREGION=16) and (B.ID_BRAND != ? AND BR.ID_ROLE = ?) " +
                                    "ORDER BY [ORDER]"
                            , new String[]{"1", String.valueOf(userRoleId)});

                }else{

                    // Role 2 gets every brand without a role filter; DISTINCT collapses the
                    // duplicate rows the role join produces when a brand is linked to several
                    // roles.
                    if (userRoleId == 2) {
                        brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME " +
                                "FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B " +
                                "LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                                "WHERE B.ID_BRAND != ? " +
                                "ORDER BY [ORDER]"
                            , new String[]{"1"});
                    } else {
                        // The WHERE test on BR.ID_ROLE drops the rows where the LEFT JOIN found no
                        // match, so only brands linked to this role remain.
                        brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME " +
                                "FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B " +
                                "LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                                "WHERE B.ID_BRAND <> ? AND BR.ID_ROLE = ? " +
                                "ORDER BY [ORDER]"
                            , new String[]{"1", String.valueOf(userRoleId)});
                    }

                }
                // Add brand names to array list
                while (brandCursor.moveToNext()) {
                    ScoredItem brandItem = new ScoredItem();
                    brandItem.setId(brandCursor.getInt(0));
                    brandItem.setLabel(brandCursor.getString(1));
                    // Runs a second query per brand on the same open database; this is also where
                    // hasBrandQuantity gets set.
                    brandItem.setQuantity(getBrandQuantity(brandItem.getId(), database));
                    results.add(brandItem);
                    // String.matches needs the whole label to match, so only a label exactly "HP"
                    // is removed, right after being added; "HP Inc" would stay.
                    if (brandItem.getLabel().matches("HP")) {
                        results.remove(brandItem);
                    }
                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (brandCursor != null) {
                    brandCursor.close();
                }
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Results start empty in onPreExecute, so a failed open or query shows an empty list
            // instead of the previous one.
            brandAdapter = null;
            results = new ArrayList<>();

            // Open database
            dbHelper = new DatabaseHelper(ESFCompetitionActivity.this.getBaseContext());
            try {
                // A failed refresh is logged and the task still tries to open the database.
                dbHelper.refreshDatabase();
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The shared field is swapped for this task's list, and a new adapter is built instead
            // of updating the old one.
            brands = results;

            System.out.println("Brands size " + brands.size());

            // Use brands list to fill in list view
            brandAdapter = new BrandAdapter(getBaseContext(), brands);
            brandsList.setAdapter(brandAdapter);
            brandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs a prefix search for searchText. Unlike LoadBrandsTask it has DISTINCT only in the role-2
     * query, no country branch and no "HP" label filter. LIKE is matched against the relabelled name, so the search
     * finds the localized otherBrands text rather than 'Otras'. SQLite's LIKE ignores ASCII case,
     * so "ot" also matches "Ot…".
     */
    private class SearchBrandsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        String searchText;
        List<ScoredItem> results;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Opens the helper's database before querying, in addition to the handle obtained
                // in onPreExecute.
                dbHelper.openDatabase();
                if (userRoleId == 2) {
                    brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME " +
                            "FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B " +
                            "LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                            "WHERE B.ID_BRAND != ? AND B.BRAND_NAME LIKE ? " +
                            "ORDER BY [ORDER]", new String[]{"1", searchText + "%"});
                } else {
                    brandCursor = database.rawQuery("SELECT B.ID_BRAND, B.BRAND_NAME " +
                            "FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B " +
                            "LEFT JOIN T_BRANDS_ROLE AS BR ON B.ID_BRAND = BR.ID_BRAND " +
                            "WHERE B.ID_BRAND != ? AND B.BRAND_NAME LIKE ? AND BR.ID_ROLE = ? " +
                            "ORDER BY [ORDER]", new String[]{"1", searchText + "%", String.valueOf(userRoleId)});
                }
                // Add brand names to array list
                while (brandCursor.moveToNext()) {
                    ScoredItem brandItem = new ScoredItem();
                    brandItem.setId(brandCursor.getInt(0));
                    brandItem.setLabel(brandCursor.getString(1));
                    brandItem.setQuantity(getBrandQuantity(brandItem.getId(), database));
                    results.add(brandItem);
                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (brandCursor != null) {
                    brandCursor.close();
                }
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Open database
            dbHelper = new DatabaseHelper(ESFCompetitionActivity.this.getBaseContext());
            results = new ArrayList<>();
            try {
                dbHelper.refreshDatabase();
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Overwrites brands even though an earlier search may still be queued; the serial
            // executor makes the latest search's result arrive last.
            brands = results;
            // Use brands list to fill in list view
            brandAdapter = new BrandAdapter(getBaseContext(), brands);
            brandsList.setAdapter(brandAdapter);
            brandAdapter.notifyDataSetChanged();
        }

        /**
         * Must be called before execute(); left unset, the pattern becomes "null%".
         */
        public void setSearchText(String text) {
            this.searchText = text;
        }
    }

    /**
     * Records locally that activity 6 is done at this point of sale. It links the pending
     * competition rows to the current appointment activity and creates or updates the completion
     * record.
     */
    private class MarkCompletedTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        /**
         * COUNT(COMPLETED_HOUR) counts only rows whose hour is not NULL, so a row with a NULL hour
         * reads as absent. Any query error also returns false, which leads to an insert.
         */
        private boolean hasCompletedRecord(){
            try{
                Cursor completed = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED " +
                                "WHERE POS_CODE = ? AND ID_ACTIVITY = ?",
                        new String[]{posCode, String.valueOf(6)});
                int count = 0;
                while(completed.moveToNext()){
                    count = completed.getInt(0);
                }
                completed.close();
                return count > 0;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The competition date is stamped in ISO-like order, while the completion record
                // below uses a day-first date and a separate time, for example "14:05:09".
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = sdf.format(Calendar.getInstance().getTime());

                dbHelper.openDatabase();
                // Only this POS's rows whose ID_APPOINTMENT_ACTIVITY is still NULL are claimed, so rows tied
                // to an earlier activity keep their link. DATE is stored as yyyy-MM-ddTHH:mm:ss,
                // with the space swapped for "T".
                database.execSQL("UPDATE T_COMPETITION " +
                        "SET ID_APPOINTMENT_ACTIVITY = ?, DATE = ? " +
                        "WHERE ID_APPOINTMENT_ACTIVITY IS NULL AND POS_CODE = ?",
                        new String[]{String.valueOf(activityId), currentDate.replace(" ", "T"), posCode});
                sdf = new java.text.SimpleDateFormat("dd-MM-yyyy");
                currentDate = sdf.format(Calendar.getInstance().getTime());
                String currentHour = new java.text.SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());

                // Use completed activities to mark new activity
                if(hasCompletedRecord()){
                    database.execSQL("UPDATE T_ACTIVITIES_COMPLETED " +
                                    "SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? " +
                                    "WHERE ID_ACTIVITY = ? AND  POS_CODE = ?",
                            new String[]{currentDate, currentHour, String.valueOf(appointmentId), String.valueOf(6), posCode});
                } else {
                    // Values are positional: activity, appointment, date, hour, point of sale, so
                    // they rely on the table's column order.
                    database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED " +
                                    "VALUES (?, ?, ?, ?, ?)",
                            new String[]{String.valueOf(6), String.valueOf(appointmentId), currentDate, currentHour, posCode});
                }

                dbHelper.close();
                database.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Open database
            dbHelper = new DatabaseHelper(ESFCompetitionActivity.this.getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException ex) {
                System.out.println(ex);
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reports the appointment activity as "Completed" to a SOAP service. onPreExecute builds the
     * request and checks connectivity, doInBackground sends it, and onPostExecute either finishes
     * the screen or offers a retry.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, Void> {

        boolean success;
        SoapRequest request;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Consult if connected to the internet
            NetworkChecker checker = new NetworkChecker(ESFCompetitionActivity.this.getBaseContext());
            // success starts from the connectivity check and is only ever turned false afterwards,
            // by a thrown call; the call is still attempted when offline.
            success = checker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            request.addProperty("id_appointment", appointmentId);
            request.addProperty("id_activity", activityId);
            request.addProperty("status", "Completed");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            SoapPrimitive response = request.getPrimitiveResponse();
            // Being offline, a thrown call or a null response all lead to the retry dialog.
            if (!success || response == null) {
                // Notify connection error
                AlertDialog.Builder builder = new AlertDialog.Builder(ESFCompetitionActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishWithStatusUpdate();
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();

                // Only if this activity is on top
                if (isActivityOnTop()) {
                    dialog.show();
                }
            } else {

                // If valid request, finish activity
                if (!"".equals(response.toString())) {
                    if (Integer.parseInt(response.toString()) == 1) {
                        finish();
                    }
                }

            }
        }
    }
}
