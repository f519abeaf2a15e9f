/*
 * Shows a grid of the sub-categories under the category passed in the intent, labeled in the
 * device language, and opens POSLayoutChecked for the tapped one. onResume starts
 * CategoryLoadTask, which reads the children with their language labels. The task marks an item
 * selected when isLayoutSubmitted finds a stored layout type for this POS, and drops category 33
 * outside two countries. onPostExecute swaps the new list into subCategories and a fresh adapter.
 * The grid is therefore rebuilt after every return from POSLayoutChecked.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class POSLayoutSubCategoriesActivity extends AppCompatActivity{

    String categoryName;
    /**
     * idCategory is the parent whose children are listed, and it is forwarded unchanged to
     * POSLayoutChecked. userCountryId comes from preferences.
     */
    int idCategory, userCountryId;
    String appointmentId;
    List<ShareOfShellCategory> subCategories;
    GridView categoryGrid;
    ShareOfShellCategoryAdapter adapter;
    /**
     * Static, so it refers to the badge of the latest created instance; each onCreate reassigns
     * it.
     */
    public static TextView notificationBadge;
    String posCode;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        this.setContentView(R.layout.activity_share_of_shell);
        this.readIntentExtras();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setText(categoryName);
        ImageView buttonNotification = (ImageView) findViewById(R.id.generic_notification_image_view);
        buttonNotification.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent toNotification = new Intent(POSLayoutSubCategoriesActivity.this, NotificationActivity.class);
                startActivity(toNotification);
            }
        });
        SharedPreferences pref = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = pref.getInt("notificationCounter", 0);
        // The badge is hidden when the stored counter is 0, which is also the default, and
        // otherwise shows the count.
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        this.categoryGrid = (GridView) findViewById(R.id.listCategoriesSoS);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toPOSLayout = new Intent(POSLayoutSubCategoriesActivity.this, POSLayoutChecked.class);
                toPOSLayout.putExtra("subCategoryName", subCategories.get(position).getName());
                toPOSLayout.putExtra("idCategory", idCategory);
                toPOSLayout.putExtra("idSubCategory", subCategories.get(position).getCategoryId());
                toPOSLayout.putExtra("posCode", posCode);
                toPOSLayout.putExtra("appointmentId", appointmentId);
                startActivity(toPOSLayout);

            }
        });
        SharedPreferences preferences = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read in onCreate, before onResume starts the first load, so CategoryLoadTask sees it
        // when filtering category 33. It is 0 when never saved.
        this.userCountryId = preferences.getInt("userCountryId",0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a task that fills a fresh list, swapped in on the UI thread when done. Because onResume
     * calls this, the grid is rebuilt when the user comes back from POSLayoutChecked.
     */
    private void loadCategories(){
        CategoryLoadTask loadTask = new CategoryLoadTask();
        loadTask.execute();
    }

    /**
     * Maps the current locale's language code to the LANGUAGE_ID used by T_LOV_BY_LANGUAGE.
     * Example: pt gives 3, while fr falls to the default and gives 2.
     */
    private int getLanguageId() {
        int languageId = 0;
        String languageCode = this.getResources().getConfiguration().locale.getLanguage();
        switch (languageCode) {
            case "en": {
                languageId = 1; //EN languange
                break;
            }
            case "es": {
                languageId = 2; //ES languange
                break;
            }
            case "pt": {
                languageId = 3; //PT languange
                break;
            }
            default: {
                languageId = 2; //any other language falls back to ES
                break;
            }
        }
        return languageId;
    }

    private void readIntentExtras(){
        this.categoryName = this.getIntent().getStringExtra("categoryName");
        // Defaults to 3 when the extra is absent.
        this.idCategory = this.getIntent().getIntExtra("idCategory", 3);
        this.appointmentId = this.getIntent().getStringExtra("appointmentId");
        this.posCode = this.getIntent().getStringExtra("posCode");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadCategories();
    }

    private class CategoryLoadTask  extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;
        /**
         * Each task run builds a new list and publishes it only in onPostExecute, so the grid
         * keeps the previous list until loading ends.
         */
        List<ShareOfShellCategory> loaded = new ArrayList<ShareOfShellCategory>();

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the handle is ready when the query
            // starts.
            dbHelper = new DatabaseHelper(POSLayoutSubCategoriesActivity.this.getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try{
                database = dbHelper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try{
                dbHelper.openDatabase();
                // Selects the rows whose PARENT is idCategory and whose label matches the language
                // id, sorted by ORDER. The filter on LOV.LANGUAGE_ID drops categories that have no
                // label in that language, even though the join is a LEFT JOIN.
                cursor = database.rawQuery("SELECT DISTINCT " +
                                "ID_CATEGORY, " +
                                "LABEL_TEXT, " +
                                "LEVEL, " +
                                "PARENT, " +
                                "[ORDER], " +
                                "STATUS " +
                                "FROM T_CATEGORIES as C LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID " +
                                "WHERE PARENT = ? " +
                                "AND LOV.LANGUAGE_ID = ? ORDER BY [ORDER]",
                        new String[]{String.valueOf(idCategory),String.valueOf(getLanguageId())});
                while (cursor.moveToNext()) {
                    ShareOfShellCategory item = new ShareOfShellCategory();
                    item.setCategoryId(cursor.getInt(0));
                    item.setName(cursor.getString(1));
                    item.setLevel(cursor.getString(2));
                    item.setParent(cursor.getInt(3));
                    item.setOrder(cursor.getInt(4));
                    item.setStatus(cursor.getInt(5));
                    // isLayoutSubmitted queries this same open handle once per row, before the
                    // finally block closes it.
                    item.setSelected(isLayoutSubmitted(item.getCategoryId(), database));
                    loaded.add(item);

                    //Category 33 is only kept for the countries 12 and 27
                    if(cursor.getInt(0) == 33) {
                        if(userCountryId!=12 && userCountryId!=27) {
                            loaded.remove(item);
                        }
                    }
                }
            }catch (Exception e){
                // An exception stops the loop, but the items read so far stay in loaded and are
                // still shown.
                System.out.println(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Both the helper and the handle are closed here, so each run reopens them in
                // onPreExecute.
                dbHelper.close();
                if (database != null) {
                    database.close(); // We close the database after read all the data
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the UI thread, so the grid and the click listener switch to the new list
            // together.
            subCategories = loaded;
            adapter = new ShareOfShellCategoryAdapter(getBaseContext(), subCategories);
            categoryGrid.setAdapter(adapter);
        }
    }
    /**
     * True when a row with a nonzero layout type exists for this code and POS. When no row is
     * found, storedCategoryId stays 0, so a code of 0 also returns true.
     */
    private boolean isLayoutSubmitted(int code, SQLiteDatabase database) {
        Cursor filter = database.rawQuery("SELECT ID_CATEGORY FROM T_POS_LAYOUT " +
                        "WHERE ID_CATEGORY = ? and ID_POS_LAYOUT_TYPE!=0 " +
                        "and POS_CODE = ?",
                new String[]{String.valueOf(code), posCode});
        // Only the first matching row is read. Example: code 15 with a row of type 4 gives
        // storedCategoryId 15 and returns true; with no such row the value stays 0 and the result
        // is false.
        int storedCategoryId = 0;
        try {
            if (filter.moveToNext()) {
                storedCategoryId = filter.getInt(0);
            }
        } finally {
            filter.close();
        }
        if (storedCategoryId == code) {
            return true;
        } else {
            return false;
        }
    }
}
