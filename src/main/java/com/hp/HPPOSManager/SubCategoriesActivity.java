/*
 * Lists the child categories of one parent category, labelled in the current language, and opens
 * the brand screen for the one tapped, passing the point of sale along. Each resume reloads the
 * list in a background task, marking a subcategory selected when it has at least one non-Completed
 * T_SOS row at the current point of sale. Subcategory 33 is left out unless the user's country is
 * 12 or 27. It reuses the parent screen's layout and grid id.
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

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubCategoriesActivity extends androidx.appcompat.app.AppCompatActivity  {
    String categoryName;
    GridView gridView;

    /**
     * Replaced by each finished load; tap positions index into it.
     */
    List<ShareOfShellCategory> subCategories;

    int categoryId;
    String posCode;
    ShareOfShellCategoryAdapter adapter;

    /**
     * Static, and set again by each onCreate to that instance's badge view.
     */
    public static TextView notificationBadge;
    int countryId;
    /**
     * The query is limited to one subcategory id, so the distinct count is 0 or 1; true means that
     * subcategory has at least one non-Completed T_SOS row at this POS. The finally block closes
     * the cursor even when reading throws; the database stays open for the caller.
     */
    private boolean isSubCategoryComplete(int subCategoryId, SQLiteDatabase database) {

        Cursor c = database.rawQuery("SELECT COUNT(DISTINCT ID_SUBCATEGORY) FROM T_SOS WHERE [STATUS] != ? and ID_SUBCATEGORY = ? AND POS_CODE = ?",
                new String[]{"Completed", String.valueOf(subCategoryId), posCode});
        int brandedCount = 0;
        try {
            if (c.moveToNext()) {
                brandedCount = c.getInt(0);
            }
        } finally {
            c.close();
        }

        return brandedCount == 1;
    }

    private void loadSubCategories() {
        LoadSubCategoriesTask task = new LoadSubCategoriesTask();
        task.execute();
    }

    private void readIntentExtras() {
        categoryName = this.getIntent().getStringExtra("categoryName");
        // Falls back to category 3 when the extra is missing.
        categoryId = this.getIntent().getIntExtra("idCategory", 3);
        posCode = this.getIntent().getStringExtra("posCode");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);
    
        setContentView(R.layout.activity_share_of_shell);

        readIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitleTextView = (TextView) findViewById(R.id.generic_bar_title);
        toolbarTitleTextView.setText(categoryName);

        ImageView notificationImg = findViewById(R.id.generic_notification_image_view);
        notificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubCategoriesActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        // we load shared preferences for the user and check the length of notification queue
        SharedPreferences userPref = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = userPref.getInt("notificationCounter", 0);

        notificationBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);

        if(notificationCounter == 0){
            notificationBadge.setVisibility(View.GONE);
        }else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }


        gridView = (GridView) findViewById(R.id.listCategoriesSoS);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the parent id along with the tapped subcategory's id and name.
                Intent i = new Intent(SubCategoriesActivity.this, BrandsShareOfShellActivity.class);
                i.putExtra("subCategoryName", subCategories.get(position).getName());
                i.putExtra("posCode", posCode);
                i.putExtra("idCategory", categoryId);
                i.putExtra("idSubCategory", subCategories.get(position).getCategoryId());
                startActivity(i);
            }
        });
        // Read at the end of onCreate, which runs before the onResume that starts the load, so the
        // filter sees this value.
        countryId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId", 0);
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
        // Reloads on every resume, so coming back from the brand screen rereads the selected
        // marks.
        loadSubCategories();
    }
    /**
     * Same mapping as the parent screen: en gives 1, pt gives 3, es or any other language gives 2.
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
     * Unlike the parent screen's load, this query has no role or status filter: it takes every
     * child of categoryId with a label in the current language, sorted by ORDER. Each run builds
     * its own list, so an older run never adds to a newer one.
     */
    private class LoadSubCategoriesTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;
        List<ShareOfShellCategory> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                dbHelper.openDatabase();
                // The WHERE test on LOV.LANGUAGE_ID drops children without a label in that
                // language despite the LEFT JOIN.
                String query = "SELECT " +
                        "ID_CATEGORY, LABEL_TEXT, LEVEL, PARENT, [ORDER], STATUS " +
                        "FROM T_CATEGORIES as C LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID " +
                        "WHERE PARENT = ? AND LOV.LANGUAGE_ID = ? " +
                        "ORDER BY [ORDER]";
                cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId), String.valueOf(getLanguageIndex())});

                while (cursor.moveToNext()) {
                    ShareOfShellCategory subCategory = new ShareOfShellCategory();
                    subCategory.setCategoryId(cursor.getInt(0));
                    subCategory.setName(cursor.getString(1));
                    subCategory.setLevel(cursor.getString(2));
                    subCategory.setParent(cursor.getInt(3));
                    subCategory.setOrder(cursor.getInt(4));
                    subCategory.setStatus(cursor.getInt(5));

                    subCategory.setSelected(isSubCategoryComplete(subCategory.getCategoryId(), database));
                    loaded.add(subCategory);
                    // Drops subcategory 33 right after adding it unless the country is 12 or 27,
                    // the same countries for which the parent screen keeps it.
                    if (cursor.getInt(0)== 33 && countryId != 12 && countryId != 27) {
                        loaded.remove(subCategory);
                    }
                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is rebuilt around the new list on each load rather than updated in
            // place.
            subCategories = loaded;
            adapter = new ShareOfShellCategoryAdapter(SubCategoriesActivity.this.getBaseContext(), subCategories);
            gridView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dbHelper = new DatabaseHelper(SubCategoriesActivity.this.getBaseContext());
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
}
