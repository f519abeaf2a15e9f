/*
 * Lists the visual execution campaigns stored in the local database and opens the material screen
 * for the one tapped. onCreate reads the brand, category, subretail and names from the intent and
 * sets up the custom bar, notification badge, spinner dialog and row click handling. Every
 * onResume shows the dialog and starts LoadCampaignsTask. The task prepares the database and an
 * empty campaigns list on the UI thread, reads all rows in the background, then binds
 * TradeCampaignAdapter and dismisses the dialog. A tap forwards the brand, the tapped campaign and
 * several values from the incoming intent to VisualTradeMaterialActivity.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class VisualTradeSeasonActivity extends AppCompatActivity {

    int idBrand;
    int idSubretail;
    int idCategory;
    int userCountryId;
    int idCampaign;
    String categoryName;
    String brandName;

    ListView listView;
    List<VisualCampaign> campaigns;

    ProgressDialog progressDialog;

    int pendingCount = 0;

    /**
     * Static, so it refers to the badge view of the most recently created instance.
     */
    public static TextView notificationBadge;

    /**
     * Missing int extras become 0 and missing string extras become null.
     */
    private void readIntentExtras() {
        idBrand = getIntent().getIntExtra("idBrand", 0);
        idCampaign = getIntent().getIntExtra("idCampaign", 0);
        idCategory = getIntent().getIntExtra("idCategory", 0);
        categoryName = getIntent().getStringExtra("categoryName");
        idSubretail = getIntent().getIntExtra("idSubretail", 0);
        brandName = getIntent().getStringExtra("brandName");
        System.out.println("");
    }

    /**
     * The dialog is shown before execute and closed only in LoadCampaignsTask.onPostExecute.
     */
    private void loadCampaignsWithDialog() {
        progressDialog.show();
        new LoadCampaignsTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_visual_trade_activity);

        readIntentExtras();

        // Setear Generic Bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvGenericBarTitle = (TextView)findViewById(R.id.generic_bar_title);
        tvGenericBarTitle.setMaxLines(1);
        tvGenericBarTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvGenericBarTitle.setText(brandName);

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Notification Activity
                Intent notificationIntent = new Intent(VisualTradeSeasonActivity.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        // Retrieve the notification counter
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = prefs.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Prepare the progress indicator color
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        listView = (ListView) findViewById(R.id.listBrandsVisualTrade);
        // position indexes the campaigns field, which is the same list handed to the adapter in
        // onPostExecute.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent visualExecutionIntent = new Intent(VisualTradeSeasonActivity.this, VisualTradeMaterialActivity.class);
                visualExecutionIntent.putExtra("idBrand", idBrand);

                visualExecutionIntent.putExtra("idCampaign", campaigns.get(position).getId());

                // idSeason takes this screen's idCategory extra, while idCategory and idCampaign
                // both take the tapped campaign's id.
                visualExecutionIntent.putExtra("idSeason", idCategory);

                visualExecutionIntent.putExtra("idCategory", campaigns.get(position).getId());

                visualExecutionIntent.putExtra("nameSeason", campaigns.get(position).getName());

                // Passed through unchanged from the incoming intent, with null or 0 when absent.
                visualExecutionIntent.putExtra("pointOfSale", getIntent().getStringExtra("pointOfSale"));
                visualExecutionIntent.putExtra("idAppointment", getIntent().getIntExtra("idAppointment",0));
                visualExecutionIntent.putExtra("idAppointmentActivity", getIntent().getIntExtra("idAppointmentActivity", 0));
                visualExecutionIntent.putExtra("posCode", getIntent().getStringExtra("posCode"));
                visualExecutionIntent.putExtra("idSubretail", idSubretail);
                visualExecutionIntent.putExtra("URL", campaigns.get(position).getUrl());
                startActivity(visualExecutionIntent);
            }
        });

        SharedPreferences prefs2 = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read once here; 0 when nothing is stored.
        userCountryId = prefs2.getInt("userCountryId", 0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen directly, and nothing is saved on the way.
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded from the database each time the user comes
        // back.
        loadCampaignsWithDialog();
    }

    private class LoadCampaignsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        protected Void doInBackground(Void... params) {
            try {
                // The query runs off the UI thread; db itself was opened earlier in onPreExecute.
                dbHelper.openDatabase();
                // There is no WHERE clause, so every stored campaign is listed whatever the brand
                // or dates. Columns are read by position 0 to 4, in the order selected.
                Cursor table = db.rawQuery("SELECT ID_CAMPAIGN, NAME, URL, START_DATE, END_DATE FROM T_VISUAL_EXECUTION_CAMPAIGNS", new String[]{});

                while(table.moveToNext()) {
                    VisualCampaign entry = new VisualCampaign();
                    entry.setId(table.getInt(0));
                    entry.setName(table.getString(1));
                    entry.setUrl(table.getString(2));
                    entry.setStartDate(table.getString((3)));
                    entry.setEndDate(table.getString((4)));
                    campaigns.add(entry);
                }
                table.close();
                dbHelper.close();
                db.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);

            // A new adapter is built on each load, and the dialog is dismissed even when no rows
            // were read.
            listView.setAdapter(new TradeCampaignAdapter(getBaseContext(), campaigns));
            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // campaigns is replaced on the UI thread before doInBackground fills it, so each load
            // starts from an empty list.
            dbHelper = new DatabaseHelper(getBaseContext());
            campaigns = new ArrayList<>();

            try {
                // Runs on the UI thread before the query; an IOException is printed and loading
                // goes on.
                dbHelper.refreshDatabase();

            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                // If this throws, the exception is printed and db stays null.
                db = dbHelper.getWritableDatabase();
            } catch(Exception ex) {
                System.out.println(ex.toString());
            }

        }
    }
}
