/*
 * Lists the line items of one sale, read from T_SALES_DETAIL for the saleID extra, under an action
 * bar titled with the brand name. onCreate sets up the bar and the notification badge, then starts
 * SaleDetailsLoadTask. The task resets the details list on the main thread and fills it on a
 * worker thread, then hands it to SalesDetailAdapter when done.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailed extends androidx.appcompat.app.AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * ID_SALES as text, as SalesProducts sends it; it is the only filter on the detail query.
     */
    String saleId;
    ListView detailsList;
    List<SalesDetailItem> details;
    String brandName;
    /**
     * Static and shared by all instances; onDestroy clears it only while it still holds this
     * instance's view.
     */
    public static TextView notificationBadge;

    /**
     * A new task is made on each call, because an AsyncTask instance runs only once.
     */
    private void loadDetails(){
        SaleDetailsLoadTask saleDetailsLoadTask = new SaleDetailsLoadTask();
        saleDetailsLoadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.sales_detailed);



        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TextView actionBarView = (TextView) findViewById(R.id.generic_bar_title);
        saleId=getIntent().getStringExtra("saleID");
        brandName=getIntent().getStringExtra("brandName");
        // If the brandName extra is missing, the title is blank.
        actionBarView.setText(brandName);
        ImageView notificationButton=(ImageView)findViewById(R.id.generic_notification_image_view);

        notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SalesDetailed.this, NotificationActivity.class);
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

        detailsList=findViewById(R.id.list_sales_detailed);
        loadDetails();

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageSchedule_brands));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

    }

    @Override
    protected void onDestroy() {
        // Clears the shared badge only if a newer instance has not replaced it.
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

    private class SaleDetailsLoadTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // details is the activity's field; resetting it here means each run starts from an
            // empty list.
            details = new ArrayList<>();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try
            {

                // If this throws, database stays null, rawQuery in doInBackground then throws, the
                // error is printed and the adapter gets the empty list.
                database = dbHelper.getWritableDatabase();
            }catch(Exception ex)
            {
                System.out.println(ex.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();
                // Columns are read by position, so the getter indexes below must follow the order
                // of this SELECT.
                Cursor cursor = database.rawQuery("SELECT ID_SALES, SKU, ID_CATEGORY, ID_SALES_DETAIL, QUANTITY, MARKETING_NAME FROM T_SALES_DETAIL WHERE ID_SALES= ? ",new String[]{saleId});
                while (cursor.moveToNext())
                {
                    SalesDetailItem row = new SalesDetailItem();
                    row.setSaleId(cursor.getInt(0));
                    row.setSku(cursor.getString(1));
                    row.setCategoryId(cursor.getInt(2));
                    // Index 3 is ID_SALES_DETAIL, the row's own id, while index 0 is the parent
                    // sale's id.
                    row.setId(cursor.getInt(3));
                    row.setQuantity(cursor.getInt(4));
                    row.setName(cursor.getString(5));
                    details.add(row);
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
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // SalesDetailAdapter takes the list first and the context second, unlike
            // BrandAdapter2.
            detailsList.setAdapter(new SalesDetailAdapter(details, SalesDetailed.this));
        }
    }
}
