/*
 * Lets the user pick subcategories for one brand from a local SQLite database and toggle them in
 * or out of the shared static list VisualTradeMaterialActivity.subcategories. On resume and on
 * cleared search text, a SubcategoryLoadTask reads every subcategory of the brand. Typed text
 * instead runs a SubcategorySearchTask that filters those subcategories by a LIKE pattern on the
 * label. Both tasks read rows in the background and skip ones already selected by subcategory id,
 * then, on the UI thread, bind a new adapter whose row taps flip the selected flag and update the
 * shared list. Labels are read in the language chosen from the device locale by getLanguageId.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VisualTradeAddSubcategory extends AppCompatActivity implements SearchView.OnQueryTextListener {

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * Rows from the last finished load or search. Null after resetAdapter, when the list shows the
     * shared selection and a row tap removes that entry.
     */
    List<VisualExecutionSubcategory> subcategories;
    SalesProductItemAdapter subcategoryAdapter;
    ListView subcategoryList;
    SearchView searchView;
    int brandId;
    String searchQuery;
    public static TextView notificationCounterBadge;
    int subretailId;
    TextView noSubcategoriesLegend;

    /**
     * Adds directly to VisualTradeMaterialActivity's static list rather than to a copy.
     */
    private void addToSelection(VisualExecutionSubcategory subcategory) {
        VisualTradeMaterialActivity.subcategories.add(subcategory);
    }

    private void removeFromSelection(VisualExecutionSubcategory subcategory) {
        // Finds the entry with indexOf, which relies on the subcategory's equals, then removes it
        // at that index.
        VisualTradeMaterialActivity.subcategories.remove(VisualTradeMaterialActivity.subcategories.indexOf(subcategory));
    }

    /**
     * Compares subcategory ids with equals, so a fresh row from a new query counts as selected
     * when its id is already in the shared list. An empty selection gives true.
     */
    private boolean isNotSelected(VisualExecutionSubcategory subcategory) {
        for (VisualExecutionSubcategory selection : VisualTradeMaterialActivity.subcategories) {
            if (selection.getSubcategoryId().equals(subcategory.getSubcategoryId())) {
                return false;
            }
        }
        return true;
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        // Missing extras default to 0. brandId filters both queries.
        brandId = i.getIntExtra("idBrand", 0);
        subretailId = i.getIntExtra("idSubretail", 0);
    }

    private void searchSubcategories() {
        // Stores the text in the activity field, which the search task reads later when its query
        // runs in the background.
        searchQuery = searchView.getQuery().toString();
        new SubcategorySearchTask().execute();
    }

    private void loadSubcategories() {
        // Lists all of the brand's subcategories without a text filter.
        new SubcategoryLoadTask().execute();
    }

    private class SubcategorySearchTask extends AsyncTask<Void, Void, Void> {

        private List<VisualExecutionSubcategory> results;
        private DatabaseHelper databaseHelper;
        private SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query. The task fills its own list, so the adapter
            // on screen keeps its rows until publishResults sets a new one.
            results = new ArrayList<>();
            // Each run makes its own helper and refreshes the database first. Failures are only
            // printed. If no database is obtained, rawQuery throws inside runQuery and the catch
            // leaves results empty.
            databaseHelper = new DatabaseHelper(getBaseContext());
            try {
                databaseHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runQuery(params);
        }

        @Override
        protected void onPostExecute(Void response) {
            publishResults(response);
        }

        protected Void runQuery(Void... params) {
            Cursor searchCursor = null;
            try {
                // Reads the activity's searchQuery as it stands when the background query starts.
                // Wrapping gives a substring match: "cab" becomes "%cab%".
                String localSearchQuery = "%" + searchQuery + "%";
                databaseHelper.openDatabase();

                // Each brand category is joined to its child categories (C.PARENT equal to the
                // brand's ID_CATEGORY), then to their labels. The WHERE clause tests L columns, so
                // rows with no label in the chosen language drop out and the LEFT JOINs act as
                // inner joins.
                searchCursor = database.rawQuery(
                        "SELECT C.ID_CATEGORY, L.LABEL_TEXT FROM T_BRANDS_CATEGORIES AS BC\n" +
                                "LEFT JOIN T_CATEGORIES AS C\n" +
                                "ON BC.ID_CATEGORY = C.PARENT\n" +
                                "LEFT JOIN T_LOV_BY_LANGUAGE AS L\n" +
                                "ON L.ID = C.ID_LOV\n" +
                                "WHERE L.LABEL_TEXT LIKE ? AND BC.ID_BRAND = ? AND L.LANGUAGE_ID = ? \n" +
                                "ORDER BY C.ID_CATEGORY",
                        new String[]{localSearchQuery, String.valueOf(brandId), String.valueOf(getLanguageId())});
                while (searchCursor.moveToNext()) {
                    VisualExecutionSubcategory subcategory = new VisualExecutionSubcategory();
                    // Column 0 is the child category id and column 1 its label text, in the SELECT
                    // order.
                    subcategory.setSubcategoryId(searchCursor.getString(0));
                    subcategory.setSubcategoryName(searchCursor.getString(1));
                    // Already selected subcategories are skipped while the rows are read, so the
                    // published list holds only candidates to add.
                    if (isNotSelected(subcategory)) {
                        results.add(subcategory);
                    }
                }
            }
            catch (Exception exception) {
                System.out.println(exception.toString());
            }
            finally {
                // The finally block closes the cursor, the helper and the database whether the
                // query succeeded or threw.
                if (searchCursor != null) {
                    searchCursor.close();
                }
                databaseHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        protected void publishResults(Void response) {
            super.onPostExecute(response);

            // The task's list becomes the activity's list, and a fresh adapter replaces whatever
            // the view was showing.
            subcategories = results;
            subcategoryAdapter = new SalesProductItemAdapter(VisualTradeAddSubcategory.this, subcategories);
            subcategoryList.setAdapter(subcategoryAdapter);
            subcategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // subcategories is null only after resetAdapter. The view then shows the
                    // shared selection, so position indexes that list and the tap removes that
                    // entry.
                    if (subcategories != null) {
                        // The selected flag records membership. A tap adds an unselected row to
                        // the shared list, and a second tap removes it again.
                        if (subcategories.get(position).isSelected()) {
                            subcategories.get(position).setSelected(false);
                            removeFromSelection(subcategories.get(position));
                        }
                        else {
                            subcategories.get(position).setSelected(true);
                            addToSelection(subcategories.get(position));
                        }
                    }
                    else {
                        VisualTradeMaterialActivity.subcategories.remove(position);
                    }
                    // Redraws the rows so the changed selected flags show.
                    subcategoryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same steps as SubcategorySearchTask, but the query has no LIKE filter. It is used for
     * cleared text and on resume.
     */
    private class SubcategoryLoadTask extends AsyncTask<Void, Void, Void> {

        private List<VisualExecutionSubcategory> results;
        private DatabaseHelper databaseHelper;
        private SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            results = new ArrayList<>();
            databaseHelper = new DatabaseHelper(getBaseContext());
            try {
                databaseHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runQuery(params);
        }

        @Override
        protected void onPostExecute(Void response) {
            publishResults(response);
        }

        protected Void runQuery(Void... params) {
            Cursor cursor = null;
            try {
                // The query takes two parameters, brand and language, in that order.
                databaseHelper.openDatabase();

                cursor = database.rawQuery(
                        "SELECT C.ID_CATEGORY, L.LABEL_TEXT FROM T_BRANDS_CATEGORIES AS BC\n" +
                                "LEFT JOIN T_CATEGORIES AS C\n" +
                                "ON BC.ID_CATEGORY = C.PARENT\n" +
                                "LEFT JOIN T_LOV_BY_LANGUAGE AS L\n" +
                                "ON L.ID = C.ID_LOV\n" +
                                "WHERE BC.ID_BRAND = ? AND L.LANGUAGE_ID = ? \n" +
                                "ORDER BY C.ID_CATEGORY",
                        new String[]{String.valueOf(brandId), String.valueOf(getLanguageId())});
                while (cursor.moveToNext()) {
                    VisualExecutionSubcategory subcategory = new VisualExecutionSubcategory();
                    subcategory.setSubcategoryId(cursor.getString(0));
                    subcategory.setSubcategoryName(cursor.getString(1));
                    // Skips subcategories already in the shared selection, so for example id 7
                    // disappears from the list once chosen.
                    if (isNotSelected(subcategory)) {
                        results.add(subcategory);
                    }
                }
            }
            catch (Exception exception) {
                System.out.println(exception.toString());
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
                databaseHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        protected void publishResults(Void response) {
            super.onPostExecute(response);

            // The list on screen becomes this task's result. Taps use the same toggle rules as the
            // search task.
            subcategories = results;
            subcategoryAdapter = new SalesProductItemAdapter(VisualTradeAddSubcategory.this, subcategories);
            subcategoryList.setAdapter(subcategoryAdapter);
            subcategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (subcategories != null) {
                        if (subcategories.get(position).isSelected()) {
                            subcategories.get(position).setSelected(false);
                            removeFromSelection(subcategories.get(position));
                        }
                        else {
                            subcategories.get(position).setSelected(true);
                            addToSelection(subcategories.get(position));
                        }
                    }
                    else {
                        // Reached when the adapter shows the shared selection. The tap removes the
                        // tapped entry from that list.
                        VisualTradeMaterialActivity.subcategories.remove(position);
                    }
                    subcategoryAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void resetAdapter() {
        // Nulling subcategories puts the click handler into removal mode until a task publishes
        // again. The adapter wraps the shared list itself.
        subcategories = null;
        subcategoryAdapter = new SalesProductItemAdapter(this, VisualTradeMaterialActivity.subcategories);
        subcategoryList.setAdapter(subcategoryAdapter);
    }

    private int getLanguageId() {
        // Maps the locale's language code to the LANGUAGE_ID stored in the label table. "en" gives
        // 1, "pt" gives 3, and any other code, such as "fr", gives 2.
        String languageCode = getResources().getConfiguration().locale.getLanguage();
        int languageId;
        switch (languageCode) {
            case "en":
                languageId = 1;
                break;
            case "pt":
                languageId = 3;
                break;
            default:
                languageId = 2;
        }
        return languageId;
    }

    @Override
    public void onBackPressed() {
        // OK is set on every back press, even one that only clears the search focus.
        setResult(RESULT_OK);
        // With the search field focused, the first back press clears focus and shows the
        // selection. A later press leaves.
        if (searchView.hasFocus()) {
            searchView.clearFocus();
            resetAdapter();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.hp.HPPOSManager.theme.LocaleUtil.applySavedLanguage(this);
        readIntentExtras();
        setContentView(R.layout.price_registration_add_product);

        // The custom bar holds the title, the notification button and the badge. The home arrow is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setText(getResources().getString(R.string.addSubcategory));

        ImageView notificationButton = (ImageView)findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toNotificationActivity;
                toNotificationActivity = new Intent(VisualTradeAddSubcategory.this, NotificationActivity.class);
                VisualTradeAddSubcategory.this.startActivity(toNotificationActivity);
            }
        });

        //Setting notification badge
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A stored count of 0 hides the badge. Otherwise it shows the number.
        if(notificationCounter==0){
            notificationCounterBadge.setVisibility(View.GONE);
        }else{
            notificationCounterBadge.setText(Integer.toString(notificationCounter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        subcategoryList = (ListView)findViewById(R.id.list_pr_products);
        searchView = (SearchView)findViewById(R.id.search_product_pr);
        noSubcategoriesLegend = (TextView)findViewById(R.id.no_products_legend);

        noSubcategoriesLegend.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search view when it is tapped while collapsed.
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Shows the shared selection when the search closes. Returning false keeps
                // SearchView's own close behaviour.
                subcategoryAdapter = new SalesProductItemAdapter(VisualTradeAddSubcategory.this, VisualTradeMaterialActivity.subcategories);
                subcategoryList.setAdapter(subcategoryAdapter);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setResult(RESULT_OK);
        // Up acts like back: it clears search focus if set and otherwise finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            if (searchView.hasFocus()) {
                searchView.clearFocus();
                resetAdapter();
            } else {
                this.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to SearchView. Results come from text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The selection shows first, then is replaced when the task finishes. Empty text reloads
        // the full brand list instead of blanking it.
        resetAdapter();
        if (s.length() == 0) {
            loadSubcategories();
        } else {
            searchSubcategories();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the full list on each return to the front, so subcategories chosen since the
        // last load are filtered out.
        loadSubcategories();
    }
}
