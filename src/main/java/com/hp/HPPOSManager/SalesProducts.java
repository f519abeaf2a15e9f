/*
 * Lists one brand's sales for the current appointment that were inserted between the start of
 * yesterday and the end of today, and opens SalesDetailed for a tapped sale. onCreate reads the
 * brand, appointment, POS and subretail extras, sets the date window and starts
 * SaleProductsLoadTask. The task shows a progress dialog, queries T_SALES on a worker thread and
 * fills the list. The floating button opens SalesProductsRegister for a result. When any result
 * comes back, this screen finishes and starts a fresh copy of itself with the same extras, and
 * that copy reloads the list in its onCreate.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalesProducts extends androidx.appcompat.app.AppCompatActivity {

    ListView productsList;
    List<ProductDetail> products;
    String brandName;
    String appointmentId;
    /**
     * Kept as the String that the brandID extra carries, and bound as text in the query.
     */
    String brandId;
    ProgressDialog progressDialog;
    String posCode;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set in onCreate and joined as date + "T" + time to form the two BETWEEN bounds.
     */
    String dateFrom;
    String timeFrom;
    String dateTo;
    String timeTo;
    int subretailId;
    /**
     * Static and shared by all instances; each onCreate points it at its own badge view.
     */
    public static TextView notificationBadge;

    /**
     * A new task is made on each call, because an AsyncTask instance runs only once.
     */
    private void loadProducts(){
        SaleProductsLoadTask saleProductsLoadTask = new SaleProductsLoadTask();
        saleProductsLoadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so returning from the register screen in any
        // way triggers the restart.
        super.onActivityResult(requestCode, resultCode, data);

        // Finishing before startActivity takes this instance off the back stack, so only the new
        // copy remains.
        finish();
        Intent intent = new Intent(getApplicationContext(),SalesProducts.class);
        intent.putExtra("brandName",brandName);
        intent.putExtra("brandID",brandId);
        intent.putExtra("AppointmentID",appointmentId);
        intent.putExtra("posCode", posCode);
        intent.putExtra("idSubretail",subretailId);

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);

        // Built before loadProducts runs, because the task's onPreExecute shows it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.sale_saving));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the screen stays blocked until onPostExecute dismisses the dialog.
        progressDialog.setCancelable(false);

        setContentView(R.layout.sales_products);

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView actionBarView = (TextView) findViewById(R.id.generic_bar_title);
        brandName = getIntent().getStringExtra("brandName");
        brandId = getIntent().getStringExtra("brandID");
        appointmentId=getIntent().getStringExtra("AppointmentID");
        posCode=getIntent().getStringExtra("posCode");
        // A missing idSubretail becomes 0; all five values are passed again to the register screen
        // and to the restarted copy.
        subretailId=getIntent().getIntExtra("idSubretail",0);
        actionBarView.setText(brandName);

        ImageView notificationButton=(ImageView)findViewById(R.id.generic_notification_image_view);

        notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SalesProducts.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences preferences=getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCounter=preferences.getInt("notificationCounter",0);
        notificationBadge=(TextView)findViewById(R.id.generic_notification_counter_badge);

        // A stored counter of 0, or no stored value, hides the badge; otherwise the number is
        // shown.
        if(notificationCounter==0){
            notificationBadge.setVisibility(View.GONE);

        }
        else{
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        productsList = findViewById(R.id.list_sales_products);
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.sales_plus);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(),SalesProductsRegister.class);
                intent.putExtra("brandName",brandName);
                intent.putExtra("brandID",brandId);
                intent.putExtra("AppointmentID",appointmentId);
                intent.putExtra("posCode", posCode);
                intent.putExtra("idSubretail",subretailId);
                // Request code 0; onActivityResult does not check it.
                startActivityForResult(intent,0);
            }
        });

        // Sales from yesterday 00:00:00 up to today 23:59:59
        Calendar calendar = Calendar.getInstance();
        // Steps back one day for the lower bound, then forward one day to today for the upper
        // bound. Run on day D, the window is D-1 00:00:00 to D 23:59:59, and both ends are
        // inclusive.
        calendar.add(Calendar.DATE, -1);
        dateFrom = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        dateTo = dateFormat.format(calendar.getTime());
        timeFrom = "00:00:00";
        timeTo = "23:59:59";

        loadProducts();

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
    protected void onResume() {
        super.onResume();
    }



    private class SaleProductsLoadTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


        @Override
        protected void onPreExecute() {
            // Shown on the main thread before any database work, including the refresh below.
            progressDialog.show();
            super.onPreExecute();
            products = new ArrayList<>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try
            {

                // If this throws, database stays null; rawQuery in doInBackground then fails, the
                // catch prints the error and the null check in finally skips the close.
                database = dbHelper.getWritableDatabase();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Declared outside the try so that finally can close it even when the query or a read
            // fails.
            Cursor cursor = null;
            try {

                dbHelper.openDatabase();
                // Position decides which setter gets each column. Change the SELECT and the
                // setters together.
                cursor = database.rawQuery("SELECT ID_SALES, QUANTITY, DATE, ID_APPOINTMENT_ACTIVITY, NOTE_NUMBER, SELLER_NAME FROM T_SALES WHERE ID_APPOINTMENT_ACTIVITY= ?  and ID_BRAND= ? and DATE_TO_INSERT BETWEEN ? AND ?",new String[]{appointmentId,String.valueOf(brandId),dateFrom+"T"+timeFrom,dateTo+"T"+timeTo});
                // Each matching sale becomes one ProductDetail. The date bounds are text, so
                // BETWEEN compares them as strings, which follows time order only while
                // DATE_TO_INSERT uses the same yyyy-MM-ddTHH:mm:ss layout.
                while (cursor.moveToNext())
                {
                    ProductDetail row = new ProductDetail();
                    row.setSaleId(cursor.getInt(0));
                    row.setQuantity(cursor.getInt(1));
                    row.setDate(cursor.getString(2));
                    row.setAppointmentActivityId(cursor.getInt(3));
                    row.setNoteNumber(cursor.getInt(4));
                    row.setSellerName(cursor.getString(5));
                    products.add(row);
                }

            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }finally {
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Set before the dialog is dismissed; an empty list, whether from no sales or a failed
            // query, still shows and still closes the dialog.
            productsList.setAdapter(new SalesHistoryAdapter(SalesProducts.this, products));

            //Dismiss progress dialog...
            progressDialog.dismiss();
            // Only saleID and brandName go on to SalesDetailed; the appointment and POS extras
            // stay here.
            productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // saleId holds ID_SALES, which SalesDetailed uses as its saleID filter.
                    String saleId = Integer.toString(products.get(position).saleId);
                    Intent intent = new Intent(getApplicationContext(),SalesDetailed.class);
                    intent.putExtra("saleID",saleId);
                    intent.putExtra("brandName",brandName);
                    startActivity(intent);
                }
            });
        }
    }
}
