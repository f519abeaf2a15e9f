/*
 * Lists the products of one brand for the current subretail that are not yet in the price
 * registration, each shown with its formatted price. onCreate reads the brand and subretail ids
 * from the intent and the country from preferences, then starts LoadPricesTask, which reads every
 * price row and keeps this subretail's prices in pricesBySku. Its onPostExecute then starts
 * LoadProductsTask, which needs that map to format each product's price and removes products whose
 * SKU is already in PriceRegistrationProducts.products. The search box filters the loaded list in
 * memory by marketing name or SKU, and closing the search box reloads prices and products from the
 * database.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PriceRegistrationAddProduct extends AppCompatActivity implements SearchView.OnQueryTextListener{
    List<ProductItem> products;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    ProgressDialog progressDialog;
    ListView productList;
    TextView noProductsLegend;
    SearchView searchView;
    String brandId, searchText;
    int subretailId, countryId;
    DecimalFormat priceFormat;
    List<SalesItem> prices;
    public static TextView notificationCounterBadge;
    /**
     * Holds the raw price string of the SKU most recently passed to formatPrice, or null when that
     * SKU had no price.
     */
    String currentPrice = "";
    /**
     * Maps SKU to raw price for this subretail only; it is filled in LoadPricesTask.onPostExecute,
     * and a later row with the same SKU overwrites an earlier one.
     */
    HashMap<String, String> pricesBySku = new HashMap<String, String>();

    /**
     * Looks up the raw price, uses "0" when the SKU has none, parses it, and formats it for the
     * country. Example: "1234.5" gives "1.234,5" for countries 13 and 28, and "1,234.5" otherwise.
     * A non-numeric price throws NumberFormatException, which ends LoadProductsTask's loading at
     * that row.
     */
    private String formatPrice(String currentSku){

        currentPrice = pricesBySku.get(currentSku);

        String price = currentPrice;
        if(price == null)
            price = "0";

        Double originalPriceDouble = Double.parseDouble(price);

        Double finalPrice = originalPriceDouble / 1;

        if(countryId == 13 || countryId == 28)
            priceFormat = (DecimalFormat)NumberFormat.getInstance(Locale.GERMANY);
        else
            priceFormat = (DecimalFormat)NumberFormat.getInstance(Locale.US);

        return priceFormat.format(finalPrice);
    }

    /**
     * Reads every row of the price table; the filter by subretail runs afterwards on the UI
     * thread.
     */
    private class LoadPricesTask extends AsyncTask<Void, Void, Void> {



        @Override
        protected void onPreExecute() {

            prices = new ArrayList<SalesItem>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try{
                database = dbHelper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
            }

        }



        @Override
        protected Void doInBackground(Void... param) {

            try {

                dbHelper.openDatabase();
                // No WHERE clause: rows for every subretail are read and filtered in
                // onPostExecute.
                Cursor cursor = database.rawQuery("SELECT SKU,  PRICE, ID_SUBRETAIL FROM T_PRICE_BY_SUB_RETAIL ", null);

                try {
                    while (cursor.moveToNext()) {

                        SalesItem price = new SalesItem();

                        price.setSku(cursor.getString(0));
                        price.setPrice(cursor.getString(1));
                        price.setSubretailId(cursor.getInt(2));

                        prices.add(price);

                    }
                } finally {
                    // The inner finally closes the cursor even if reading a row fails; the outer
                    // catch then prints the error.
                    cursor.close();
                }

            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                dbHelper.close();
                if (database != null) database.close();
            }

            return null;

        }

        // Automatically executed on the UI thread
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // Keeps only rows whose subretail matches the one received in the intent.
            for(int i = 0; i < prices.size(); i++){

                if(prices.get(i).getSubretailId() == subretailId){

                    pricesBySku.put(prices.get(i).getSku(), prices.get(i).getPrice());

                }

            }

            // Chained here so products load only after pricesBySku is filled; otherwise every
            // product would format as 0.
            new LoadProductsTask().execute();

        }


    }

    /**
     * Shows the progress dialog, loads the brand's products for this subretail with formatted
     * prices, removes those already registered, and binds the rest.
     */
    private class LoadProductsTask extends AsyncTask<Void, Void, Void> {



        @Override
        protected void onPreExecute() {

            // The dialog is dismissed in onPostExecute, or earlier if opening the database or the
            // query fails.
            progressDialog.show();
            products = new ArrayList<ProductItem>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e.toString());
            }
            try{
                database = dbHelper.getWritableDatabase();
            }catch (Exception e){
                System.out.println(e.toString());
                progressDialog.dismiss();
            }

        }



        @Override
        protected Void doInBackground(Void... param) {

            try {

                dbHelper.openDatabase();
                Cursor cursor = database.rawQuery("SELECT SKU, MODEL, MARKETING_NAME, ID_BRAND, ID_SUBRETAIL FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_BRAND=? AND ID_SUBRETAIL = ?", new String[]{brandId, String.valueOf(subretailId)});

                try {
                    while (cursor.moveToNext()) {

                        ProductItem productArrayListItem = new ProductItem();


                        productArrayListItem.setSku(cursor.getString(0));
                        productArrayListItem.setModel(cursor.getString(1));
                        productArrayListItem.setMarketingName(cursor.getString(2));
                        productArrayListItem.setBrandId(cursor.getInt(3));
                        productArrayListItem.setSubretailId(cursor.getInt(4));
                        // formatPrice runs on the background thread and updates the currentPrice
                        // and priceFormat fields.
                        productArrayListItem.setPrice(formatPrice(productArrayListItem.getSku()));

                        products.add(productArrayListItem);

                    }
                } finally {
                    cursor.close();
                }

                // Drop the products that are already registered
                for (int i = 0; i < PriceRegistrationProducts.products.size(); i++){
                    for (int j = 0 ; j < products.size(); j++){
                        if(products.get(j).sku.equals(PriceRegistrationProducts.products.get(i).sku)){
                            // After a removal, later items shift down one place, so j is decreased
                            // to test the new item at the same index. Example: in [A, B, B] with B
                            // registered, removing index 1 moves the second B to index 1, which is
                            // then tested again.
                            products.remove(j);
                            j--;
                        }
                    }

                }

            } catch (Exception e) {
                System.out.println(e.toString());
                progressDialog.dismiss();
            } finally {
                dbHelper.close();
                if (database != null) database.close();
            }

            return null;

        }

        // Automatically executed on the UI thread
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // With no products, the no-products message replaces the search box, since there is
            // nothing to filter.
            if(products.size() > 0) {

                noProductsLegend.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);

            }else {
                noProductsLegend.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                progressDialog.dismiss();
            }

            // The adapter is bound even for an empty list, so the cast in onQueryTextChange finds
            // a SalesProductAdapter2.
            productList.setAdapter(new SalesProductAdapter2(PriceRegistrationAddProduct.this, products));
            progressDialog.dismiss();
        }


    }



    private void loadPrices(){

        new LoadPricesTask().execute();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //método vacío
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        //filtro de los productos
        List<ProductItem> filteredProdutcts = new ArrayList<ProductItem>();

        // Always filters the full products list, so deleting characters brings items back.
        // Matching ignores case, and the else-if adds a product only once when both its name and
        // SKU match. Example: "desk" keeps any product whose name or SKU contains "desk" in any
        // case.
        for (ProductItem product : products) {
            if (product.getMarketingName().toLowerCase().contains(newText.toLowerCase())){
                filteredProdutcts.add(product);
            }else if (product.getSku().toLowerCase().contains(newText.toLowerCase())){
                filteredProdutcts.add(product);
            }
        }
        ((SalesProductAdapter2) productList.getAdapter()).setProducts(filteredProdutcts);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any task starts, because LoadProductsTask.onPreExecute shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        LocaleUtil.applySavedLanguage(this);
        //iniciando los valores de precio y promociones en cero
        PriceRegistrationRegisterBrazil.referencePrice = "0";
        PriceRegistrationRegisterBrazil.promotionPrice = "0";
        setContentView(R.layout.price_registration_add_product);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView barText = (TextView) findViewById(R.id.generic_bar_title);
        noProductsLegend = (TextView) findViewById(R.id.no_products_legend);

        barText.setMaxLines(1);
        barText.setEllipsize(TextUtils.TruncateAt.END);
        barText.setText(getResources().getString(R.string.addProduct));

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(PriceRegistrationAddProduct.this, NotificationActivity.class);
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

        brandId = getIntent().getStringExtra("brandID");
        // Defaults to 0 when the extra is missing; the value is used both to pick prices and in
        // the product query.
        subretailId = getIntent().getIntExtra("idSubretail", 0);

        productList = (ListView) findViewById(R.id.list_pr_products);
        searchView = (SearchView)findViewById(R.id.search_product_pr);
        searchView.setOnQueryTextListener(this);

        // Hidden until LoadProductsTask shows the search box or the no-products message.
        searchView.setVisibility(View.GONE);
        noProductsLegend.setVisibility(View.GONE);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Closing the search box reloads prices and products from the database instead of
                // only resetting the filter.
                loadPrices();

                return false;

            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        SharedPreferences appPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // Must be read before loadPrices, because formatPrice picks the number format from it
        // while products load.
        countryId = appPrefs.getInt("userCountryId", 0);

        loadPrices();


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

}
