package com.hp.HPPOSManager;

import android.app.ProgressDialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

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
 * Registers one sale of a brand for the appointment activity and point of sale that SalesProducts
 * passes in. When the brand has products for this subretail they are searched and picked, each
 * with a quantity; otherwise a quantity is typed per subcategory of the brand. Saving writes one
 * T_SALES row with UPLOAD "0" and its T_SALES_DETAIL lines, which the sync uploads later, marks
 * the sales activity (2) completed for the point of sale and reports it Completed to the server.
 */
public class SalesProductsRegister extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Lines of the sale being entered, filled by this screen and the sales adapters. In product
     * mode the key is the SKU, in subcategory mode the category id. The value is the name and the
     * typed quantity joined by "|" ("A|3"); a product just picked holds its bare name, an emptied
     * product field holds "", and "00000" marks a product taken off the sale.
     */
    public static HashMap<String, String> selectedProducts = new HashMap<>();
    /**
     * Written by the quantity adapters, true only when every listed line has a quantity; saveSale
     * checks every line itself instead.
     */
    public static boolean allFieldsFilled = false;
    public static TextView notificationBadge;

    SearchView searchView;
    ListView searchListView, saleListView;
    EditText noteNumberField, sellerNameField;
    Button saveButton;
    ProgressDialog progressDialog;

    String brandName, brandId, appointmentId, posCode, searchQuery;
    int subretailId;
    /**
     * True when the brand has products for this subretail; false switches the screen to one
     * quantity per subcategory.
     */
    boolean byProduct = true;
    List<ProductItem2> searchResults;
    List<NamedId> subcategories;
    /**
     * Marketing names of the products picked in this sale, by SKU; selectedProducts loses the bare
     * name once a quantity is typed or emptied.
     */
    HashMap<String, String> productNames = new HashMap<>();

    /**
     * Maps the current UI language to LANGUAGE_ID of T_LOV_BY_LANGUAGE: "en" gives 1, "pt" gives
     * 3, and every other language gives 2.
     */
    private int getLanguageId() {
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

    /**
     * Quantity typed for a line of selectedProducts, or -1 when the line has none yet.
     */
    private int getQuantity(String value) {
        int separator = value.lastIndexOf("|");
        if (separator < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(value.substring(separator + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Shows the picked products with their quantity fields in place of the search results.
     * Products taken off the sale are left out.
     */
    private void showSelectedProducts() {
        HashMap<String, String> products = new HashMap<>();
        for (String sku : selectedProducts.keySet()) {
            if (!selectedProducts.get(sku).equals("00000")) {
                products.put(sku, productNames.get(sku));
            }
        }
        saleListView.setAdapter(new SalesProductQuantityAdapter(products));
        searchListView.setVisibility(View.GONE);
        saleListView.setVisibility(View.VISIBLE);
    }

    private void runSearch() {
        searchQuery = searchView.getQuery().toString();
        new SearchProductsTask().execute();
    }

    /**
     * Collects the lines to save and, after confirmation, saves them. Every picked product needs a
     * quantity; subcategories left empty are not sold. Note number, seller name and at least one
     * line are required.
     */
    private void saveSale() {
        final List<SalesDetailItem> lines = new ArrayList<SalesDetailItem>();
        boolean canSave = true;

        for (String key : selectedProducts.keySet()) {
            String value = selectedProducts.get(key);
            if (value.equals("00000")) {
                continue;
            }
            int quantity = getQuantity(value);
            if (quantity < 0) {
                if (byProduct) {
                    canSave = false;
                }
                continue;
            }
            SalesDetailItem line = new SalesDetailItem();
            line.setQuantity(quantity);
            if (byProduct) {
                line.setSku(key);
                line.setName(productNames.get(key));
                line.setCategoryId(0);
            } else {
                // Subcategory lines have no SKU; SalesDetailAdapter shows the SKU "0" as blank.
                line.setSku("0");
                line.setName(value.substring(0, value.lastIndexOf("|")));
                line.setCategoryId(Integer.parseInt(key));
            }
            lines.add(line);
        }

        final String noteNumber = noteNumberField.getText().toString().trim();
        final String sellerName = sellerNameField.getText().toString().trim();
        if (lines.size() == 0 || noteNumber.isEmpty() || sellerName.isEmpty()) {
            canSave = false;
        }

        if (canSave) {
            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
            confirmationDialogBuilder.setMessage(getResources().getString(R.string.sales_register_save_dialog));
            confirmationDialogBuilder.setCancelable(true);
            confirmationDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SaveSaleTask saveSaleTask = new SaveSaleTask();
                    saveSaleTask.lines = lines;
                    saveSaleTask.noteNumber = noteNumber;
                    saveSaleTask.sellerName = sellerName;
                    saveSaleTask.execute();
                }
            });
            confirmationDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            confirmationDialogBuilder.create().show();
        } else {
            new AlertDialog.Builder(SalesProductsRegister.this).setMessage(getResources().getString(R.string.sales_empty_field)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Leaving without saving drops the lines entered; SalesProducts reloads its list on return.
     */
    private void leave() {
        selectedProducts.clear();
        finish();
    }

    /**
     * Decides between product and subcategory mode and, in subcategory mode, loads the brand's
     * subcategories labelled in the current language.
     */
    private class LoadSaleModeTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            subcategories = new ArrayList<NamedId>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                Cursor countCursor = database.rawQuery("SELECT COUNT(*) FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_BRAND = ? AND ID_SUBRETAIL = ?",
                        new String[]{brandId, String.valueOf(subretailId)});
                int productCount = 0;
                if (countCursor.moveToNext()) {
                    productCount = countCursor.getInt(0);
                }
                countCursor.close();
                byProduct = productCount > 0;

                if (!byProduct) {
                    // Subcategories are the categories whose PARENT is a category linked to the
                    // brand, as in VisualTradeAddSubcategory.
                    Cursor cursor = database.rawQuery(
                            "SELECT C.ID_CATEGORY, L.LABEL_TEXT FROM T_BRANDS_CATEGORIES AS BC\n" +
                                    "LEFT JOIN T_CATEGORIES AS C\n" +
                                    "ON BC.ID_CATEGORY = C.PARENT\n" +
                                    "LEFT JOIN T_LOV_BY_LANGUAGE AS L\n" +
                                    "ON L.ID = C.ID_LOV\n" +
                                    "WHERE BC.ID_BRAND = ? AND L.LANGUAGE_ID = ? \n" +
                                    "ORDER BY C.ID_CATEGORY",
                            new String[]{brandId, String.valueOf(getLanguageId())});
                    while (cursor.moveToNext()) {
                        NamedId subcategory = new NamedId();
                        subcategory.setId(cursor.getInt(0));
                        subcategory.setName(cursor.getString(1));
                        subcategories.add(subcategory);
                    }
                    cursor.close();
                }
                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (byProduct) {
                searchView.setVisibility(View.VISIBLE);
                showSelectedProducts();
            } else {
                searchView.setVisibility(View.GONE);
                searchListView.setVisibility(View.GONE);
                saleListView.setAdapter(new SalesSubcategoryAdapter(SalesProductsRegister.this, subcategories));
                saleListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Searches the brand's products for this subretail by marketing name or SKU; tapping a result
     * picks it or takes it off the sale.
     */
    private class SearchProductsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        List<ProductItem2> results = new ArrayList<ProductItem2>();

        @Override
        protected void onPreExecute() {
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Substring match: "abc" becomes "%abc%".
                String pattern = "%" + searchQuery + "%";
                dbHelper.openDatabase();
                Cursor cursor = database.rawQuery("SELECT SKU, MODEL, MARKETING_NAME FROM T_PRODUCT_BY_SUBRETAIL " +
                                "WHERE (MARKETING_NAME LIKE ? OR SKU LIKE ?) AND ID_BRAND = ? AND ID_SUBRETAIL = ?",
                        new String[]{pattern, pattern, brandId, String.valueOf(subretailId)});
                while (cursor.moveToNext()) {
                    ProductItem2 item = new ProductItem2();
                    item.setSku(cursor.getString(0));
                    item.setModel(cursor.getString(1));
                    item.setMarketingName(cursor.getString(2) == null ? "" : cursor.getString(2));
                    results.add(item);
                }
                cursor.close();
                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The search was cleared while this task ran; the picked products stay on screen.
            if (searchView.getQuery().length() == 0) {
                return;
            }
            searchResults = results;
            searchListView.setAdapter(new SalesMarketingAdapter(SalesProductsRegister.this, searchResults));
            saleListView.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String sku = searchResults.get(position).sku;
                    String state = selectedProducts.get(sku);
                    if (state == null || state.equals("00000")) {
                        productNames.put(sku, searchResults.get(position).marketingName);
                        selectedProducts.put(sku, searchResults.get(position).marketingName);
                    } else {
                        selectedProducts.put(sku, "00000");
                    }
                    // Rebinding shows or hides the plus icon of the tapped product.
                    ((BaseAdapter) searchListView.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Writes the sale, its lines and the completion of activity 2 for this point of sale. The new
     * ID_SALES is one above any id in T_SALES or T_SALES_DETAIL, because the sync deletes old sales
     * before their lines.
     */
    private class SaveSaleTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        List<SalesDetailItem> lines;
        String noteNumber, sellerName;
        boolean online, saved = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled until the task ends, so the same sale cannot be saved twice.
            saveButton.getBackground().setTint(Color.GRAY);
            saveButton.setEnabled(false);
            progressDialog.show();
            online = new NetworkChecker(getBaseContext()).isOnline();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                // DATE and DATE_TO_INSERT use yyyy-MM-ddTHH:mm:ss, the layout SalesProducts
                // compares as text and SalesHistoryAdapter splits at the "T".
                Date now = new Date();
                String saleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now);

                int saleId = 1;
                Cursor idCursor = database.rawQuery("SELECT IFNULL(MAX(ID_SALES), 0) + 1 FROM (SELECT ID_SALES FROM T_SALES UNION ALL SELECT ID_SALES FROM T_SALES_DETAIL)", null);
                if (idCursor.moveToNext()) {
                    saleId = idCursor.getInt(0);
                }
                idCursor.close();
                int detailId = 1;
                Cursor detailIdCursor = database.rawQuery("SELECT IFNULL(MAX(ID_SALES_DETAIL), 0) + 1 FROM T_SALES_DETAIL", null);
                if (detailIdCursor.moveToNext()) {
                    detailId = detailIdCursor.getInt(0);
                }
                detailIdCursor.close();

                // QUANTITY of the sale is the number of units over all its lines.
                int totalQuantity = 0;
                for (SalesDetailItem line : lines) {
                    totalQuantity += line.quantity;
                }

                database.beginTransaction();
                try {
                    // ONLINE records whether the device had a network when the sale was saved;
                    // no photo is taken here, so PHOTO is empty.
                    database.execSQL("INSERT INTO T_SALES (ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, DATE, ONLINE, PHOTO, NOTE_NUMBER, SELLER_NAME, UPLOAD, DATE_TO_INSERT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{String.valueOf(saleId), appointmentId, String.valueOf(totalQuantity), brandId, saleDate,
                                    String.valueOf(online), "", noteNumber, sellerName, "0", saleDate});
                    for (SalesDetailItem line : lines) {
                        database.execSQL("INSERT INTO T_SALES_DETAIL (ID_SALES, ID_SALES_DETAIL, SKU, QUANTITY, MARKETING_NAME, ID_CATEGORY) VALUES (?, ?, ?, ?, ?, ?)",
                                new Object[]{String.valueOf(saleId), String.valueOf(detailId), line.sku, String.valueOf(line.quantity),
                                        line.name, String.valueOf(line.categoryId)});
                        detailId++;
                    }

                    // One completion row per point of sale and activity 2: inserted the first
                    // time, updated afterwards. Date and time are stored as dd-MM-yyyy and HH:mm:ss.
                    String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                    String currentHour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
                    int completed = 0;
                    Cursor completedCursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?", new String[]{posCode, String.valueOf(2)});
                    if (completedCursor.moveToNext()) {
                        completed = completedCursor.getInt(0);
                    }
                    completedCursor.close();
                    if (completed > 0) {
                        database.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?",
                                new String[]{currentDate, currentHour, appointmentId, String.valueOf(2), posCode});
                    } else {
                        // Positional insert: ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE,
                        // COMPLETED_HOUR, POS_CODE.
                        database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)",
                                new String[]{String.valueOf(2), appointmentId, currentDate, currentHour, posCode});
                    }
                    database.setTransactionSuccessful();
                    saved = true;
                } finally {
                    database.endTransaction();
                    dbHelper.close();
                    database.close();
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (saved) {
                ActivityStatusUpdateTask activityStatusUpdateTask = new ActivityStatusUpdateTask();
                activityStatusUpdateTask.execute();
                leave();
            } else {
                // Nothing was written; the lines stay on screen for another try.
                saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Reports the activity as Completed to the server, as InventoryProductsRegister does. The
     * reply is only parsed.
     */
    private class ActivityStatusUpdateTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.sales_products_register);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.sale_saving));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        brandName = getIntent().getStringExtra("brandName");
        brandId = getIntent().getStringExtra("brandID");
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        subretailId = getIntent().getIntExtra("idSubretail", 0);

        TextView barTitle = (TextView) findViewById(R.id.generic_bar_title);
        barTitle.setText(brandName);
        ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(SalesProductsRegister.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Every sale starts with no lines.
        selectedProducts.clear();
        allFieldsFilled = false;

        searchView = (SearchView) findViewById(R.id.sales_register_search);
        searchListView = (ListView) findViewById(R.id.sales_register_search_list);
        saleListView = (ListView) findViewById(R.id.sales_register_list);
        noteNumberField = (EditText) findViewById(R.id.sales_register_note_number);
        sellerNameField = (EditText) findViewById(R.id.sales_register_seller_name);
        saveButton = (Button) findViewById(R.id.btnSaveSale);

        // Hidden until LoadSaleModeTask knows whether the brand is sold by product.
        searchView.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                showSelectedProducts();
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSale();
            }
        });
        saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));

        new LoadSaleModeTask().execute();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Typing searches the brand's products; an empty query brings back the picked products.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (query.length() == 0) {
            showSelectedProducts();
        } else {
            runSearch();
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() == 0) {
            showSelectedProducts();
        } else {
            runSearch();
        }
        return false;
    }
}
