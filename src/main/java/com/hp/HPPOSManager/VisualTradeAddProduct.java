/*
 * Lets the user search products of one brand in a local SQLite table and toggle them in or out of
 * the shared selection list held statically in VisualTradeMaterialActivity.products. Each text
 * change first shows that selection. A non-empty query then starts a ProductSearchTask, which
 * opens its own database handles, runs a LIKE query in the background and, back on the UI thread,
 * lists only the rows not already selected. Tapping a listed row flips its enabled flag and adds
 * it to or removes it from the shared list. Back or Up with the search field focused returns to
 * the selection instead of leaving.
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

public class VisualTradeAddProduct extends AppCompatActivity implements SearchView.OnQueryTextListener {

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * Rows from the last published search, minus those already selected. Null means the list is
     * showing the shared selection instead, and that changes what a row tap does.
     */
    List<VisualExecutionProduct> products;
    SalesProductAdapter3 productAdapter;
    ListView productList;
    SearchView searchView;
    int brandId;
    String searchQuery;
    public static TextView notificationCounterBadge;
    int subretailId;
    TextView noProductsLegend;

    /**
     * Changes go straight into VisualTradeMaterialActivity's static list, not into a copy held by
     * this screen.
     */
    private void addToSelection(VisualExecutionProduct product) {
        VisualTradeMaterialActivity.products.add(product);
    }

    private void removeFromSelection(VisualExecutionProduct product) {
        // Finds the entry with indexOf, which compares with the product's equals, then removes it
        // by that index.
        VisualTradeMaterialActivity.products.remove(VisualTradeMaterialActivity.products.indexOf(product));
    }

    /**
     * Matches by SKU, so a new row object from a later search still counts as selected if its SKU
     * is already in the list. An empty selection returns true.
     */
    private boolean isNotSelected(VisualExecutionProduct product) {
        for (VisualExecutionProduct selection : VisualTradeMaterialActivity.products) {
            if (selection.getSku().equals(product.getSku())) {
                return false;
            }
        }
        return true;
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        // Both extras fall back to 0 when the starting intent does not carry them.
        brandId = i.getIntExtra("idBrand", 0);
        subretailId = i.getIntExtra("idSubretail", 0);
    }

    private void searchProducts() {
        searchQuery = searchView.getQuery().toString();
        // The query text must be stored before the task is constructed, because the task copies
        // searchQuery into its final field when it is created.
        new ProductSearchTask().execute();
    }

    private class ProductSearchTask extends AsyncTask<Void, Void, Void> {

        // Each run keeps its own query, rows and database handles, so a newer search started on
        // the UI thread cannot change them while this one reads.
        private final String query = searchQuery;
        private List<VisualExecutionProduct> results;
        private DatabaseHelper databaseHelper;
        private SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query. Rows go to this task's own list, so the
            // adapter currently shown keeps its own list until a new adapter is set.
            results = new ArrayList<>();
            // Each run builds its own helper and refreshes the database first. A failed refresh is
            // only printed and the query still runs. If getWritableDatabase fails, database stays
            // null, rawQuery then throws, the catch prints it and the task publishes an empty
            // list.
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
                // Wraps the text for a substring match: "ab" becomes "%ab%", which matches any SKU
                // or marketing name containing "ab".
                String localSearchQuery = "%" + query + "%";
                databaseHelper.openDatabase();

                // The four placeholders are bound in order: the pattern twice, then the brand from
                // the intent, then ActivitiesActivity.idSubretail. DISTINCT drops duplicate SKU,
                // model and name rows.
                searchCursor = database.rawQuery(
                        "SELECT DISTINCT P.SKU, P.MODEL, P.MARKETING_NAME FROM T_PRODUCT_BY_SUBRETAIL as P WHERE (P.MARKETING_NAME LIKE ? or P.SKU LIKE ?) AND P.ID_BRAND = ? AND P.ID_SUBRETAIL = ?",
                        new String[]{localSearchQuery, localSearchQuery, String.valueOf(brandId), String.valueOf(ActivitiesActivity.idSubretail)});
                while (searchCursor.moveToNext()) {
                    VisualExecutionProduct product = new VisualExecutionProduct();
                    // Column indexes follow the SELECT order: 0 is SKU, 1 is model, 2 is marketing
                    // name.
                    product.setSku(searchCursor.getString(0));
                    product.setModel(searchCursor.getString(1));
                    product.setName(searchCursor.getString(2));
                    results.add(product);
                }
            }
            catch (Exception exception) {
                System.out.println(exception.toString());
            }
            finally {
                // The finally block closes the cursor, the helper and the database after success
                // or failure, because every run opens its own handles.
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

            // The text has changed or been cleared since this search began, so its rows are out
            // of date.
            if (!query.equals(searchView.getQuery().toString())) {
                return;
            }
            // Replaces the list instead of filling it in place. If the selection holds SKU A and
            // the query returned A and B, only B is shown.
            products = new ArrayList<>();
            for (VisualExecutionProduct product : results) {
                if (isNotSelected(product)) {
                    products.add(product);
                }
            }
            // A new adapter is bound for every published search, and productAdapter is updated to
            // match so that the click handler redraws the adapter on screen.
            productAdapter = new SalesProductAdapter3(VisualTradeAddProduct.this, products);
            productList.setAdapter(productAdapter);
            productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // products is null only after resetAdapter has run. The view then shows the
                    // shared selection, so position indexes that list and the tap removes that
                    // entry from the selection.
                    if (products != null) {
                        // The enabled flag records whether the row is in the selection. One tap
                        // adds the row, and a second tap on the same row takes it out again.
                        if (products.get(position).isEnabled()) {
                            products.get(position).setEnabled(false);
                            removeFromSelection(products.get(position));
                        }
                        else {
                            products.get(position).setEnabled(true);
                            addToSelection(products.get(position));
                        }
                    }
                    else {
                        VisualTradeMaterialActivity.products.remove(position);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void resetAdapter() {
        // Nulling products switches the click handler to removal mode. The adapter wraps the
        // shared list itself, so removals show after notifyDataSetChanged.
        products = null;
        productAdapter = new SalesProductAdapter3(this, VisualTradeMaterialActivity.products);
        productList.setAdapter(productAdapter);
    }

    @Override
    public void onBackPressed() {
        // The result is set to OK on every back press, including one that only clears the search
        // focus.
        setResult(RESULT_OK);
        // With the search field focused, the first back press clears focus and shows the
        // selection. Only a later press leaves the activity.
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

        // The custom bar supplies the title, the notification button and the badge. The home arrow
        // enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setText(getResources().getString(R.string.addProduct));

        ImageView notificationButton = (ImageView)findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toNotificationActivity;
                toNotificationActivity = new Intent(VisualTradeAddProduct.this, NotificationActivity.class);
                VisualTradeAddProduct.this.startActivity(toNotificationActivity);
            }
        });

        //Setting notification badge
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A count of 0 hides the badge. Otherwise it shows the stored number, for example "3".
        if(notificationCounter==0){
            notificationCounterBadge.setVisibility(View.GONE);
        }else{
            notificationCounterBadge.setText(Integer.toString(notificationCounter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        productList = (ListView)findViewById(R.id.list_pr_products);
        searchView = (SearchView)findViewById(R.id.search_product_pr);
        noProductsLegend = (TextView)findViewById(R.id.no_products_legend);

        noProductsLegend.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed search view expands it for typing.
                searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Shows the shared selection again when the search closes. Returning false lets
                // SearchView carry out its own close handling as well.
                productAdapter = new SalesProductAdapter3(VisualTradeAddProduct.this, VisualTradeMaterialActivity.products);
                productList.setAdapter(productAdapter);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        setResult(RESULT_OK);
        // Up behaves like back: it clears search focus first and finishes only when the field is
        // not focused.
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
        // Returning false leaves submit to SearchView's default handling. Searching is driven by
        // text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke first shows the selection. Cleared text then blanks the list by removing
        // the adapter, while any other text starts a new search whose rows replace the selection
        // view.
        resetAdapter();
        if (s.length() == 0) {
            productList.setAdapter(null);
        } else {
            searchProducts();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current selection whenever the activity comes to the front, including its
        // first start.
        resetAdapter();
    }
}
