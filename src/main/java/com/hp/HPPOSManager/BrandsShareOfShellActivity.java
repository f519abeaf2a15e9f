/*
 * Shows the brands of one category from the local SQLite database, in the device language, and
 * lets the user record a facing count per brand for one subcategory and point of sale. onCreate
 * reads the intent extras and starts LoadBrandsTask, which fills the parallel lists brands and
 * brandShares and starts, for each row, a LoadSharesTask that copies any non-Completed T_SOS row
 * into the SosRecord at the same index. ShareOfShellAdapter2 displays both lists. Saving walks
 * brandShares, starts an UpdateShareTask or InsertShareTask per record depending on its status,
 * then finishes the activity.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class BrandsShareOfShellActivity extends AppCompatActivity {

    /**
     * Static so code outside this instance can reach the badge; it is reassigned on every
     * onCreate, so it points at the most recently created screen's view.
     */
    public static TextView notificationBadge;
    ProgressDialog loadingDialog;
    /**
     * Kept index-aligned with brandShares: entry i of both lists describes the same brand, and
     * LoadSharesTask relies on that to write its result into the right record.
     */
    List<BrandShareItem> brands;
    /**
     * One record per listed brand; faces of -1 marks a record with no stored count, and status
     * comes from the stored T_SOS row when one is found.
     */
    List<SosRecord> brandShares;
    ShareOfShellAdapter2 adapter;
    /**
     * Selects which brands are listed, through BC.ID_CATEGORY in the brand query.
     */
    int idCategory;
    /**
     * Used both to stamp new records and to match existing T_SOS rows together with posCode.
     */
    int idSubCategory;
    String subCategoryName;
    String posCode;

    ListView brandsList;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_brands_share_of_shell);

        // Must run before the title is set, because the title text is subCategoryName.
        readIntentExtras();

        //custom notification and logo action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(subCategoryName);

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pop the notification activity
                Intent i = new Intent(BrandsShareOfShellActivity.this, NotificationActivity.class);
                startActivity(i);
            }
        });

        // Reads the stored counter from the same preferences file used elsewhere for user
        // settings; a missing key counts as 0.
        int notificationsCount = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A zero count hides the badge entirely instead of showing "0".
        if (notificationsCount == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationsCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //end custom notification and logo action bar

        loadingDialog = new ProgressDialog(BrandsShareOfShellActivity.this);
        loadingDialog.setMessage(getResources().getString(R.string.dialogLoading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(getBaseContext());
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // progress bars that share the same drawable resource.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        loadingDialog.setIndeterminateDrawable(drawable);

        brandsList = (ListView) findViewById(R.id.listBrandsSoS);

        saveButton = (Button) findViewById(R.id.saveBrandsSOS);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making the button focusable in touch mode and requesting focus takes focus away
                // from whatever row view held it before saveShares reads the records.
                saveButton.setFocusableInTouchMode(true);
                saveButton.setFocusable(true);
                saveButton.requestFocus();

                saveShares();
            }
        });

        // Called last because the task's onPostExecute sets the adapter on brandsList, which must
        // already be found by then.
        loadBrands();
    }


    /**
     * position is the record's index in brandShares; the task writes its result back to
     * brandShares.get(position), so it must match the index the record was added at.
     */
    private void loadShares(int brandId, int position) {

        LoadSharesTask loadSharesTask = new LoadSharesTask();
        loadSharesTask.setBrandId(brandId);
        loadSharesTask.setPosition(position);
        loadSharesTask.execute();

    }

    private void insertShare(SosRecord brandShare) {

        InsertShareTask insertShareTask = new InsertShareTask();
        insertShareTask.setShare(brandShare);
        insertShareTask.execute();
    }

    private void updateShare(SosRecord brandShare) {

        UpdateShareTask updateShareTask = new UpdateShareTask();
        updateShareTask.setShare(brandShare);
        updateShareTask.execute();
    }


    /**
     * When an extra is absent, the int fields fall back to 3 and 7 and the string fields stay
     * null.
     */
    private void readIntentExtras() {
        subCategoryName = getIntent().getStringExtra("subCategoryName");
        idCategory = getIntent().getIntExtra("idCategory", 3);
        posCode = getIntent().getStringExtra("posCode");
        idSubCategory = getIntent().getIntExtra("idSubCategory", 7);
    }

    /**
     * Fresh lists are created before the task starts because the worker thread appends to them
     * directly; calling this again discards the previous lists.
     */
    private void loadBrands() {
        brands = new ArrayList<BrandShareItem>();
        brandShares = new ArrayList<SosRecord>();
        LoadBrandsTask loadBrandsTask = new LoadBrandsTask();
        loadBrandsTask.execute();

    }

    /**
     * Only runs the writes when at least one record has a count; otherwise an alert asks the user
     * to fill one brand and the screen stays open.
     */
    private void saveShares() {

        if (hasFilledShare()) {

            // The write tasks run asynchronously, so finish() below is reached right after they
            // are started, not after they complete.
            for (int i = 0; i < brandShares.size(); i++) {

                // Records with faces below 0 or with no status are skipped; a status exists only
                // when a T_SOS row was loaded for that brand or set later on the record.
                if (brandShares.get(i).getFaces() > -1 && brandShares.get(i).getStatus() != null) {

                    // A "Started" status issues an UPDATE of the existing row's FACES; an "Edited"
                    // status issues an INSERT of a new row marked "Started"; any other status
                    // writes nothing.
                    switch (brandShares.get(i).getStatus()) {
                        case "Started":
                            this.updateShare(brandShares.get(i));
                            break;
                        case "Edited":
                            this.insertShare(brandShares.get(i));
                            break;
                    }

                }
            }

            // finish activity
            finish();

        } else {
            // Shown when no record has a count; the positive button has no listener, so it only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msgFillOneBrand);
            builder.setPositiveButton(R.string.accept, null);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * True as soon as one record's faces differs from -1; an empty brandShares list returns false.
     */
    private boolean hasFilledShare() {

        for (SosRecord brandShare : brandShares) {

            if (brandShare.getFaces() != -1)
                return true;
        }

        return false;
    }

    /**
     * Maps the default locale's language to the id used in LOV.LANGUAGE_ID: for example "fr"
     * matches no case and keeps the starting value 2.
     */
    public int getLanguageId() {

        int languageId = 2;
        String language = Locale.getDefault().getLanguage();

        switch (language) {

            case "en":
                languageId = 1;
                break;
            case "es":
                languageId = 2;
                break;
            case "pt":
                languageId = 3;
                break;
        }

        return languageId;
    }

    /**
     * Finishes explicitly after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemSelected = item.getItemId();

        // The action-bar up arrow closes this screen instead of navigating to a parent activity.
        if (itemSelected == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the category's brands on a worker thread and binds them to the list on the main
     * thread; onPreExecute prepares the database first.
     */
    private class LoadBrandsTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        // update UI, executed in main thread
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The adapter receives both parallel lists, so later changes to records by
            // LoadSharesTask show after invalidateViews.
            adapter = new ShareOfShellAdapter2(getBaseContext(), brands, brandShares);
            brandsList.setAdapter(adapter);
        }

        // executed in worker thread
        protected Void queryBrands(Void... v) {

            // Counts rows so each LoadSharesTask gets the index its record was just added at: the
            // first row uses 0, the second 1, and so on.
            int index =0;
            Cursor cursor = null;
            try {

                // Joins brands to their categories and to localized labels, so a brand appears
                // only if it has a label in the chosen language; rows follow the brand table's
                // ORDER column.
                dbHelper.openDatabase();
                cursor = database
                        .rawQuery(
                                "SELECT BC.ID_CATEGORY, B.ID_BRAND, LOV.LABEL_TEXT  AS BRAND_NAME"
                                        +
                                        " FROM T_BRANDS AS B\n" +
                                        "INNER JOIN \n" +
                                        "T_BRANDS_CATEGORIES as BC ON BC.ID_BRAND=B.ID_BRAND\n" +
                                        "INNER JOIN\n" +
                                        "T_LOV_BY_LANGUAGE AS LOV  ON  B.ID_BRAND=LOV.ID " +
                                        "WHERE BC.ID_CATEGORY =? AND LOV.LANGUAGE_ID=? " +
                                        "ORDER BY B.[ORDER]",
                                new String[]{String.valueOf(idCategory),
                                        String.valueOf(getLanguageId())});

                //Iterating over the cursor gets the query results
                while (cursor.moveToNext()) {

                    // Column 0 (ID_CATEGORY) goes into the item's id and column 1 (ID_BRAND) into
                    // both the item and its record, so brand and record carry the same brand id.
                    BrandShareItem brand = new BrandShareItem();
                    SosRecord brandShare = new SosRecord();

                    //Adding each brand and its share to the lists
                    brand.setId(cursor.getInt(0));
                    brand.setBrandId(cursor.getInt(1));
                    brandShare.setBrandId(brand.getBrandId());
                    // Every record is stamped with this screen's subcategory, which the insert and
                    // update later use in their WHERE and VALUES.
                    brandShare.setSubcategoryId(idSubCategory);

                    brand.setBrandName(cursor.getString(2));
                    brands.add(brand);
                    brandShares.add(brandShare);
                    // Started here, inside the loop on the worker thread, once per brand, with the
                    // index the record now has in brandShares.
                    loadShares(brand.getBrandId(), index);
                    index = index + 1;
                }


            } catch (Exception e) {
                // An error is only printed; rows added before it stay in the lists and are still
                // shown.
                System.out.println(e.toString());
            } finally {
                // Cursor, helper and database are closed whether or not the query succeeded.
                if (cursor != null)
                    cursor.close();
                dbHelper.close();
                if (database != null)
                    database.close();
            }
            return null;
        }

        // initialize dbhelper and db
        protected void onPreExecute() {

            super.onPreExecute();
            // Each task builds its own helper and connection in onPreExecute, on the main thread,
            // before doInBackground runs.
            dbHelper = new DatabaseHelper(getBaseContext());
            try {

                // A failed refresh is only printed, and the task goes on to open the database
                // anyway.
                dbHelper.refreshDatabase();

            } catch (IOException e) {
                System.out.println(e.toString());
            }

            try {
                // If opening fails, database stays null and the query in the worker throws, which
                // the catch there prints.
                database = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return queryBrands(voids);
        }
    }

    /**
     * Looks up the stored T_SOS row for one brand, the current subcategory and posCode, and copies
     * it into the record at position on the main thread.
     */
    private class LoadSharesTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;
        int brandId;

        int position;

        /**
         * Stays false when no row matches, in which case the record keeps its defaults and the
         * list is not redrawn.
         */
        boolean found;
        int faces;
        String status;
        String dateStart;
        String dateEnd;

        // update UI, executed in main thread
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (found) {
                // Assumes brandShares still holds the list filled by LoadBrandsTask; a reload that
                // replaces the list before this runs would make position refer to the new list.
                SosRecord brandShare = brandShares.get(position);
                brandShare.setFaces(faces);
                brandShare.setStatus(status);
                brandShare.setDateStart(dateStart);
                brandShare.setDateEnd(dateEnd);
                // Redraws the visible rows so the loaded count and status appear without
                // rebuilding the adapter.
                brandsList.invalidateViews();
            }
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        // executed in worker thread
        protected Void queryShares(Void... v) {

            Cursor cursor = null;
            try {

                dbHelper.openDatabase();
                // Rows already marked "Completed" are excluded, so only an open entry for this
                // brand, subcategory and point of sale is loaded.
                cursor = database
                        .rawQuery(
                                "SELECT FACES, [STATUS], DATE_START, DATE_END " +
                                        " FROM T_SOS " +
                                        "WHERE ID_BRAND = ? and ID_SUBCATEGORY = ? and [STATUS] <> ? " +
                                        "AND POS_CODE = ?",
                                new String[]{String.valueOf(brandId), String.valueOf(idSubCategory), "Completed", posCode});

                //Iterating over the cursor gets the query results
                while (cursor.moveToNext()) {


                    // A NULL FACES column is turned into -1, the same value that marks an unfilled
                    // record elsewhere.
                    if (cursor.getString(0) == null)
                        faces = -1;
                    else
                        faces = cursor.getInt(0);

                    status = cursor.getString(1);
                    dateStart = cursor.getString(2);
                    dateEnd = cursor.getString(3);
                    // If several rows match, each overwrites the previous values, so the last row
                    // returned wins.
                    found = true;

                }


            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                dbHelper.close();
                if (database != null)
                    database.close();
            }
            return null;
        }


        // initialize dbhelper and db
        protected void onPreExecute() {

            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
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
        protected Void doInBackground(Void... voids) {
            return queryShares(voids);
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }


    /**
     * Writes a new T_SOS row for one record on a worker thread; onPostExecute does nothing beyond
     * the base call.
     */
    private class InsertShareTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        SosRecord brandShare;

        public void setShare(SosRecord brandShare)
        {
            this.brandShare = brandShare;

        }

        // update UI, executed in main thread
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }

        // executed in worker thread
        protected Void insert(Void... v) {

            try {

                // SimpleDateFormat here uses the default locale and time zone; replacing the space
                // turns the result into the "yyyy-MM-ddTHH:mm:ss" pattern.
                String dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

                dbHelper.openDatabase();

                // The new row is always written with status "Started", so a later save of the same
                // brand finds it through LoadSharesTask and updates it.
                database.execSQL(
                        "INSERT INTO T_SOS (FACES, ID_SUBCATEGORY, ID_BRAND, [STATUS], DATE_START, POS_CODE) VALUES ( ?, ?, ?, ?, ?, ?)",
                        new String[]{String.valueOf(brandShare.getFaces()), String.valueOf(brandShare.getSubcategoryId()),
                                String.valueOf(brandShare.getBrandId()), "Started",
                                dateStart.replace(" ", "T"), posCode});

                dbHelper.close();
                database.close();


            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }



        // initialize dbhelper and db
        protected void onPreExecute() {

            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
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
        protected Void doInBackground(Void... voids) {

            return insert(voids);
        }
    }

    /**
     * Changes the stored FACES value for one record on a worker thread; onPostExecute does nothing
     * beyond the base call.
     */
    private class UpdateShareTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        SosRecord brandShare;

        public void setShare(SosRecord brandShare)
        {
            this.brandShare = brandShare;

        }

        // update UI, executed in main thread
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
        }

        // executed in worker thread
        protected Void update(Void... v) {

            try {

                dbHelper.openDatabase();

                // Updates every non-Completed row matching the subcategory, brand and posCode, so
                // duplicate open rows all receive the same count.
                database.execSQL(
                        "UPDATE T_SOS SET FACES = ? WHERE ID_SUBCATEGORY = ? AND ID_BRAND = ? AND [STATUS] <> ? AND POS_CODE = ?",
                        new String[]{String.valueOf(brandShare.getFaces()), String.valueOf(brandShare.getSubcategoryId()),
                                String.valueOf(brandShare.getBrandId()), "Completed", posCode});

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }



        // initialize dbhelper and db
        protected void onPreExecute() {

            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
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
        protected Void doInBackground(Void... voids) {

            return update(voids);
        }
    }
}
