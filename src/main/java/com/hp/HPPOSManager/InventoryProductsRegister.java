/*
 * Builds a point-of-sale inventory for one appointment and keeps the draft in the local table
 * T_INVENTORY_listInventoryActivity until it is sent. A product enters the draft by tapping a
 * text-search result or by scanning a barcode, and both paths write three rows per SKU, one for
 * each inventory type 1 to 3, with the placeholder quantity 8888, and set the SKU's productStates
 * entry to "1". LoadSavedInventoryTask reads the draft back with a self-join into one entry per
 * SKU and shows it through InventoryProductsAdapter. Saving refuses while any row still holds
 * 8888. After confirmation and an online check it starts one SOAP register task per row, then
 * clears the draft, records activity 3 as completed locally and closes the screen. Leaving by back
 * or up navigation discards the draft and productStates.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Implements the search view's query listener, so each change to the search text runs a product
 * search through onQueryTextChange.
 */
public class InventoryProductsRegister extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Draft entries shown in the inventory list. loadSavedInventory replaces it with a new list,
     * and LoadSavedInventoryTask fills it in the background and hands it to the adapter in
     * onPostExecute.
     */
    public static List<InventoryEntry> savedInventory;
    /**
     * Per-SKU marker. It is set to "1" when a scan or a tap adds the SKU to the draft and to "0"
     * when a tap removes it. It is cleared only when back navigation leaves the screen.
     */
    public static HashMap<String, String> productStates = new HashMap<>();
    SearchView searchView;
    ListView searchListView, inventoryListView = null;
    /**
     * Set in onCreate to show the notification counter stored in the user preferences.
     */
    public static TextView notificationBadge;
    List<ProductItem2> searchResults;
    List<InventoryEntry> pendingInventory;
    /**
     * quantity, sku and inventoryType act as hand-off slots. saveInventory writes them just before
     * each RegisterInventoryTask.execute(), and execute() runs that task's onPreExecute at once on
     * the calling thread, which copies them into the request, so each task carries its own row's
     * values.
     */
    String searchQuery, posCode, appointmentId, quantity, sku, inventoryType;
    /**
     * Comes from the intent extra idSubretail, 0 when absent. Only the scan lookup uses it; the
     * text search reads ActivitiesActivity.idSubretail instead.
     */
    public static int subretailId;
    Date registerDate;
    SQLiteDatabase database;
    DatabaseHelper databaseHelper;
    TextView noResultView;
    Button saveButton;
    /**
     * Validation in saveInventory sets this false. It is set back to true when the warning is
     * shown, so the next save attempt is checked from scratch.
     */
    Boolean canSave = true;

    /**
     * Chooses the message of the dialog shown after a scanned SKU could not be added. None leaves
     * the message empty.
     */
    private enum ScanResult {
        NoAvailable,
        NoExists,
        None
    }

    /**
     * Runs only after a scanned SKU was not found for this subretail. It checks whether the SKU
     * exists in T_PRODUCTS at all, which decides between the "not available" message and the "does
     * not exist" message.
     */
    private class CheckSkuExistsTask extends AsyncTask<Void, Void, Void> {

        boolean found = false;
        String sku;

        @Override
        protected void onPreExecute() {
            // Prepared on the main thread. Failures are only printed, so a database that did not
            // open leaves the query below to throw into its catch, and found stays false, which
            // leads to the "does not exist" dialog.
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
            try {
                databaseHelper.openDatabase();
                String query = "SELECT DISTINCT SKU FROM T_PRODUCTS WHERE SKU = ? LIMIT 1";
                Cursor resultCursor;
                resultCursor = database.rawQuery(query, new String[]{sku});
                // The query has LIMIT 1, so this loop runs at most once; it only records whether
                // any row came back.
                while (resultCursor.moveToNext()) {
                    found = true;
                }
                resultCursor.close();
                databaseHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Either way the dialog offers a new scan, so the user can keep scanning until a
            // product is accepted.
            if (found) {
                showScanResult(ScanResult.NoAvailable);
            } else {
                showScanResult(ScanResult.NoExists);
            }
        }
    }

    /**
     * Treats the barcode contents as a SKU and adds it to the draft when the product is listed for
     * this subretail under brand 1.
     */
    private class ScanAddProductTask extends AsyncTask<Void, Void, Void> {

        boolean added = false;
        String sku;

        @Override
        protected void onPreExecute() {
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
            try {
                databaseHelper.openDatabase();
                // The lookup filters on the static subretailId taken from the launching intent and
                // on brand 1.
                String query = "SELECT SKU, MODEL, MARKETING_NAME FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_BRAND=1 AND ID_SUBRETAIL = ? AND SKU = ?";
                Cursor resultCursor = null;
                InventoryEntry foundProduct = new InventoryEntry();

                resultCursor = database.rawQuery(query, new String[]{String.valueOf(subretailId), sku});
                // If several rows match, the last one supplies the SKU and marketing name. Only
                // those two fields of foundProduct are used in the inserts below; its 8888
                // quantities are not read from it.
                while (resultCursor.moveToNext()) {
                    added = true;

                    foundProduct = new InventoryEntry();
                    foundProduct.setSku(resultCursor.getString(0));
                    foundProduct.setMarketingName(resultCursor.getString(2));
                    foundProduct.setAppointmentId(new Integer(appointmentId));
                    foundProduct.setPosCode(posCode);
                    foundProduct.setBodQuantity(8888);
                    foundProduct.setExhibitionQuantity(8888);
                    foundProduct.setDoaQuantity(8888);
                    foundProduct.setAdded(false);
                    foundProduct.setChecked(false);
                }
                resultCursor.close();

                if (added) {
                    // Deleting first keeps a rescanned SKU at exactly three rows. For example,
                    // scanning the same SKU twice leaves one row for each of types 1, 2 and 3, and
                    // any quantities already entered for it go back to 8888.
                    database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE SKU = ?", new Object[]{sku});
                    // i runs 1, 2, 3, so one placeholder row is written for each inventory type.
                    // LoadSavedInventoryTask's join shows a SKU only when all three rows exist.
                    for (int i = 1; i <= 3; i++) {
                        database.execSQL("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
                                new Object[]{appointmentId, posCode, "8888", foundProduct.sku, String.valueOf(i), foundProduct.marketingName});
                    }
                    productStates.put(sku, "1");
                }
                databaseHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A miss hands the SKU to CheckSkuExistsTask to pick the message. A hit restarts the
            // screen, so onCreate reloads the draft list with the new SKU.
            if (!added) {
                CheckSkuExistsTask checkSkuExistsTask = new CheckSkuExistsTask();
                checkSkuExistsTask.sku = sku;
                checkSkuExistsTask.execute();
            } else {
                restartActivity();
            }
        }
    }

    /**
     * Builds a dialog whose only button starts another scan.
     */
    private void showScanResult(ScanResult scanResult) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String message = "";
        switch (scanResult) {
            case None:
                break;
            case NoAvailable:
                message = getResources().getString(R.string.inventory_scan_no_available_product);
                break;
            case NoExists:
                message = getResources().getString(R.string.inventory_scan_no_exists);
                break;
            default:
                break;
        }
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.inventory_scan_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startBarcodeScan();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Starts the ZXing scanner with the app's own capture screen, every barcode format and
     * orientation unlocked. The result comes back in onActivityResult.
     */
    private void startBarcodeScan() {
        com.google.zxing.integration.android.IntentIntegrator scanner = new com.google.zxing.integration.android.IntentIntegrator(InventoryProductsRegister.this);
        scanner.setCaptureActivity(ScanCaptureActivity.class);
        scanner.setOrientationLocked(false);
        scanner.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ALL_CODE_TYPES);
        scanner.setPrompt(getString(R.string.scan));
        scanner.initiateScan();
    }

    /**
     * Validates the draft and, after the user confirms, sends it row by row. The draft rows are
     * read again from the table, so the check sees whatever was stored last.
     */
    private void saveInventory() {
        pendingInventory = new ArrayList<InventoryEntry>();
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
            // Rows whose quantity is 9999 are left out of both the validation and the sending.
            Cursor resultCursor = database.rawQuery("SELECT " +
                    "ID_APPOINTMENT, " +
                    "POS_CODE, " +
                    "QUANTITY, " +
                    "SKU, " +
                    "INVENTORY_TYPE, " +
                    "MARKETING_NAME " +
                    "FROM T_INVENTORY_listInventoryActivity WHERE QUANTITY <>9999", null);
            while (resultCursor.moveToNext()) {
                InventoryEntry entry = new InventoryEntry();
                entry.setAppointmentId(resultCursor.getInt(0));
                entry.setPosCode(resultCursor.getString(1));
                entry.setQuantity(resultCursor.getInt(2));
                entry.setSku(resultCursor.getString(3));
                entry.setInventoryType(resultCursor.getInt(4));
                entry.setMarketingName(resultCursor.getString(5));
                pendingInventory.add(entry);
            }
            resultCursor.close();
            databaseHelper.close();
            database.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        // 8888 marks a quantity that has not been entered yet
        for (int i = 0; i < pendingInventory.size(); i++) {
            // quantity is an int field, so this yields text such as "8888" or "5". matches()
            // compares the whole string, so a row holding 8888 blocks the save while 88880 would
            // not.
            quantity = String.valueOf(pendingInventory.get(i).quantity);
            if (quantity.matches("8888") || quantity.matches("")) {
                canSave = false;
            }
        }
        // An empty draft also blocks saving, so pressing save before adding anything shows the
        // empty-field warning.
        if (pendingInventory.size() == 0) {
            canSave = false;
        }
        if (canSave) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
            String confirmationMessage = getResources().getString(R.string.inventory_register_save_dialog);
            confirmationDialogBuilder.setMessage(confirmationMessage);
            confirmationDialogBuilder.setCancelable(true);
            confirmationDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Offline nothing is sent, cleared or completed; retry runs this again.
                    if (!new NetworkChecker(getBaseContext()).isOnline()) {
                        new AlertDialog.Builder(InventoryProductsRegister.this).setMessage(R.string.msgVerifyConn).setPositiveButton(R.string.retry, this).show();
                        return;
                    }
                    // Each task reads the hand-off fields inside execute(). With AsyncTask's
                    // default serial executor the requests then go out one after another in row
                    // order.
                    for (int i = 0; i < pendingInventory.size(); i++) {
                        quantity = String.valueOf(pendingInventory.get(i).quantity);
                        sku = pendingInventory.get(i).sku;
                        inventoryType = String.valueOf(pendingInventory.get(i).inventoryType);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.out.println(pendingInventory.get(i).sku);
                        RegisterInventoryTask task = new RegisterInventoryTask();
                        task.execute();
                    }
                    // These steps run right after the tasks are started, not after their replies.
                    // The local draft is therefore gone even when a register call later fails;
                    // that failure only produces the toast in RegisterInventoryTask.
                    clearInventoryData();
                    recordActivityCompleted();
                    InventoryProductsRegister.this.finish();
                }
            });
            confirmationDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog confirm = confirmationDialogBuilder.create();
            confirm.show();

        } else {
            // Restores the flag before warning, so the next press of save validates again.
            canSave = true;
            new AlertDialog.Builder(InventoryProductsRegister.this).setMessage(getResources().getString(R.string.sales_empty_field)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Clears the list view and starts a fresh load of the draft from the table.
     */
    private void loadSavedInventory() {
        savedInventory = new ArrayList<InventoryEntry>();
        inventoryListView.setAdapter(null);
        savedInventory.clear();
        LoadSavedInventoryTask loadSavedInventoryTask = new LoadSavedInventoryTask();
        loadSavedInventoryTask.execute();
    }

    /**
     * When the search field has focus, back only leaves the search, and the restart restores the
     * draft list that typing had hidden. Otherwise the draft rows and productStates are discarded
     * and the screen closes.
     */
    private void handleBackNavigation() {
        if (searchView.hasFocus()) {
            searchView.clearFocus();
            restartActivity();
        } else {
            productStates.clear();
            clearInventoryData();
            finish();
        }
    }

    /**
     * Copies the query into a field that SearchProductsTask reads on its background thread.
     */
    private void runSearch() {
        searchQuery = searchView.getQuery().toString();
        SearchProductsTask searchTask = new SearchProductsTask();
        searchTask.execute();
    }

    /**
     * Declares its own database and databaseHelper fields. These hide the activity's fields inside
     * this task and inside the click listener it installs.
     */
    private class SearchProductsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper databaseHelper;

        @Override
        protected void onPreExecute() {
            searchResults = new ArrayList<ProductItem2>();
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
            try {
                searchResults.clear();
                // For the query "abc" the pattern is "%abc%", which matches any marketing name or
                // SKU containing abc. SQLite's LIKE ignores case for ASCII letters.
                String likePattern = "%" + searchQuery + "%";
                databaseHelper.openDatabase();
                String select = "SELECT SKU, " +
                        "MODEL, " +
                        "MARKETING_NAME " +
                        "FROM T_PRODUCT_BY_SUBRETAIL " +
                        "where " +
                        "(MARKETING_NAME like ? or SKU like ?) and ID_BRAND=1 and ID_SUBRETAIL = ?";
                // The subretail here comes from ActivitiesActivity.idSubretail, not from the
                // intent extra used by the scan path.
                Cursor resultCursor = database.rawQuery(select, new String[]{likePattern, likePattern, String.valueOf(ActivitiesActivity.idSubretail)});
                while (resultCursor.moveToNext()) {
                    ProductItem2 item = new ProductItem2();
                    item.setSku(resultCursor.getString(0));
                    item.setModel(resultCursor.getString(1));
                    item.setMarketingName(resultCursor.getString(2));
                    searchResults.add(item);
                }
                resultCursor.close();
                // Leave out products that are already in the inventory
                for (int i = 0; i < InventoryActivity.inventoryList.size(); i++) {
                    for (int j = 0; j < searchResults.size(); j++) {
                        if ((searchResults.get(j).sku).equals(InventoryActivity.inventoryList.get(i).sku)) {
                            searchResults.remove(j);
                        }
                    }
                }
                databaseHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once results are shown, each tap on a row toggles that product in the draft.
            ListAdapter salesProductAdapter = new SalesProductAdapter(InventoryProductsRegister.this, searchResults);
            searchListView.setAdapter(salesProductAdapter);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // The plus icon's visibility on the row serves as the toggle state: visible
                    // means the SKU is in the draft, so this branch removes it.
                    if (view.findViewById(R.id.sales_plus_product).getVisibility() == view.VISIBLE) {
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
                            // Removes all three type rows for the tapped SKU, along with any
                            // quantities already entered for it.
                            database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE SKU = ?",
                                    new Object[]{searchResults.get(position).sku});
                            databaseHelper.close();
                            database.close();
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        view.findViewById(R.id.sales_plus_product).setVisibility(View.GONE);
                        productStates.put(searchResults.get(position).sku, "0");
                    } else {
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
                            // Adds the same three placeholder rows as the scan path, one per
                            // inventory type, each with quantity 8888.
                            for (int i = 1; i <= 3; i++) {
                                database.execSQL("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
                                        new Object[]{appointmentId, posCode, "8888", searchResults.get(position).sku, String.valueOf(i), searchResults.get(position).marketingName});
                            }
                            databaseHelper.close();
                            database.close();
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        view.findViewById(R.id.sales_plus_product).setVisibility(view.VISIBLE);
                        productStates.put(searchResults.get(position).sku, "1");
                    }
                }
            });
        }
    }

    /**
     * Marks activity 3 as completed for this POS in T_ACTIVITIES_COMPLETED. It inserts a row the
     * first time and updates the existing row afterwards.
     */
    private void recordActivityCompleted() {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
            databaseHelper.refreshDatabase();
            database = databaseHelper.getWritableDatabase();
            databaseHelper.openDatabase();
            // Date and time are stored as separate strings: day-month-year, and a 24-hour clock.
            String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            String currentHour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
            String query = "INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)";
            String[] queryParams = new String[]{String.valueOf(3), appointmentId, currentDate, currentHour, posCode};
            // isActivityCompleted queries through the database field, so it must run after
            // getWritableDatabase above has set that field.
            if (isActivityCompleted()) {
                query = "UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?";
                queryParams = new String[]{currentDate, currentHour, appointmentId, String.valueOf(3), posCode};
            }
            database.execSQL(query, queryParams);
            databaseHelper.close();
            database.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * COUNT of COMPLETED_HOUR counts only non-null hours. Any such row for this POS and activity 3
     * returns true. A failed query returns false, which sends the caller down the insert path.
     */
    private boolean isActivityCompleted() {
        try {
            int completedCount = 0;
            Cursor resultCursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?", new String[]{posCode, String.valueOf(3)});
            while (resultCursor.moveToNext()) {
                completedCount = resultCursor.getInt(0);
            }
            resultCursor.close();
            return completedCount > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Relaunches the same intent, so onCreate rebuilds the screen and reloads the draft from the
     * table. The zero transitions and the no-animation flag keep the restart from being visible as
     * a screen change.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Deletes every draft row in the table, whatever its appointment or POS.
     */
    public void clearInventoryData(){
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
            database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity ");
            databaseHelper.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not belong to the scanner, and
        // those go to the superclass. Null contents means the scan was cancelled, so nothing
        // happens.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                ScanAddProductTask scanAddProductTask = new ScanAddProductTask();
                scanAddProductTask.sku = result.getContents();
                scanAddProductTask.execute();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Loads the draft as one entry per SKU, carrying the quantities of all three inventory types.
     */
    private class LoadSavedInventoryTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            inventoryListView.setAdapter(null);
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                // Three copies of the table, filtered to types 1, 2 and 3, are joined on SKU. For
                // example, SKU A with rows type 1 = 8888, type 2 = 3 and type 3 = 8888 yields one
                // row with QUANTITY 8888, QUANTITY2 3 and QUANTITY3 8888. A SKU missing any type
                // drops out of the inner joins, and one whose three quantities are all 9999 fails
                // the WHERE.
                String query = "SELECT FINAL.ID_APPOINTMENT,FINAL.[SKU],FINAL.[MARKETING_NAME],FINAL.[POS_CODE],FINAL.[INVENTORY_TYPE],FINAL.[QUANTITY], FINAL.[QUANTITY2], FINAL.QUANTITY3 FROM (\n" +
                        "\n" +
                        "  SELECT Filt1.ID_APPOINTMENT,Filt1.[SKU],Filt1.[POS_CODE],Filt1.[INVENTORY_TYPE],Filt1.[MARKETING_NAME],Filt1.QUANTITY AS 'QUANTITY', Filt2.QUANTITY AS 'QUANTITY2', Filt3.QUANTITY AS 'QUANTITY3' FROM \n" +
                        "  (\n" +
                        "\t  SELECT ITE.* FROM T_INVENTORY_listInventoryActivity ITE INNER JOIN \n" +
                        "\t  (\n" +
                        "\t\tSELECT TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t\tFROM T_INVENTORY_listInventoryActivity AS TI WHERE INVENTORY_TYPE = 1\n" +
                        "\t\tGROUP BY TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t  ) AS Pre1 ON Pre1.[SKU] = ITE.[SKU] AND INVENTORY_TYPE = 1\n" +
                        "  ) AS Filt1 INNER JOIN\n" +
                        "  (\n" +
                        "\t  SELECT ITE.* FROM T_INVENTORY_listInventoryActivity ITE INNER JOIN \n" +
                        "\t  (\n" +
                        "\t\tSELECT TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t\tFROM T_INVENTORY_listInventoryActivity AS TI WHERE INVENTORY_TYPE = 2\n" +
                        "\t\tGROUP BY TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t  ) AS Pre1 ON Pre1.[SKU] = ITE.[SKU] AND INVENTORY_TYPE = 2\n" +
                        "  ) AS Filt2 ON Filt1.SKU LIKE Filt2.SKU INNER JOIN\n" +
                        "  (\n" +
                        "\t  SELECT ITE.* FROM T_INVENTORY_listInventoryActivity ITE INNER JOIN \n" +
                        "\t  (\n" +
                        "\t\tSELECT TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t\tFROM T_INVENTORY_listInventoryActivity AS TI WHERE INVENTORY_TYPE = 3\n" +
                        "\t\tGROUP BY TI.[SKU]--, TI.ID_INVENTORY_TYPE\n" +
                        "\t  ) AS Pre1 ON Pre1.[SKU] = ITE.[SKU] AND INVENTORY_TYPE = 3\n" +
                        "  ) AS Filt3 ON Filt2.SKU LIKE Filt3.SKU\n" +
                        "  \n" +
                        "  WHERE Filt1.QUANTITY != 9999 OR Filt2.QUANTITY != 9999 OR Filt3.QUANTITY != 9999 \n" +
                        "  ) AS FINAL";

                Cursor resultCursor = db.rawQuery(query, null);
                while (resultCursor.moveToNext()) {
                    InventoryEntry entry = new InventoryEntry();
                    entry.setAppointmentId(resultCursor.getInt(0));
                    entry.setSku(resultCursor.getString(1));
                    entry.setMarketingName(resultCursor.getString(2));
                    entry.setPosCode(resultCursor.getString(3));
                    // The INVENTORY_TYPE column comes from the type-1 copy, so it is always 1
                    // here.
                    entry.setInventoryType(resultCursor.getInt(4));
                    // Columns 5, 6 and 7 hold the quantities for types 1, 2 and 3, stored as the
                    // bod, exhibition and doa quantities.
                    entry.setBodQuantity(resultCursor.getInt(5));
                    entry.setExhibitionQuantity(resultCursor.getInt(6));
                    entry.setDoaQuantity(resultCursor.getInt(7));
                    savedInventory.add(entry);
                }
                resultCursor.close();
                dbHelper.close();
                db.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ListAdapter inventoryProductsAdapter = new InventoryProductsAdapter(InventoryProductsRegister.this, savedInventory);
            inventoryListView.setAdapter(inventoryProductsAdapter);
        }
    }

    /**
     * Reports the activity as Completed to the server. Because RegisterInventoryTask starts one of
     * these after each successful reply, a save sends this once per registered row.
     */
    private class ActivityStatusUpdateTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The request is built on the main thread when execute() is called, so it takes the
            // appointmentId current at that moment.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(),
                    SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            request.addProperty("id_appointment", "2");
            request.addProperty("id_activity", appointmentId);
            request.addProperty("status", "Completed");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            if (response != null) {
                try {
                    Integer.parseInt(response.toString());
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        }
    }


    /**
     * Sends one draft row to the register-inventory web service, using the values copied from the
     * hand-off fields.
     */
    private class RegisterInventoryTask extends AsyncTask<Void, Void, Void> {
        boolean checkPassed;
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            // The save button is greyed out and disabled when the first task starts. Only onCreate
            // enables it again.
            saveButton.getBackground().setTint(Color.GRAY);
            saveButton.setEnabled(false);
            registerDate = new Date();
            super.onPreExecute();
            LocaleUtil.applySavedLanguage(InventoryProductsRegister.this);
            checkPassed = (new NetworkChecker(getBaseContext())).isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICES_REGISTER_INVENTORY.toString(),
                    SoapActionName.WEB_SERVICES_REGISTER_INVENTORY.toString());
            request.addProperty("id_appointment", appointmentId);
            request.addProperty("quantity", quantity);
            request.addProperty("pos_code", posCode);
            // The timestamp is formatted in local time, then the space is replaced by T, joining
            // date and time in the ISO 8601 style without a zone.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String validRegisterDate = simpleDateformat.format(registerDate);
            request.addProperty("date", validRegisterDate.replace(" ", "T"));
            // The SKU is trimmed, so surrounding whitespace from a scan or the table is not sent.
            request.addProperty("sku", sku.trim());
            request.addProperty("inventory_type", inventoryType);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            if (response != null && response.toString() != "") {
                System.out.println("Next");
                // The status update is sent only when the register call succeeded.
                ActivityStatusUpdateTask activityStatusUpdateTask = new ActivityStatusUpdateTask();
                activityStatusUpdateTask.execute();
            } else {
                // The screen has already finished, so the failure is shown with the application
                // context.
                Toast.makeText(getApplicationContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same draft-discarding logic as the up arrow.
        handleBackNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.inventory_product_register);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView barTitle = (TextView) findViewById(R.id.generic_bar_title);
        barTitle.setText(getResources().getString(R.string.inventory_title));
        ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(InventoryProductsRegister.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        final ImageView barScannerButton = (ImageView) findViewById(R.id.bar_code_inventory);
        barScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBarcodeScan();
            }
        });
        barScannerButton.setVisibility(View.VISIBLE);

        // A counter of 0 hides the badge; any other value is shown as text.
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = prefs.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        inventoryListView = (ListView) findViewById(R.id.list_inventory_for_register);
        searchListView = (ListView) findViewById(R.id.list_inventory_register);
        // These extras set the appointment and POS written into every draft row and request, and
        // the subretail used by scan lookups.
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        subretailId = getIntent().getIntExtra("idSubretail", 0);
        searchListView.setAdapter(null);
        inventoryListView.setAdapter(null);

        noResultView = (TextView) findViewById(R.id.NoRESULT);
        noResultView.setVisibility(View.GONE);
        searchView = (SearchView) findViewById(R.id.search_products_inventory);
        searchView.setOnQueryTextListener(this);
        // Closing the search restarts the screen, which brings back the draft list that typing had
        // cleared.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                restartActivity();
                return false;
            }
        });
        saveButton = (Button) findViewById(R.id.btnSaveInventoryNew);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInventory();
            }
        });
        saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
        saveButton.setEnabled(true);
        // Expanding the search hides the scanner button. It reappears only when onCreate runs
        // again after a restart.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barScannerButton.setVisibility(View.GONE);
                searchView.setIconified(false);
            }
        });

        // Shows the stored draft as soon as the screen opens, including after a restart.
        loadSavedInventory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, goes through handleBackNavigation.
        handleBackNavigation();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Any text change hides the draft list so only search results show. An empty query also
        // clears the results, and returning false leaves the search view's default handling in
        // place.
        inventoryListView.setAdapter(null);
        if (query.length() == 0) {
            searchListView.setAdapter(null);
        } else {
            runSearch();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting behaves like a text change: an empty query clears the results, and any other
        // query runs a fresh search.
        inventoryListView.setAdapter(null);
        if (query.length() == 0) {
            searchListView.setAdapter(null);
        } else {
            runSearch();
        }
        return false;
    }
}
