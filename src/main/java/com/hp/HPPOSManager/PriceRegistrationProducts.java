/*
 * Lists the products of one brand at one point of sale so their prices can be registered.
 * loadProducts starts a fixed chain of tasks. LoadDbPricesTask reads local prices and keeps those
 * of the current subretail in prices, then FetchPromoPricesTask asks the web service for the
 * products already registered. For country ids 13 and 28, LoadDbProductsTask then appends local
 * products that have no registration yet, and otherwise the list is shown at once. The chain runs
 * on create, on swipe refresh and on every resume after the first. The search box filters the
 * loaded list by name or SKU.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PriceRegistrationProducts extends AppCompatActivity implements SearchView.OnQueryTextListener  {

    /**
     * Lets onResume skip the first resume, which directly follows onCreate, so the load is not run
     * twice on start.
     */
    boolean resumedOnce;
    /**
     * Static, so every onCreate overwrites the values for all code reading them; they come from
     * intent extras.
     */
    public static String brandName, brandId, posCode, appointmentId;
    /**
     * products is what the list shows; unfilteredProducts is a copy of only the server rows, used
     * to skip duplicates when local rows are added. FetchPromoPricesTask replaces both lists with
     * new ones on each load.
     */
    public static List<PriceRegistrationItem> products, unfilteredProducts;
    /**
     * Maps SKU to the local price for the current subretail. Entries are only added or overwritten
     * here, never removed.
     */
    public static HashMap<String, String> prices = new HashMap<String, String>();

    int countryId;
    public static Boolean isLoaded = false;
    /**
     * Shared by both database tasks. Each task creates them in onPreExecute and closes them in its
     * finally block.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Raw price rows of all subretails; filtered down into prices once the query finishes.
     */
    List<SalesItem> dbPrices;
    int subretailId;

    SearchView searchView;
    ListView productList;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addButton;
    public static TextView notificationBadge;

    private void setupSearch(){
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
    }

    private void loadProducts(){
        // Load List of Prices
        new LoadDbPricesTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The dialog is built before super.onCreate, which works because it only needs the
        // activity as context and the resources.
        resumedOnce = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.price_registration_products);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView textView = findViewById(R.id.generic_bar_title);

        // Get country ID
        SharedPreferences preferences = getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences",
                Context.MODE_PRIVATE
        );

        // Defaults to 0 when no country is stored, which takes the else branches below.
        countryId = preferences.getInt("userCountryId", 0);

        searchView = (SearchView) findViewById(R.id.search_products);

        // Brand name
        brandName = getIntent().getStringExtra("brandName");
        brandId = getIntent().getStringExtra("brandID");
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        // Defaults to 0 when the extra is missing; the local product query and the price filter
        // both use this value.
        subretailId = getIntent().getIntExtra("idSubretail", 0);

        // Set the brand name as the title of the generic bar
        textView.setText(brandName);

        // Notification Bell.
        ImageView notificationImageView = (ImageView)findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PriceRegistrationProducts.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        int numberOfNotifications = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        // A count of zero hides the badge instead of showing "0".
        if(numberOfNotifications == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(numberOfNotifications));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        productList = (ListView) findViewById(R.id.list_pr_products);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.refreshProducts);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hp_blue));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared at once because the progress dialog shown by the
                // tasks indicates the reload instead.
                swipeRefresh.setRefreshing(false);
                loadProducts();
            }

        });

        // Expand searchView on click
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        setupSearch();

        addButton = (FloatingActionButton) findViewById(R.id.prd_plus);
        // For these two country ids the add button is hidden, and FetchPromoPricesTask also adds
        // local unregistered products to the list; the two checks use the same ids.
        if(countryId == 13 || countryId == 28){
            addButton.hide();
        }else{
            addButton.show();
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PriceRegistrationRegisterBrazil.class);
                    intent.putExtra("brandName", brandName);
                    intent.putExtra("brandID", brandId);
                    intent.putExtra("AppointmentID", appointmentId);
                    intent.putExtra("posCode", posCode);
                    intent.putExtra("idSubretail", subretailId);
                    // Request code 0; when the registration screen returns, onResume runs again
                    // and reloads the list, because resumedOnce is already true.
                    startActivityForResult(intent, 0);
                }
            });
        }

        // The adapter is set later, in a task's onPostExecute. With this footer added, ListView
        // wraps that adapter in a HeaderViewListAdapter, which onQueryTextChange depends on when
        // it casts.
        loadProducts();

        LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_footer, null, false);
        productList.addFooterView(view);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering is done in
        // onQueryTextChange as the text changes.
        return false;
    }

    /**
     * Keeps items whose name or SKU contains the text, ignoring case. For example "ab" keeps both
     * "Lab Pro" and SKU "AB12". An empty text matches every item and restores the full list.
     * products itself is never changed; only the adapter's items are replaced.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        List<PriceRegistrationItem> adapterItemsList = new ArrayList<PriceRegistrationItem>();

        // Before the first load finishes there is nothing to filter, so typing is ignored.
        if (products == null || productList.getAdapter() == null) {
            return false;
        }

        for (PriceRegistrationItem item : products) {
            if (item.getProductName().toLowerCase().contains(newText.toLowerCase()) || item.getSku().toLowerCase().contains(newText.toLowerCase())) {
                adapterItemsList.add(item);
            }
        }

        if (products.size() > 0) {

            ((PriceListAdapter) ((HeaderViewListAdapter) productList.getAdapter()).getWrappedAdapter()).setItems(adapterItemsList);

        }

        return false;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Every resume after the first reloads the whole chain, so prices or registrations saved
        // elsewhere show up.
        if (resumedOnce) {

            // reload the information
            loadProducts();

        } else {

            // Do nothing, everything was already loaded on the onCreate
            resumedOnce = true;

        }
    }

    /**
     * Second step of the load chain, started by LoadDbPricesTask; on its end it either shows the
     * list or hands over to LoadDbProductsTask.
     */
    private class FetchPromoPricesTask extends AsyncTask<Void, Void, Void> {
        boolean connected;
        SoapRequest service;
        @Override
        protected Void doInBackground(Void... params) {
            try{
                service.call();
            } catch (Exception e){
                System.out.print(e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            products = new ArrayList<PriceRegistrationItem>();
            unfilteredProducts = new ArrayList<>();

            super.onPreExecute();

            // Sampled before the request is sent. When offline, no rows are parsed and the list
            // ends up with the local products only (ids 13 and 28) or empty.
            connected = new NetworkChecker(getApplicationContext()).isOnline();

            // Build the web service request
            service = new SoapRequest(
                    WebServiceName.WEB_SERVICES_GET_PR_WITH_PROMO.toString(),
                    SoapActionName.WEB_SERVICES_GET_PR_WITH_PROMO.toString()
            );
            service.addProperty("posCode",posCode);
            service.addProperty("idBrand", brandId);

        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            final SoapObject response = service.getResponse();

            if (!connected) {

                progressDialog.dismiss();

            } else if (response.getPropertyCount() > 0) {

                PriceRegistrationItem registeredProduct;

                // Each property is one registered product. A row that fails, for example a
                // non-numeric ID field rejected by Integer.parseInt, is printed and skipped, and
                // the remaining rows still load.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    try {
                        SoapObject product = (SoapObject)response.getProperty(i);

                        registeredProduct = new PriceRegistrationItem();

                        registeredProduct.setSku(product.getPrimitivePropertyAsString("SKU"));
                        registeredProduct.setDate((product.getPrimitivePropertyAsString("DATE")));
                        registeredProduct.setComment((product.getPrimitivePropertyAsString("COMMENT")));
                        registeredProduct.setAppointmentActivityId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_APPOINTMENT_ACTIVITY")));
                        registeredProduct.setPriceShoppingId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_PRICESHOPPING")));
                        registeredProduct.setPriceTypeId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_PRICE_TYPE")));
                        registeredProduct.setProductName(product.getPrimitivePropertyAsString("MARKETING_NAME"));
                        registeredProduct.setAppId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_APPOINTMENT")));
                        registeredProduct.setPrice(product.getPrimitivePropertyAsString("PRICER"));
                        registeredProduct.setPriceP(product.getPrimitivePropertyAsString("PRICEP"));
                        registeredProduct.setPricePR(product.getPrimitivePropertyAsString("PROMOTION"));
                        registeredProduct.setPriceReference(product.getPrimitivePropertyAsString("PRICEREFERENCE"));
                        // Marks rows that come from the server; rows added from the local table
                        // are marked false.
                        registeredProduct.setSaved(true);

                        products.add(registeredProduct);

                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                        ex.printStackTrace();
                    }
                }

            }

            // The copy is taken before local rows are appended, so duplicates are checked only
            // against server rows. Example: if the server returns SKU A and the local table has A
            // and B, the list becomes A (saved) followed by B (unsaved).
            if(countryId == 13 || countryId == 28){ // Also list the local products that are not registered yet
                unfilteredProducts = new ArrayList<>(products);
                new LoadDbProductsTask().execute();
            } else {
                // Other countries show only the server rows, and this is where their load ends.
                productList.setAdapter(new PriceListAdapter(PriceRegistrationProducts.this, products));
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Third step, run only for country ids 13 and 28. It appends local products of this brand and
     * subretail that the server did not return.
     */
    private class LoadDbProductsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                dbHelper.openDatabase();
                // Bound parameters: the brand id from the intent and the subretail id as text.
                cursor = database.rawQuery("SELECT SKU, MODEL, MARKETING_NAME, ID_BRAND, ID_SUBRETAIL FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_BRAND=? AND ID_SUBRETAIL = ?", new String[]{brandId, String.valueOf(subretailId)});

                while (cursor.moveToNext()) {
                    PriceRegistrationItem product = new PriceRegistrationItem();
                    product.setSku(cursor.getString(0));
                    product.setProductName(cursor.getString(2));
                    product.setDate("");
                    product.setComment("");
                    product.setAppointmentActivityId(0);
                    product.setPriceShoppingId(0);
                    product.setPriceTypeId(0);
                    product.setAppId(0);
                    product.setPrice("0");
                    product.setPriceP("0");
                    product.setPricePR("0");
                    product.setPriceReference("0");
                    product.setSaved(false);

                    boolean found = false;
                    // Compares against every server row for each local row, so the cost grows with
                    // the product of the two counts.
                    for (int i = 0; i < unfilteredProducts.size(); i++) {
                        if (product.sku.equals(unfilteredProducts.get(i).sku)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        products.add(product);
                    }
                }

            } catch (Exception ex) {
                System.out.println(ex.toString());
                progressDialog.dismiss();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Both the helper and the database are closed on every path, so the next task has
                // to reopen them in its own onPreExecute.
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {

                // A refresh failure is only printed; the task still opens and queries the
                // database.
                dbHelper.refreshDatabase();

            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The list shows server rows first, followed by the unregistered local rows in query
            // order.
            productList.setAdapter(new PriceListAdapter(PriceRegistrationProducts.this, products));
            progressDialog.dismiss();
        }
    }

    /**
     * First step of the load chain; it fills prices and then always starts FetchPromoPricesTask.
     */
    private class LoadDbPricesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {
                dbHelper.openDatabase();
                // Query the prices of all subretails
                cursor = database.rawQuery("SELECT SKU,  PRICE, ID_SUBRETAIL FROM T_PRICE_BY_SUB_RETAIL ", null);

                while (cursor.moveToNext()) {
                    SalesItem item = new SalesItem();
                    item.setSku(cursor.getString(0));
                    item.setPrice(cursor.getString(1));
                    item.setSubretailId(cursor.getInt(2));

                    dbPrices.add(item);
                }

            } catch (Exception ex) {
                System.out.println(ex.toString());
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
        protected void onPreExecute() {

            // A fresh list per run, so rows from an earlier load are not counted twice.
            dbPrices = new ArrayList<SalesItem>();

            dbHelper = new DatabaseHelper(getBaseContext());
            try {

                dbHelper.refreshDatabase();

            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only rows of the current subretail are kept. If one SKU appears twice, the later
            // row's price wins; for example rows (A, 10) then (A, 12) leave A mapped to 12.
            for(int i=0; i < dbPrices.size(); i++){
                if(dbPrices.get(i).getSubretailId() == subretailId){
                    prices.put(dbPrices.get(i).getSku(), dbPrices.get(i).getPrice());
                }
            }

            // Runs even if the query failed, in which case prices is simply not updated and the
            // chain still continues.
            new FetchPromoPricesTask().execute();
        }
    }

}
