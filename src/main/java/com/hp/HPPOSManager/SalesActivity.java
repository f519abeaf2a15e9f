/*
 * Shows a searchable list of brands read from the local SQLite database and opens SalesProducts
 * for the brand the user taps. onCreate sets up the custom action bar and the notification badge,
 * reads the appointment, POS and subretail extras and the country id from shared preferences, then
 * starts BrandLoadTask. Each text change in the SearchView stores the lowercased query and starts
 * BrandSearchTask, which runs the same brand query with a LIKE filter on the name. Both tasks
 * refresh and open the database on the main thread and read rows on a worker thread. When a task
 * finishes, it replaces both the list's adapter and its item click listener.
 */
package com.hp.HPPOSManager;

import android.app.Activity;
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

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener {

    SearchView searchView;
    ListView brandsList;
    TextView emptyView;

    List<IdLabel> brands;
    /**
     * Written on the main thread by onQueryTextChange, then read and wrapped in wildcards by
     * BrandSearchTask on its worker thread.
     */
    String searchQuery;
    String appointmentId;
    String brandName;
    int subretailId;
    /**
     * Read from preferences in onCreate; both tasks choose their query by this value.
     */
    int countryId;

    /**
     * Shared by both tasks; each task assigns it and closes it inside its own doInBackground.
     */
    Cursor cursor;

    /**
     * Static, so every instance of this class shares one reference; each onCreate points it at its
     * own badge view.
     */
    public static TextView notificationBadge;

    /**
     * A new task is made on each call, because an AsyncTask instance can be executed only once.
     */
    private void loadBrands(){
        BrandLoadTask brandLoadTask = new BrandLoadTask();
        brandLoadTask.execute();
    }

    /**
     * Called on every query change; execute() uses AsyncTask's serial executor, so searches run
     * one after another in the order typed and the last one sets the final adapter.
     */
    private void filterBrands(){
        BrandSearchTask brandSearchTask = new BrandSearchTask();
        brandSearchTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so anything it changes on this activity is in place when the
        // layout is inflated.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.sales);



        // Replaces the default title with the generic_bar layout; the title and notification views
        // looked up below belong to that custom view.
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView actionBarView = (TextView) findViewById(R.id.generic_bar_title);
        actionBarView.setText(getResources().getString(R.string.sales_title));

        ImageView notificationButton=(ImageView)findViewById(R.id.generic_notification_image_view);

        notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SalesActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences preferences=getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounter=preferences.getInt("notificationCounter",0);
        notificationBadge=(TextView)findViewById(R.id.generic_notification_counter_badge);

        // A stored counter of 0, or no stored value, hides the badge; any other value is shown as
        // its number, e.g. 3 shows "3".
        if(notificationCounter==0){
            notificationBadge.setVisibility(View.GONE);

        }
        else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        searchView = findViewById(R.id.search_brands);
        brandsList = findViewById(R.id.list_brands);
        // These extras are passed on to SalesProducts when a brand is tapped; a missing
        // idSubretail becomes 0.
        appointmentId=getIntent().getStringExtra("AppointmentID");
        brandName=getIntent().getStringExtra("brandName");
        subretailId=getIntent().getIntExtra("idSubretail",0);

        searchView.setOnQueryTextListener(this);
        // Returning false keeps SearchView's default close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });



        // Expands the search field when the collapsed view itself is tapped, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", Activity.MODE_PRIVATE);
        // Must be set before loadBrands below, because the task reads it when it picks a query; a
        // missing value becomes 0 and takes the unfiltered branch.
        countryId = sharedPreferences.getInt("userCountryId",0);

        brandsList.setEmptyView(emptyView);
        loadBrands();
    }



    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static badge in its own onCreate.
        // Clearing only while the field still holds this instance's view leaves the newer one in
        // place.
        if (notificationBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationBadge = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Takes the user to the previous screen
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false lets SearchView apply its default submit handling; filtering already
        // runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // SQLite's LIKE ignores ASCII case by default, so "HP" and "hp" match the same names; an
        // empty query still starts a search and lists every brand.
        searchQuery =s.toLowerCase();
        filterBrands();
        return false;
    }

    /**
     * Its own brands field shadows the activity's. The adapter and the click listener set in
     * onPostExecute both use this task's list, so list positions line up with the rows.
     */
    private class BrandLoadTask extends AsyncTask<Void, Void, Void> {

        List<IdLabel> brands;
        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            brands=new ArrayList<>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try
            {
                database = dbHelper.getWritableDatabase();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // If getWritableDatabase threw, database is null, rawQuery below throws, the catch
                // prints the error and onPostExecute shows an empty list.
                dbHelper.openDatabase();
                String query = "";
                // Countries 13 and 28 only list the brands of subregions 7 and 16
                if(countryId==13 || countryId==28) {
                    // The WHERE on BR keeps only brands linked to subregion 7 or 16, and DISTINCT
                    // lists a brand linked to both once. The stored label 'Otras' is replaced by the
                    // localized otherBrands text, and [ORDER] is bracketed because ORDER is an SQL
                    // keyword.
                    query= "SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+getString(R.string.otherBrands)+"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16 ORDER BY [ORDER]";
                    cursor = database.rawQuery(query,null);
                }
                else {
                    // Without a filter the LEFT JOIN yields one row per subregion link, and DISTINCT
                    // folds those rows so each brand is listed once.
                    query= "SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+getString(R.string.otherBrands)+"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND  ORDER BY [ORDER]";
                    cursor = database.rawQuery(query,null);
                }

                // Column 0 is ID_BRAND and column 1 is the relabelled BRAND_NAME, in the order of
                // the SELECT.
                while (cursor.moveToNext())
                {
                    IdLabel row = new IdLabel();
                    row.setId(cursor.getInt(0));
                    row.setLabel(cursor.getString(1));
                    brands.add(row);
                }
                cursor.close();
                dbHelper.close();
                database.close();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each load builds a new adapter from this task's list, replacing whatever the list
            // showed before.
            brandsList.setAdapter(new BrandAdapter2(SalesActivity.this, brands));

            //Item click listener
            brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes this task's list; brandID is sent as a String, and posCode
                    // is copied from the intent that started this activity.
                    String brandID = Integer.toString(brands.get(position).id);
                    Intent intent = new Intent(getApplicationContext(),SalesProducts.class);
                    intent.putExtra("brandName",brands.get(position).label);
                    intent.putExtra("brandID",brandID);
                    intent.putExtra("AppointmentID",appointmentId);
                    intent.putExtra("posCode",getIntent().getStringExtra("posCode"));
                    intent.putExtra("idSubretail",subretailId);

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Follows the same flow as BrandLoadTask with a name filter added; its results replace the
     * adapter and the click listener, so a tap maps into the filtered list.
     */
    private class BrandSearchTask extends AsyncTask<Void, Void, Void> {
        List<IdLabel> brands;
        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            brands=new ArrayList<>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try
            {
                database = dbHelper.getWritableDatabase();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Wraps the stored query for a substring match, e.g. "ca" becomes "%ca%"; an empty
                // query gives "%%", which matches every name.
                searchQuery="%"+searchQuery+"%";

                dbHelper.openDatabase();
                String query = "";
                // Countries 13 and 28 only list the brands of subregions 7 and 16
                if(countryId==13 || countryId==28) {
                    // The parentheses are needed because AND binds tighter than OR; without them,
                    // rows of subregion 7 would skip the name test. B.BRAND_NAME is the relabelled
                    // name, so the search matches the localized text shown in place of 'Otras'.
                    query= "SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+getString(R.string.otherBrands)+"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where (BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16) and B.BRAND_NAME like ? ORDER BY [ORDER]";
                    // The pattern is bound as a parameter; a % or _ typed by the user still acts
                    // as a LIKE wildcard.
                    cursor = database.rawQuery(query,new String[]{searchQuery});
                }
                else {
                    // No subregion filter here; DISTINCT lists brands with several links once, as
                    // in the full load.
                    query= "SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+getString(R.string.otherBrands)+"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where B.BRAND_NAME like ? ORDER BY [ORDER]";
                    cursor = database.rawQuery(query,new String[]{searchQuery});
                }

                while (cursor.moveToNext())
                {
                    IdLabel row = new IdLabel();
                    row.setId(cursor.getInt(0));
                    row.setLabel(cursor.getString(1));
                    brands.add(row);
                }
                cursor.close();
                dbHelper.close();
                database.close();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            brandsList.setAdapter(new BrandAdapter2(SalesActivity.this, brands));
            brandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String brandID = Integer.toString(brands.get(position).id);
                    Intent intent = new Intent(getApplicationContext(),SalesProducts.class);
                    intent.putExtra("brandName",brands.get(position).label);
                    intent.putExtra("brandID",brandID);
                    intent.putExtra("AppointmentID",appointmentId);
                    intent.putExtra("posCode",getIntent().getStringExtra("posCode"));
                    intent.putExtra("idSubretail",subretailId);

                    startActivity(intent);
                }
            });
        }
    }
}
