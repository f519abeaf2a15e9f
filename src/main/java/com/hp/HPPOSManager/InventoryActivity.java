/*
 * Shows the inventory for a point of sale, fetched from a SOAP service, and lets the user filter
 * it and open the product registration screen. Every onResume starts LoadInventoryTask. That task
 * replaces the shared static inventoryList, calls the service with the posCode from the launching
 * intent, turns each returned row into an InventoryProduct and installs an InventoryAdapter. An
 * empty reply also wipes the local inventory table. Swipe-to-refresh runs the same load, and
 * onQueryTextChange filters inventoryList and pushes the matches into the adapter, which the list
 * footer wraps in a HeaderViewListAdapter.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class InventoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    ListView listView;
    SearchView searchView;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    FloatingActionButton addButton;
    TextView noResultView;
    /**
     * Static, so other classes can read the last loaded list; each load replaces it with a new
     * empty list, so until the reply arrives search has nothing to filter.
     */
    public static List<InventoryProduct> inventoryList;
    public static TextView notificationBadge;
    SwipeRefreshLayout refreshLayout;
    String posCode;
    /**
     * Static, so it stays readable outside this instance; it is set from the AppointmentID extra
     * in onCreate and forwarded to the register screen.
     */
    public static String appointmentId;
    int subretailId;

    //Progress loading
    ProgressDialog progressDialog;

    // Load inventory data
    private class LoadInventoryTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        /**
         * Network state is sampled once before the request; when it is false, onPostExecute leaves
         * the list view as it was and only dismisses the dialog.
         */
        boolean connected;

        @Override
        protected void onPreExecute() {
            inventoryList = new ArrayList<>();

            //progress
            progressDialog.show();

            super.onPreExecute();

            NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
            connected = networkChecker.isOnline();

            // The request is built here on the main thread, so doInBackground only has to perform
            // the network call.
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_USER_INVENTORY.toString(), SoapActionName.WEB_SERVICES_GET_USER_INVENTORY.toString());
            request.addProperty("poscode", posCode); //pos_code
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Failures are only printed; onPostExecute still runs and reads whatever response
                // the request holds.
                request.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapObject response = request.getResponse();
            if (connected) {
                // A reply with no rows means the POS has no inventory, so the local table is
                // emptied and the list shows nothing.
                if (response.getPropertyCount() > 0) {
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject inventory = (SoapObject) response.getProperty(i);
                            InventoryProduct inventoryObject = new InventoryProduct();
                            inventoryObject.setProductName(inventory.getPrimitivePropertyAsString("MARKETING_NAME"));
                            inventoryObject.setPosCode(inventory.getPrimitivePropertyAsString("POS_CODE")); //POS_CODE

                            // All three counts must parse as integers; if any one fails, the catch
                            // below drops that row and the loop goes on with the next.
                            inventoryObject.setQuantityBod(Integer.parseInt(inventory.getPrimitivePropertyAsString("QUANTITY"))); //QUANTITY

                            inventoryObject.setQuantityExhibition(Integer.parseInt(inventory.getPrimitivePropertyAsString("QUANTITY2"))); //QUANTITY2

                            inventoryObject.setSku(inventory.getPrimitivePropertyAsString("SKU")); //SKU

                            inventoryObject.setQuantityDoa(Integer.parseInt(inventory.getPrimitivePropertyAsString("QUANTITY3"))); //QUANTITY3

                            inventoryList.add(inventoryObject);
                        } catch (Exception e) {
                            //progress
                            progressDialog.dismiss();

                            // The spinner is hidden as soon as a row fails, but the remaining rows
                            // are still processed.
                            System.out.println(e.toString());
                            e.printStackTrace();
                        }
                    }

                    // Every row can fail to parse, which leaves the list empty even though the
                    // service returned rows.
                    if (inventoryList.size() > 0) {
                        listView.setAdapter(new InventoryAdapter(InventoryActivity.this, inventoryList));
                    } else {
                        listView.setAdapter(null);
                    }
                } else {
                    clearInventoryTable();
                    listView.setAdapter(null);
                }
            }

            //progress
            progressDialog.dismiss();
        }
    }

    /**
     * Deletes every row of T_INVENTORY_listInventoryActivity through DatabaseHelper; each step
     * catches and prints its own exception, so the later steps still run.
     */
    public void clearInventoryTable() {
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

        try {
            databaseHelper.openDatabase();
            // With no WHERE clause, every stored inventory row is removed.
            database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity ");
            databaseHelper.close();
            database.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The dialog is built before super.onCreate and cannot be cancelled, so the user cannot
        // dismiss it while LoadInventoryTask, which shows and dismisses it, is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.inventory_activity);

        // Custom action bar with the generic title layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.generic_bar_title)).setText(getResources().getString(R.string.inventory_title));

        ImageView notificationImage = (ImageView) findViewById(R.id.generic_notification_image_view);

        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // The badge count comes from the notificationCounter preference; a missing key reads as 0,
        // which hides the badge.
        SharedPreferences sharedPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences",
                Context.MODE_PRIVATE);

        //Get notifications count
        int count = 0;
        count = sharedPrefs.getInt("notificationCounter", 0);

        //Set notifications count
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        if (count == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(count));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        searchView = findViewById(R.id.search_inventory);
        listView = findViewById(R.id.list_inventory);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshInventory);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the progress dialog already shows
                // the load.
                refreshLayout.setRefreshing(false);
                loadInventory();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking anywhere on the collapsed search view expands it for typing.
                searchView.setIconified(false);
            }
        });

        Intent intent = getIntent();
        appointmentId = intent.getStringExtra("AppointmentID");
        posCode = intent.getStringExtra("posCode");
        // A missing idSubretail extra defaults to 0; these three intent values are forwarded to
        // the register screen.
        subretailId = intent.getIntExtra("idSubretail", 0);

        noResultView = (TextView) findViewById(R.id.NoRESULT);
        noResultView.setVisibility(View.GONE);

        addButton = (FloatingActionButton) findViewById(R.id.inventory_plus);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), InventoryProductsRegister.class);
                intent.putExtra("posCode", posCode);
                intent.putExtra("AppointmentID", appointmentId);
                intent.putExtra("idSubretail", subretailId);

                // The register screen cannot start until this click handler returns, so
                // productStates is already cleared when it opens; when the user comes back,
                // onResume reloads the list.
                startActivityForResult(intent, 0);
                InventoryProductsRegister.productStates.clear();
            }
        });

        setupSearch();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Adding a footer makes ListView wrap any adapter set later in a HeaderViewListAdapter,
        // and onQueryTextChange relies on that when it unwraps the InventoryAdapter.
        View footerView = inflater.inflate(R.layout.list_footer, null, false);
        listView.addFooterView(footerView);
    }

    private void loadInventory() {
        // A new task is created each time because an AsyncTask instance can run only once; a
        // refresh and a resume can therefore start overlapping loads that share inventoryList.
        new LoadInventoryTask().execute();
    }

    private void setupSearch() {
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is a case-insensitive substring test on name or SKU, so an empty query keeps
        // every product; for example, the query "LA" keeps a product named "Desk Lamp".
        List<InventoryProduct> filtered = new ArrayList<>();

        for (InventoryProduct product : inventoryList) {
            if (product.getProductName().toLowerCase().contains(newText.toLowerCase()) ||
                    product.getSku().toLowerCase().contains(newText.toLowerCase())) {
                filtered.add(product);
            }
        }

        // This runs only when a list was loaded, since otherwise the list view may hold no
        // InventoryAdapter to unwrap.
        if (inventoryList.size() > 0) {
            ((InventoryAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).updateProducts(filtered);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate on first start and again whenever the screen returns to the
        // front, for example from the register screen, so the list is refetched each time.
        loadInventory();
    }
}
