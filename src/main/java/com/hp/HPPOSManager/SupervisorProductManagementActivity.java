/*
 * Lets a supervisor narrow a product list in three steps, then view and search the products.
 * Sub-retails come from a SOAP service, while subcategories and brands come from the local SQLite
 * database. Each step's item list is filled by an AsyncTask and shown in a search dialog when its
 * spinner is tapped. Picking a sub-retail loads subcategories, picking a subcategory loads brands,
 * and picking a brand sends all three ids to a second SOAP call. That call fills the products
 * list. The choices are held in selectedSubRetailId, subcategoryId and brandId, and the search box
 * filters the loaded products by text.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Implements OnQueryTextListener so the search box's text changes reach onQueryTextChange, which
 * filters the loaded products.
 */
public class SupervisorProductManagementActivity extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Created anew on each successful product load. onQueryTextChange reaches the same adapter
     * through the list's wrapper adapter.
     */
    ProductManagementAdapter productAdapter;

    /**
     * Dialog sources, one per spinner. Each is replaced with a fresh list by its load task and
     * read by the matching show*Dialog method, so a dialog lists whatever the last finished load
     * produced.
     */
    private ArrayList<LabeledItem> subRetailItems;
    private ArrayList<LabeledItem> brandItems;
    private ArrayList<LabeledItem> subcategoryItems;

    private ProgressDialog progressDialog;

    /**
     * Numeric ids kept as text. They are set from the chosen dialog item and sent as SOAP
     * properties by ProductsLoadTask.
     */
    String brandId;
    String subcategoryId;

    int userId;
    int userRoleId;
    int userCountryId;

    Spinner subRetailSpinner;
    Spinner brandSpinner;
    Spinner subcategorySpinner;

    ListView productListView;

    SearchView searchView;

    /**
     * Single-element lists that back the spinners, so a spinner displays only the item picked in
     * its dialog. The spinners are never given the full lists.
     */
    List<OptionItem> subRetails;
    List<NamedId> brands;
    List<ShareOfShellCategory> subcategories;
    /**
     * Stays null until the first product response with properties arrives. The search box's
     * collapse state and the filter both key on that null.
     */
    List<NamedFlag> products;

    public static TextView mNotificationBadge;
    /**
     * Public and static, so the chosen sub-retail id outlives this instance and is read by
     * ProductsLoadTask as idSubRetail.
     */
    public static String selectedSubRetailId;

    /**
     * Reacts only to ACTION_UP, so one tap opens one dialog rather than one per down or move
     * event. Returning false leaves the event unconsumed for the spinner.
     */
    private View.OnTouchListener subRetailTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showSubRetailDialog();
            }
            return false;
        }
    };

    private View.OnTouchListener subcategoryTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showSubcategoryDialog();
            }
            return false;
        }
    };

    private View.OnTouchListener brandTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showBrandDialog();
            }
            return false;
        }
    };

    /**
     * Enabling the submit button adds a submit action, but onQueryTextSubmit does nothing with it.
     * Filtering happens as the text changes.
     */
    private void initSearch(){
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
    }

    private void loadSubRetails(){
        new SubRetailsLoadTask(userId).execute();
    }

    /**
     * The list is created empty if no load has finished yet, so the dialog opens with no entries
     * rather than failing.
     */
    private void showSubRetailDialog(){
        if (subRetailItems == null) subRetailItems = new ArrayList<>();

        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(this, getResources().getString(R.string.sub_retail), "", null, subRetailItems, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
            @Override
            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, LabeledItem item, int position) {
                // The spinner list is reset before the empty-name check, so an item with an empty
                // name changes nothing on screen and only closes the dialog.
                subRetails = new ArrayList<>();
                if(!item.getName().equals("")){
                    OptionItem optionItem = new OptionItem();
                    // The id is numeric text. A non-numeric value makes parseInt
                    // throw NumberFormatException.
                    optionItem.setId(Integer.parseInt(item.getId()));
                    optionItem.setLabel(item.getName());
                    subRetails.add(optionItem);
                    // A fresh adapter over the one chosen item replaces the spinner's content, so
                    // the spinner shows the selection.
                    subRetailSpinner.setAdapter(new AdviserSpinnerAdapter2(SupervisorProductManagementActivity.this, subRetails));
                    SupervisorProductManagementActivity.selectedSubRetailId = String.valueOf(item.getId());
                    // Choosing a sub-retail starts the subcategory load, whose result clears the
                    // subcategory and brand chosen earlier.
                    loadSubcategories();
                }
                searchDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resets the subcategory spinner list before the task runs. The task then replaces
     * subcategoryItems for the next dialog.
     */
    private void loadSubcategories(){
        subcategories = new ArrayList<>();
        new SupervisorProductManagementActivity.SubcategoriesLoadTask().execute();
    }

    private void showSubcategoryDialog(){
        if (subcategoryItems == null) subcategoryItems = new ArrayList<>();

        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(this, getResources().getString(R.string.supervisor_product_subcategory), "", null, subcategoryItems, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
            @Override
            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, LabeledItem item, int i) {
                subcategories = new ArrayList<>();
                if(!item.getName().equals("")) {
                    ShareOfShellCategory category = new ShareOfShellCategory();
                    category.setCategoryId(Integer.parseInt(item.getId()));
                    category.setName(item.getName());
                    subcategories.add(category);
                    // Same pattern as the sub-retail dialog: a one-item adapter shows the choice,
                    // and the id is stored as text for the product request.
                    subcategorySpinner.setAdapter(new SubRetailSpinnerAdapter(SupervisorProductManagementActivity.this, subcategories));
                    subcategoryId = item.getId();
                    // Choosing a subcategory reloads brands. Their query does not use
                    // subcategoryId, so the same brands come back each time.
                    loadBrands();
                }
                searchDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Without this load, brandItems stays as the empty list set when subcategories finished, and
     * the brand dialog shows nothing.
     */
    private void loadBrands(){
        new BrandsLoadTask().execute();
    }

    private void showBrandDialog(){
        if (brandItems == null) brandItems = new ArrayList<>();

        ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<LabeledItem> dialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(this, getResources().getString(R.string.supervisor_brand_subcategory), "", null, brandItems, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {
            @Override
            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat searchDialog, LabeledItem item, int i) {
                brands = new ArrayList<>();
                if(!item.getName().equals("")) {
                    NamedId brand = new NamedId();
                    brand.setId(Integer.parseInt(item.getId()));
                    brand.setName(item.getName());
                    brands.add(brand);
                    // Storing brandId and then calling loadProducts makes the brand choice the
                    // step that sends the product request.
                    brandSpinner.setAdapter(new AdviserSpinnerAdapter(SupervisorProductManagementActivity.this, brands));
                    brandId = String.valueOf(item.getId());
                    loadProducts();
                }
                searchDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads brand ids and display names from the local database into brandItems on a worker
     * thread.
     */
    private class BrandsLoadTask extends AsyncTask<Void, Void, Void> {
        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            // Replacing the list here, on the UI thread before the query, means a dialog opened
            // mid-load shows an empty or partly filled list, not the previous brands.
            brandItems = new ArrayList<>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                // Runs on the UI thread before the background query. A failed refresh is only
                // printed, and the query still runs against whatever database is present.
                dbHelper.refreshDatabase();
            } catch (IOException e){
                System.out.println(e.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        /**
         * Any exception, including a null database from a failed open, is caught and printed. The
         * list then keeps whatever rows were read before the failure.
         */
        protected Void loadInBackground(Void... params){
            Cursor cursor = null;
            try {
                dbHelper.openDatabase();

                // For countries 13 and 28, brands are limited to subregions 7 and 16. Otherwise
                // the LEFT JOIN is unfiltered, and DISTINCT returns a brand once however many
                // subregion rows it joins. The CASE swaps the stored name 'Otras' for the localized
                // R.string.otherBrands text.
                if ((userCountryId == 13 || userCountryId == 28))
                    cursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16 ORDER BY [ORDER]", null);
                else
                    cursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND  ORDER BY [ORDER]", null);

                // Column 0 is the integer brand id, stored as text so it matches LabeledItem.
                // Column 1 is the name, possibly replaced by the localized 'other' label.
                while (cursor.moveToNext()) {
                    LabeledItem item = new LabeledItem();
                    item.setId(String.valueOf(cursor.getInt(0)));
                    item.setName(cursor.getString(1));
                    brandItems.add(item);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                // Closes the cursor first, then the helper, then the database handle, whether or
                // not the query succeeded.
                if (cursor != null) cursor.close();
                dbHelper.close();
                if (database != null) database.close();
            }
            return null;
        }

        protected void showResult(Void result){
            super.onPostExecute(result);
            // Clears the brand spinner so a brand picked for the previous subcategory is no longer
            // shown. The new list appears when the dialog is next opened.
            brandSpinner.setAdapter(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }

    /**
     * Loads the selectable subcategories for the current language from the local database into
     * subcategoryItems.
     */
    private class SubcategoriesLoadTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException ex) {
                System.out.println(ex.toString());
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        protected Void loadInBackground(Void... params) {
            // This list is replaced on the worker thread, so until the query returns, the
            // subcategory dialog lists no entries.
            subcategoryItems = new ArrayList<>();
            Cursor cursor = null;
            try {
                dbHelper.openDatabase();
                // The WHERE condition on LOV.LANGUAGE_ID drops categories with no label row in
                // that language. Level 'L1' and category id 2 are also excluded. Only columns 0
                // and 1 are read below.
                cursor = database.rawQuery("SELECT C.ID_CATEGORY, LOV.LABEL_TEXT, C.LEVEL, C.PARENT, C.[ORDER], C.STATUS FROM T_CATEGORIES as C LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON C.ID_LOV = LOV.ID WHERE LOV.LANGUAGE_ID = ? AND LEVEL != 'L1' AND C.ID_CATEGORY != 2", new String[]{String.valueOf(getLanguageId())});
                while (cursor.moveToNext()) {
                    LabeledItem item = new LabeledItem();
                    item.setId(String.valueOf(cursor.getInt(0)));
                    item.setName(cursor.getString(1));
                    subcategoryItems.add(item);
                }
            }
            catch (Exception ex) {
                System.out.println(ex.toString());
            }
            finally {
                if (cursor != null) cursor.close();
                dbHelper.close();
                if (database != null) database.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            // Clearing the adapter drops the previously chosen subcategory, and with it the brand
            // chosen for it, so a brand can be picked again only after a subcategory. The new
            // items appear when the dialog next opens.
            subcategorySpinner.setAdapter(null);
            subcategoryId = null;
            brandItems = new ArrayList<>();
            brandSpinner.setAdapter(null);
        }
    }

    /**
     * Requests the sub-retails for a user id from the SOAP service and turns each reply row into a
     * dialog item.
     */
    private class SubRetailsLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the activity's userId. The value passed to the constructor is what is sent as
         * idUser.
         */
        int userId = 0;
        SoapRequest request;
        boolean connected;

        public SubRetailsLoadTask(int userId){
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            subRetails = new ArrayList<>();
            super.onPreExecute();
            // Evaluated on the UI thread before the request is built, and used only after the call
            // returns.
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString(), SoapActionName.WEB_SERVICE_GET_SUPERVISOR_SUB_RETAIL.toString());
            request.addProperty("idUser", userId);
        }

        @Override
        protected Void doInBackground(Void... params){
            return loadInBackground(params);
        }

        protected Void loadInBackground(Void... params){
            try {
                request.call();
            } catch (Exception ex){
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            showResult(result);
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            // The response is read before the connectivity check. The branches below use it only
            // when the device was online.
            SoapObject mSoapResponse = request.getResponse();
            subRetailItems = new ArrayList<>();
            // Connectivity is checked once, before the call. Here, unlike in ProductsLoadTask, an
            // exception from the call does not change connected.
            if(!connected){
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorProductManagementActivity.this);
                alertDialogBuilder.setMessage(R.string.msgVerifyConn);
                alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry starts a fresh SubRetailsLoadTask, which checks connectivity and
                        // calls the service again.
                        loadSubRetails();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();
                // The alert is built but not shown when another activity is in front, which
                // prevents it from appearing over a different screen.
                if (!isActivityOnTop()) {
                    return;
                }
                alert.show();

            } else if (mSoapResponse.getPropertyCount() > 0) {
                for (int i = 0; i < mSoapResponse.getPropertyCount(); i++) {
                    try {
                        SoapObject soapSubRetail = (SoapObject) mSoapResponse.getProperty(i);
                        LabeledItem item = new LabeledItem();

                        item.setId(soapSubRetail.getPrimitivePropertyAsString("FieldID"));
                        item.setName(soapSubRetail.getPrimitivePropertyAsString("FieldValue"));

                        subRetailItems.add(item);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Clears any displayed sub-retail. The new items show the next time the spinner is
                // tapped.
                subRetailSpinner.setAdapter(null);
            }else{
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorProductManagementActivity.this);
                alertDialogBuilder.setTitle(R.string.attention);
                // Reached when online but the reply has no properties, including a service that
                // returns an empty list.
                alertDialogBuilder.setMessage("Error");
                alertDialogBuilder.setPositiveButton(R.string.accept, null);
                androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();
                if (!isActivityOnTop()) {
                    return;
                }
                alert.show();
            }
        }
    }

    /**
     * The progress dialog is shown here and dismissed in every branch of the task's showResult.
     * Since it cannot be cancelled, it blocks the screen until the call ends.
     */
    private void loadProducts(){
        progressDialog.show();
        new SupervisorProductManagementActivity.ProductsLoadTask().execute();
    }

    /**
     * Fetches the products for the chosen sub-retail, brand and subcategory, plus the language id,
     * and fills the product list.
     */
    private class ProductsLoadTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_PRODUCTS_MANAGEMENT_BY_SUBRETAIL.toString(),
                    SoapActionName.WEB_SERVICE_GET_PRODUCTS_MANAGEMENT_BY_SUBRETAIL.toString());
            // All four ids are captured when the task starts, so a later change to the selections
            // does not alter a request that is already running.
            request.addProperty("idSubRetail", SupervisorProductManagementActivity.selectedSubRetailId);
            request.addProperty("idLanguage", getLanguageId());
            request.addProperty("idBrand", brandId);
            request.addProperty("idSubcategory", subcategoryId);
        }

        protected Void loadInBackground(Void... params) {
            try {
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                // Unlike SubRetailsLoadTask, a failed call is treated like being offline, so the
                // user sees the connection alert instead of processing an empty response.
                connected = false;
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            SoapObject mSoapResponse = request.getResponse();
            if (!connected) {
                progressDialog.dismiss();
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SupervisorProductManagementActivity.this);
                alertDialogBuilder.setMessage(R.string.msgVerifyConn);
                alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry does not resend the request. It clears all three spinners, and the
                        // user must pick a sub-retail, subcategory and brand again.
                        brandSpinner.setAdapter(null);
                        subRetailSpinner.setAdapter(null);
                        subcategorySpinner.setAdapter(null);
                    }

                });
                alertDialogBuilder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();

                if (!isActivityOnTop()) {
                    return;
                }

                alert.show();
            } else if (mSoapResponse.getPropertyCount() > 0) {
                products = new ArrayList<>();
                for (int i = 0; i < mSoapResponse.getPropertyCount(); i++) {
                    try {
                        NamedFlag product;
                        SoapObject mSoapProduct = (SoapObject) mSoapResponse.getProperty(i);

                        product = new NamedFlag();
                        product.setSku(mSoapProduct.getPrimitivePropertyAsString("SKU"));
                        product.setMarketingName(mSoapProduct.getPrimitivePropertyAsString("MARKETING_NAME"));
                        // Boolean.valueOf gives true only for the text "true", in any letter case.
                        // For example, "1", "false" or a missing value all give a disabled
                        // product.
                        product.setEnabled(Boolean.valueOf(mSoapProduct.getPrimitivePropertyAsString("ACTIVE")));

                        products.add(product);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter replaces the old one, and the new products list becomes the source
                // that onQueryTextChange filters.
                productAdapter = new ProductManagementAdapter(getBaseContext(), products);
                productListView.setAdapter(productAdapter);
                progressDialog.dismiss();
            } else {
                // With no properties, the previous adapter and products stay in place, so the list
                // still shows the earlier results.
                progressDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }

    /**
     * Compares the top activity of the front task with this class. For example,
     * "com.hp.HPPOSManager.SupervisorProductManagementActivity" loses its package prefix to become
     * "SupervisorProductManagementActivity", which matches getLocalClassName.
     */
    private boolean isActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Reads only the first running task, and takes the class name of its top activity.
        String componentName = (am.getRunningTasks(1).get(0)).topActivity.getClassName();

        componentName = componentName.replace("com.hp.HPPOSManager.", "");
        String currentClassName = this.getLocalClassName();
        if (componentName.equals(currentClassName))
            return true;
        else
            return false;

    }

    /**
     * Maps the device language to the LANGUAGE_ID used by the LOV tables.
     *
     * @return 1 for English, 3 for Portuguese, 2 otherwise
     */
    private int getLanguageId(){
        int id = 0;
        // Uses the configuration's current locale. The result is both the LANGUAGE_ID argument of
        // the subcategory query and the idLanguage SOAP property. For example, "fr" falls to the
        // default and gives 2.
        String language = getResources().getConfiguration().locale.getLanguage();
        switch (language){
            case "en":
                id = 1;
                break;
            case "es":
                id = 2;
                break;
            case "pt":
                id = 3;
                break;
            default:
                id = 2;
                break;
        }
        return id;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);

        // Missing preference values default to 0. userId is sent to the sub-retail service and
        // userCountryId picks the brand query.
        SharedPreferences userPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userId = userPrefs.getInt("userId", 0);
        userRoleId = userPrefs.getInt("userRoleId", 0);
        userCountryId = userPrefs.getInt("userCountryId", 0);

        setContentView(R.layout.supervisor_product_management);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);

        title.setText(getResources().getString(R.string.supervisor_product_management_title));

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupervisorProductManagementActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        mNotificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A counter of 0 hides the badge. Any other count is shown as text, for example 5 shows
        // "5".
        if (notificationCounter == 0) {
            mNotificationBadge.setVisibility(View.GONE);
        } else {
            mNotificationBadge.setText(Integer.toString(notificationCounter));
            mNotificationBadge.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so a back press cannot hide it while products load. Only showResult
        // dismisses it.
        progressDialog.setCancelable(false);

        subRetailSpinner = (Spinner) findViewById(R.id.spinner_sub_retail);
        // Each spinner opens a search dialog from its touch listener, not its own dropdown list.
        subRetailSpinner.setOnTouchListener(subRetailTouchListener);

        subcategorySpinner = (Spinner) findViewById(R.id.spinner_subcategory);
        subcategorySpinner.setOnTouchListener(subcategoryTouchListener);

        brandSpinner = (Spinner) findViewById(R.id.spinner_brand);
        brandSpinner.setOnTouchListener(brandTouchListener);

        searchView = (SearchView) findViewById(R.id.search_products);
        productListView = (ListView) findViewById(R.id.list_pr_products);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search box stays collapsed until products have been loaded, and expands on
                // click once a product list exists.
                searchView.setIconified(products == null);
            }
        });
        initSearch();
        // The chain starts here with the sub-retail request. Subcategories, brands and products
        // load only after the user makes the earlier choices.
        loadSubRetails();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.list_footer, null, false);
        // Adding a footer makes ListView wrap later adapters in a HeaderViewListAdapter.
        // onQueryTextChange depends on that wrapper to reach the product adapter.
        productListView.addFooterView(footerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow enabled in onCreate acts like the back button. The item still passes on
        // to the superclass afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling. Filtering
        // already happened in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Before any successful product load there is nothing to filter, so the typed text is
        // ignored.
        if (products == null) {
            return false;
        }
        List<NamedFlag> filteredModelList = new ArrayList<>();
        for (NamedFlag product : products) {
            // Matching is a case-insensitive substring test on either field. For example, the
            // query "Pro" matches a marketing name "ProBook 450" or a SKU containing "pro".
            final String marketingName = product.getMarketingName().toLowerCase();
            final String sku = product.getSku().toLowerCase();
            if (marketingName.contains(query.toLowerCase()) || sku.contains(query.toLowerCase())) {
                filteredModelList.add(product);
            }
        }
        // The filtered list is handed to the existing adapter through the footer wrapper. The full
        // products list stays unchanged, so clearing the query shows every product again.
        if(products.size() > 0) {
            ((ProductManagementAdapter) ((HeaderViewListAdapter) productListView.getAdapter()).getWrappedAdapter()).setProducts(filteredModelList);
        }
        return false;
    }
}
