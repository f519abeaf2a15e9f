/*
 * Shows the brands available for price registration, loads them from the local SQLite database in
 * background tasks, and lets the user narrow the list with a search box. onCreate reads the
 * country id from user preferences and the appointment, POS code and subretail from the launching
 * intent, then starts LoadAllBrandsTask; every change to the search text starts a
 * SearchBrandsTask. Each task puts a new list into brandsArrayList when it starts, and binds the
 * list view only if that list is still current when it finishes, so only the task started last is
 * shown. Tapping a brand opens PriceRegistrationProducts with that brand and the values received
 * from the intent.
 */
package com.hp.HPPOSManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PriceRegistrationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    SearchView searchView;
    /**
     * Replaced by each task's onPreExecute; whether it is still the same list object tells a
     * finishing task whether its results are the latest.
     */
    List<IdLabel> brandsArrayList;
    ListView listViewBrands;
    /**
     * Public static, so the value is held by the class rather than by one screen; it is set from
     * the intent in onCreate and passed on when a brand is tapped.
     */
    public static String appointmentId;
    String posCode, brandName;
    int idSubretail, countryId;
    /**
     * Assigned in onCreate; shows the unread notification count and is hidden when the count is
     * zero.
     */
    public static TextView notificationCounterBadge;

    /**
     * Loads all brands, or only those of subregions 7 and 16 for countries 13 and 28, then binds
     * them with a click handler that opens the brand's products.
     */
    private class LoadAllBrandsTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dBHelper;
        SQLiteDatabase database;
        List<IdLabel> results;

        @Override
        protected void onPreExecute() {
            // A fresh list lets an earlier task that is still running keep its own list, which
            // then fails the identity check in onPostExecute.
            brandsArrayList = new ArrayList<IdLabel>();
            results = brandsArrayList;
            dBHelper = new DatabaseHelper(getBaseContext());
            try {
                // An IOException from the refresh is only printed, and loading goes on with the
                // connection opened below.
                dBHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try{
                // If opening fails, database stays null; rawQuery then throws inside
                // doInBackground, the exception is printed, and an empty list is bound.
                database = dBHelper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }



        // Automatically executed in its own thread
        @Override
        protected Void doInBackground(Void... param) {


            Cursor cursor = null;
            try {


                dBHelper.openDatabase();

                // Countries 13 and 28 only see brands linked to subregion 7 or 16; any other
                // value, including the default 0, lists every brand. DISTINCT lists a brand linked to
                // several subregions once.
                if(countryId == 13 || countryId == 28) {
                    // The subquery replaces the stored name 'Otras' with the localized otherBrands
                    // string before DISTINCT and the sort. [ORDER] is bracketed because ORDER is
                    // an SQL keyword. Column 0 is the name and column 1 is the id.
                    cursor = database.rawQuery("SELECT DISTINCT B.BRAND_NAME,B.ID_BRAND FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+ getString(R.string.otherBrands) +"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16 ORDER BY [ORDER]", null);
                }
                else {
                    // The LEFT JOIN keeps brands that have no subregion rows, so with no WHERE
                    // every brand in T_BRANDS appears.
                    cursor = database.rawQuery("SELECT DISTINCT B.BRAND_NAME,B.ID_BRAND FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+ getString(R.string.otherBrands) +"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND ORDER BY [ORDER]", null);
                }

                // An exception while reading stops the loop; rows already added stay in results
                // and are still shown.
                while (cursor.moveToNext()) {

                    IdLabel brand  = new IdLabel();

                    brand.setLabel(cursor.getString(0));
                    // The ID is taken from the query's second column.
                    brand.setId(cursor.getInt(1));
                    results.add(brand);


                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                // database is null when opening failed, hence the check; the cursor is closed
                // before the helper and the connection.
                if (cursor != null) cursor.close();
                dBHelper.close();
                if (database != null) database.close();
            }

            return null;

        }

        // Automatically executed on the UI thread
        @Override
        protected void onPostExecute(Void param) {



            super.onPostExecute(param);
            // results was captured in onPreExecute. If a newer task has since replaced
            // brandsArrayList, these results are stale and are dropped. Example: typing "h" then
            // "hp" starts two searches; if the "h" search ends last, it is discarded.
            if (results != brandsArrayList) return;
            listViewBrands.setAdapter(new BrandAdapter2(PriceRegistrationActivity.this,brandsArrayList));



            // position indexes brandsArrayList, which at this point is the same list the adapter
            // shows.
            listViewBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //This is the way to send values between different intents, fetching the value and sending it, to call it from the next intent
                    int bId = brandsArrayList.get(position).id;

                    Intent productsIntent = new Intent(getApplicationContext(), PriceRegistrationProducts.class);
                    productsIntent.putExtra("brandName", brandsArrayList.get(position).label);
                    // brandID is sent as a string while idSubretail is sent as an int; the
                    // receiving screen must read each with the matching getter.
                    productsIntent.putExtra("brandID", Integer.toString(bId));
                    productsIntent.putExtra("AppointmentID", appointmentId);
                    productsIntent.putExtra("posCode", posCode);
                    productsIntent.putExtra("idSubretail", idSubretail);
                    startActivity(productsIntent);

                }
            });





        }


    }

    /**
     * Same flow as LoadAllBrandsTask, with a LIKE filter on the brand name; the result columns
     * here are id first and name second.
     */
    private class SearchBrandsTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dBHelper;
        SQLiteDatabase database;
        List<IdLabel> results;
        String searchText;

        @Override
        protected void onPreExecute() {
            brandsArrayList = new ArrayList<IdLabel>();
            results = brandsArrayList;
            // Copies the search text on the UI thread when the task starts, so later typing does
            // not change what this task searches for.
            searchText = query;
            dBHelper = new DatabaseHelper(getBaseContext());
            try {
                dBHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try{
                database = dBHelper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }



        // Automatically executed in its own thread
        @Override
        protected Void doInBackground(Void... param) {


            Cursor cursor = null;
            try {

                // Wraps the text in wildcards for a substring match: "hp" becomes "%hp%". An empty
                // box gives "%%", which matches every non-null name.
                String query = "%" +searchText+"%";

                dBHelper.openDatabase();

                if(countryId == 13 || countryId == 28) {
                    // The LIKE applies to the localized name from the subquery, so the 'Otras' row
                    // matches by its translated label. The text is bound as a parameter.
                    cursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+ getString(R.string.otherBrands) +"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where (BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16) and B.BRAND_NAME like ? ORDER BY [ORDER]", new String[]{query});
                }
                else {
                    cursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '"+ getString(R.string.otherBrands) +"' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where B.BRAND_NAME like ? ORDER BY [ORDER]", new String[]{query});
                }

                while (cursor.moveToNext()) {

                    IdLabel brand  = new IdLabel();

                    // Column order differs from LoadAllBrandsTask: id at index 0, name at index 1.
                    brand.setId(cursor.getInt(0));
                    brand.setLabel(cursor.getString(1));

                    results.add(brand);


                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                if (cursor != null) cursor.close();
                dBHelper.close();
                if (database != null) database.close();
            }

            return null;

        }

        // Automatically executed on the UI thread
        @Override
        protected void onPostExecute(Void param) {



            super.onPostExecute(param);
            // Drops the results if a newer load or search has replaced brandsArrayList since this
            // task started.
            if (results != brandsArrayList) return;
            listViewBrands.setAdapter(new BrandAdapter2(PriceRegistrationActivity.this,brandsArrayList));



            listViewBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //This is the way to send values between different intents, fetching the value and sending it, to call it from the next intent
                    int bId = brandsArrayList.get(position).id;

                    Intent productsIntent = new Intent(getApplicationContext(), PriceRegistrationProducts.class);
                    productsIntent.putExtra("brandName", brandsArrayList.get(position).label);
                    productsIntent.putExtra("brandID", Integer.toString(bId));
                    productsIntent.putExtra("AppointmentID", appointmentId);
                    productsIntent.putExtra("posCode", posCode);
                    productsIntent.putExtra("idSubretail", idSubretail);
                    startActivity(productsIntent);

                }
            });





        }

    }

    private void loadBrands(){

        new LoadAllBrandsTask().execute();

    }

    /**
     * Clearing the adapter first matters: execute() swaps in a new empty brandsArrayList at once,
     * and a tap on a row still on screen would index that empty list.
     */
    private void filterBrands(){

        listViewBrands.setAdapter(null);
        new SearchBrandsTask().execute();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_price_registration);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TextView barText = (TextView) findViewById(R.id.generic_bar_title);
        barText.setMaxLines(1);
        barText.setEllipsize(TextUtils.TruncateAt.END);
        barText.setText(getResources().getString(R.string.a9));


        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PriceRegistrationActivity.this, NotificationActivity.class);
                startActivity(intent);

            }
        });

        SharedPreferences sharedPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounterValue = sharedPrefs.getInt("notificationCounter",0);

        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if(notificationCounterValue == 0){

            notificationCounterBadge.setVisibility(View.GONE);

        }else{

            notificationCounterBadge.setText(Integer.toString(notificationCounterValue));
            notificationCounterBadge.setVisibility(View.VISIBLE);

        }

        SharedPreferences appPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // Read before loadBrands runs, because both tasks branch on it; the default 0 lists every
        // brand.
        countryId = appPrefs.getInt("userCountryId", 0);

        searchView = (SearchView)findViewById(R.id.search_brands);
        listViewBrands = (ListView) findViewById(R.id.list_brands);

        // These extras are only stored and forwarded to the products screen when a brand is
        // tapped.
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        brandName = getIntent().getStringExtra("brandName");
        idSubretail = getIntent().getIntExtra("idSubretail", 0);


        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning false keeps SearchView's default close behaviour.
                return false;

            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when the view is tapped anywhere, not only on its icon.
                searchView.setIconified(false);
            }
        });


        // Started last, after countryId, the views and the intent values that the task and its
        // click handler read have been set.
        loadBrands();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Closes the screen on the action bar's up arrow; the item is still passed to the
            // superclass.
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit does nothing extra, because a search already runs on every text change.
        return false;
    }

    /**
     * Written by onQueryTextChange and read by SearchBrandsTask.onPreExecute.
     */
    String query;
    @Override
    public boolean onQueryTextChange(String newText) {

        query = newText;
        // Each keystroke starts a new search task. Older tasks still finish, but the identity
        // check drops their results.
        filterBrands();

        return false;
    }
}
