/*
 * Lists the categories one user role may cover for one brand at one point of sale, and saves the
 * user's coverage choices to T_PRODUCT_COVERAGE. onCreate reads the brand, role, POS code and
 * country from the intent and the user preferences. Every onResume starts LoadCategoriesTask,
 * which queries the categories, marks each one already stored as both selected and enabled, and
 * hands the list to ProductCoverageAdapter. The save button needs at least one selected item; it
 * then starts one SaveCoverageTask per category and closes the screen. Each task compares the
 * item's selected flag with its enabled flag to choose an insert, a delete or nothing.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductCoverageRegisterActivity extends AppCompatActivity {

    //Variables
    String brandName;
    int brandId;
    Button saveButton;
    int countryId;
    int userRoleId;
    String posCode;

    //Widgets
    ListView categoriesList;

    //DataTypes
    List<CoverageItem> categories;

    //Notification Counter
    public static TextView notificationBadge;

    /**
     * Maps the device language to the LANGUAGE_ID used in T_LOV_BY_LANGUAGE: "en" gives 1, "es"
     * gives 2 and "pt" gives 3. Any other language falls back to 2, the same value as Spanish.
     */
    private int getLanguageId() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        int langId;
        switch (lang) {
            case "es":
                langId = 2;
                break;
            case "en":
                langId = 1;
                break;
            case "pt":
                langId = 3;
                break;
            default:
                langId = 2;
        }
        return langId;
    }

    /**
     * A new list is made on every load so that reloading from onResume does not add the categories
     * a second time. The task fills its own list in the background, and categories and the adapter
     * only receive it in onPostExecute.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        new LoadCategoriesTask().execute();
    }

    /**
     * Returns on the first selected item. An empty list gives false, and that includes the window
     * before a load finishes, because loadCategories has just replaced the list with an empty one.
     */
    private boolean hasSelection() {
        for (CoverageItem c : categories) {
            if (c.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        brandName = i.getStringExtra("brandName");
        // A missing brand extra becomes brand 1, and a missing role preference becomes role 0.
        brandId = i.getIntExtra("idBrand", 1);
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userRoleId = preferences.getInt("userRoleId", 0);
        posCode = i.getStringExtra("posCode");
    }

    /**
     * The tasks are only started here; finish() does not wait for them to run. Each task reads
     * this activity's brandId and posCode when it runs, so it writes under the brand and POS that
     * were shown on screen.
     */
    private void saveCoverage() {

        for (CoverageItem c : categories) {
            SaveCoverageTask task = new SaveCoverageTask();
            task.setItem(c);
            task.execute();
        }
        finish();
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
        setContentView(R.layout.activity_product_coverage_register);

        // Must run before the title is set, because the title shows brandName.
        readIntentExtras();

        // Custom action bar layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(brandName);

        ImageView notificationView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductCoverageRegisterActivity.this, NotificationActivity.class);
                startActivity(i);
            }
        });

        //Notifications Badget Init
        SharedPreferences preferences = getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int counter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        // A count of 0 hides the badge. Any other count is shown as text.
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        categoriesList = (ListView) findViewById(R.id.categoriesProductsCoverage);
        saveButton = (Button) findViewById(R.id.saveRegister);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection, a non-cancelable dialog is shown and nothing is saved.
                if (hasSelection()) {
                    saveCoverage();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductCoverageRegisterActivity.this);
                    builder.setMessage(R.string.msgFillOneField);
                    builder.setPositiveButton(R.string.accept, null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });

        SharedPreferences p = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read in onCreate, which always runs before the first onResume, so the country filter in
        // LoadCategoriesTask sees this value.
        countryId = p.getInt("userCountryId", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the flags are read again from the stored
        // coverage rows.
        loadCategories();
    }

    /**
     * Counts the stored rows for this brand, category and POS code; because the category is fixed,
     * the count is 0 or 1. A match sets enabled as well as selected. Enabled records that a row
     * already existed, and SaveCoverageTask relies on that to tell existing rows from new ones.
     */
    private void checkCoverage(CoverageItem item, SQLiteDatabase database) {
        int count = 0;
        String sql = "SELECT COUNT(DISTINCT ID_CATEGORY) FROM T_PRODUCT_COVERAGE WHERE [ID_BRAND] = ? and ID_CATEGORY = ? AND POS_CODE = ?";
        Cursor cursor = database.rawQuery(sql,
                new String[]{String.valueOf(brandId), String.valueOf(item.getCategoryId()), posCode});
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > 0) {
            item.setSelected(true);
            item.setEnabled(true);
        }
    }

    /**
     * onPreExecute refreshes and opens the database on the UI thread, doInBackground fills its
     * private list, and onPostExecute publishes that list to the activity.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper databaseHelper;
        SQLiteDatabase database;
        List<CoverageItem> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Getting the information of the database
            databaseHelper = new DatabaseHelper(getBaseContext());
            // An IOException is only printed. The load continues with whatever database
            // getWritableDatabase opens.
            try {
                databaseHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            Cursor cursor = null;
            try {
                databaseHelper.openDatabase();
                // Keeps categories whose PARENT is one of the categories granted to the role, and
                // labels them in the current language. The WHERE test on LOV.LANGUAGE_ID drops
                // rows without a label, so the LEFT JOIN acts as an inner join. [ORDER] is
                // bracketed because ORDER is an SQL keyword.
                String sql = "SELECT C.ID_CATEGORY, LOV.LABEL_TEXT, C.LEVEL, C.PARENT, C.[ORDER], C.STATUS FROM T_CATEGORIES as C " +
                        "LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID " +
                        "INNER JOIN (SELECT RC.ID_CATEGORY FROM T_ROLE_CATEGORIES AS RC WHERE RC.ID_ROLE = ?) AS PA ON C.PARENT = PA.ID_CATEGORY " +
                        "WHERE LOV.LANGUAGE_ID = ? " +
                        "ORDER BY [ORDER]";
                cursor = database.rawQuery(sql, new String[]{
                        String.valueOf(userRoleId),
                        String.valueOf(getLanguageId())});
                while (cursor.moveToNext()) {
                    CoverageItem coverageItem = new CoverageItem();
                    coverageItem.setCategoryId(cursor.getInt(0));
                    coverageItem.setName(cursor.getString(1));
                    coverageItem.setLevel(cursor.getString(2));
                    coverageItem.setParent(cursor.getInt(3));
                    coverageItem.setOrder(cursor.getInt(4));
                    coverageItem.setStatus(cursor.getInt(5));
                    checkCoverage(coverageItem, database);
                    loaded.add(coverageItem);
                    // For role 13 in country 13 or 28, each item is removed right after it is
                    // added. The list then ends empty and no categories are shown, although
                    // checkCoverage still runs for each row.
                    if (userRoleId == 13 && (countryId == 13 || countryId == 28)) {
                        loaded.remove(coverageItem);
                    }
                }
                cursor.close();
                databaseHelper.close();
                database.close();
            } catch (Exception exc) {
                System.out.println(exc.toString());
                if (cursor != null) {
                    cursor.close();
                }
                databaseHelper.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showCategories(aVoid);
        }

        protected void showCategories(Void aVoid) {
            // The list is published on the UI thread, so hasSelection and saveCoverage see the
            // loaded items only from this point on.
            categories = loaded;
            categoriesList.setAdapter(new ProductCoverageAdapter(getBaseContext(), categories));
        }
    }

    /**
     * Handles a single category. setItem must be called before execute, because doInBackground
     * reads item.
     */
    private class SaveCoverageTask extends AsyncTask<Void, Void, Void> {
        DatabaseHelper databaseHelper;
        SQLiteDatabase database;

        CoverageItem item;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Getting the information of the database
            databaseHelper = new DatabaseHelper(getBaseContext());
            try {
                databaseHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe);
            }
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                databaseHelper.openDatabase();
                // Enabled but not selected means a row existed and the user cleared it, so the row
                // is deleted.
                if (item.isEnabled() && !item.isSelected()) {
                    String sql = "DELETE FROM T_PRODUCT_COVERAGE WHERE ID_BRAND = ? AND ID_CATEGORY = ? AND POS_CODE = ?";
                    database.execSQL(sql, new String[]{String.valueOf(brandId), String.valueOf(item.getCategoryId()), posCode});
                }
                // Selected but not enabled means the user ticked a category that had no row, so a
                // row is inserted. If both flags are true, or both are false, the task writes
                // nothing.
                if (item.isSelected() && !item.isEnabled()) {
                    String sql = "INSERT INTO T_PRODUCT_COVERAGE (ID_BRAND, ID_CATEGORY, POS_CODE) VALUES ( ?, ?, ?)";
                    database.execSQL(sql, new String[]{String.valueOf(brandId), String.valueOf(item.getCategoryId()), posCode});
                }
                databaseHelper.close();
                database.close();
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }

        protected void onSaveFinished(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        public void setItem(CoverageItem item) {
            this.item = item;
        }
    }
}
