/*
 * Shows the categories of one campaign for a brand and appointment, and opens either the season
 * list or the material list for the tapped category. On every resume, loadCategories shows the
 * progress dialog and runs LoadCategoriesTask. That task builds the SOAP request on the UI thread
 * and sends it in the background. Its response rows then fill listView, or a retry dialog appears
 * when the device was offline. The task and the click listener share the categories list, and each
 * row's season id decides which screen opens next.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class VisualTradeCategoryActivity extends androidx.appcompat.app.AppCompatActivity {
    int idBrand;
    ListView listView;
    /**
     * Replaced only by a response that has rows; positions in the list view map directly to
     * indices in this list.
     */
    List<CompetitionBrand> categories;
    ProgressDialog progressDialog;
    int idCampaign;
    String campaignName;
    /**
     * Sent with the request; the click listener forwards the appointment from the intent again
     * rather than using this field.
     */
    int idAppointment;
    int idSubretail;

    /**
     * Each response row's ID_CAMPAIGN, NAME_CAMPAIGN, ID_SEASONLY and NAME_SEASON are stored as
     * the CompetitionBrand's id, name, seasonId and seasonName.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        /**
         * Taken before the request is sent; when false, the response is ignored and the retry
         * dialog is offered instead.
         */
        boolean connected;

        @Override
        protected Void doInBackground(Void... voids) {
            // A failed call is only printed, and onPostExecute runs anyway with whatever response
            // the request holds.
            try {
                soapRequest.call();
            } catch (Exception exception) {
                System.out.println(exception.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject soapObject = soapRequest.getResponse();
            // Dismissed before branching, so both the offline path and the success path close the
            // dialog.
            progressDialog.dismiss();

            // The dialog is not cancelable, and its only button runs loadCategories again, which
            // rechecks the network with a new task.
            if (!connected){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VisualTradeCategoryActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadCategories();
                    }
                });
                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = builder.create();
                // Shown only while this screen is the top activity of its task, so a late result
                // on another screen shows nothing.
                if (isTopActivity()) {
                    alert.show();
                }
            }else {
                // A response without rows leaves the earlier categories and adapter in place.
                if (soapObject.getPropertyCount() > 0) {
                    categories = new ArrayList<>();
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        try {
                            // A row that fails the cast or whose ID_CAMPAIGN is not numeric is
                            // skipped through the catch, and the loop continues.
                            SoapObject row = (SoapObject) soapObject.getProperty(i);
                            CompetitionBrand competitionBrand = new CompetitionBrand();
                            competitionBrand.setId(Integer.parseInt(row.getPrimitivePropertyAsString("ID_CAMPAIGN")));
                            competitionBrand.setName(row.getPrimitivePropertyAsString("NAME_CAMPAIGN"));
                            // A season id of 0 means no season. A
                            // non-numeric value drops the whole row through the catch, even if the
                            // id parsed.
                            competitionBrand.setSeasonId(Integer.parseInt(row.getPrimitivePropertyAsString("ID_SEASONLY")));
                            competitionBrand.setSeasonName(row.getPrimitivePropertyAsString("NAME_SEASON"));
                            // A row is added only after both of its ids have parsed.
                            categories.add(competitionBrand);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter receives the whole list at once, so rows appear in response
                    // order and list positions match categories indices.
                    listView.setAdapter(new CompetitionBrandAdapter(getBaseContext(), categories));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checked on the UI thread before the background call starts.
            connected = (new NetworkChecker(VisualTradeCategoryActivity.this.getApplicationContext())).isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_CAMPAIGNS_VISUAL_TRADE.toString(), SoapActionName.WEB_SERVICE_GET_CAMPAIGNS_VISUAL_TRADE.toString());
            // The key here is idLanguage, and this class's getLanguageId sends 2 for unknown
            // languages.
            soapRequest.addProperty("idLanguage", getLanguageId());
            soapRequest.addProperty("idBrand", idBrand);
            // The campaign id chosen on the previous screen is sent as idTypeCampaign.
            soapRequest.addProperty("idTypeCampaign", idCampaign);
            // 0 when the intent carried no idAppointment.
            soapRequest.addProperty("idAppointment", idAppointment);
        }
    }

    /**
     * Runs in onCreate before the title is set and before onResume loads, because campaignName and
     * the ids feed both; missing ints become 0 and a missing name becomes null.
     */
    private void loadIntentExtras() {
        idBrand = getIntent().getIntExtra("idBrand", 0);
        idCampaign = getIntent().getIntExtra("idCampaign", 0);
        campaignName = getIntent().getStringExtra("campaignName");
        idAppointment = getIntent().getIntExtra("idAppointment", 0);
        idSubretail = getIntent().getIntExtra("idSubretail", 0);
    }

    /**
     * Maps en to 1, es to 2 and pt to 3; any other language, such as fr, is sent as 2.
     */
    private int getLanguageId() {
        String lan = getResources().getConfiguration().locale.getLanguage();
        int languageId;
        switch (lan) {
            case "en":
                languageId = 1;
                break;

            case "es":
                languageId = 2;
                break;

            case "pt":
                languageId = 3;
                break;

            default:
                languageId = 2;
                break;
        }
        return languageId;
    }

    /**
     * True only when the top activity's class name, without the package prefix, equals this
     * activity's package-relative name, for example VisualTradeCategoryActivity.
     */
    private boolean isTopActivity() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> procInfos = mActivityManager.getRunningTasks(1);

        ActivityManager.RunningTaskInfo runningTaskInfo = procInfos.get(0);
        ComponentName componentInfo = runningTaskInfo.topActivity;
        String runningClass = componentInfo.getClassName().replace("com.hp.HPPOSManager.", ""); //Name of the running activity

        String thisClass = getLocalClassName(); //Name of this activity

        if (runningClass.equals(thisClass))
            return true;
        else
            return false;
    }

    /**
     * Shows the dialog first, and onPostExecute closes it; each call needs a new task because an
     * AsyncTask instance executes only once.
     */
    private void loadCategories() {
        progressDialog.show();
        new LoadCategoriesTask().execute();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        // Reuses the campaign screen's layout, so the list view is found by the id
        // listBrandsVisualTrade here as well.
        setContentView(R.layout.activity_visual_trade_activity);
        loadIntentExtras();
        // The action bar shows the shared custom bar with an up arrow, and onOptionsItemSelected
        // handles the up press.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle = findViewById(R.id.generic_bar_title);
        barTitle.setMaxLines(1);
        barTitle.setEllipsize(TextUtils.TruncateAt.END);
        barTitle.setText(campaignName);

        ImageView notificationView = findViewById(
                R.id.generic_notification_image_view);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VisualTradeCategoryActivity.this,
                        NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences =
                getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCount = sharedPreferences.getInt("notificationCounter", 0);
        // Points the static badge at this instance's view, replacing the badge of any earlier
        // instance.
        notificationCounterBadge =
                findViewById(R.id.generic_notification_counter_badge);
        // A stored count of 0, or no stored count, hides the badge.
        if (notificationCount == 0) {
            notificationCounterBadge.setVisibility(View.GONE);
        } else {
            notificationCounterBadge.setText(Integer.toString(notificationCount));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        /** PROGRESS DIALOG **/
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(this);
        // mutate gives this spinner drawable its own state, so the color filter stays on this
        // dialog's spinner and does not reach others.
        Drawable spinner = progressBar.getIndeterminateDrawable().mutate();
        spinner.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(spinner);

        listView = findViewById(R.id.listBrandsVisualTrade);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: a row with ID_SEASONLY 0 opens VisualTradeSeasonActivity, while one
                // with 4 opens VisualTradeMaterialActivity with idSeason 4.
                Intent intent;
                // Categories without a season go to season selection first
                if(categories.get(i).getSeasonId() == 0){
                    intent = new Intent(VisualTradeCategoryActivity.this, VisualTradeSeasonActivity.class);
                    intent.putExtra("idBrand", idBrand);
                    intent.putExtra("idCampaign", idCampaign);
                    intent.putExtra("idCategory", categories.get(i).getId());
                    intent.putExtra("categoryName", categories.get(i).getName());
                }else{
                    // A category that already has a season skips season selection, and its season
                    // id and name go straight to the material screen.
                    intent = new Intent(VisualTradeCategoryActivity.this, VisualTradeMaterialActivity.class);
                    intent.putExtra("idBrand", idBrand);
                    intent.putExtra("idCampaign", idCampaign);
                    intent.putExtra("idCategory", categories.get(i).getId());
                    intent.putExtra("categoryName", categories.get(i).getName());
                    intent.putExtra("idSeason", categories.get(i).getSeasonId());
                    intent.putExtra("nameSeason", categories.get(i).getSeasonName());
                }
                // Both paths add these extras, copied from this screen's own intent, along with
                // idSubretail.
                intent.putExtra("pointOfSale", getIntent().getStringExtra("pointOfSale"));
                intent.putExtra("idAppointment", getIntent().getIntExtra("idAppointment", 0));
                intent.putExtra("idAppointmentActivity", getIntent().getIntExtra("idAppointmentActivity", 0));
                intent.putExtra("posCode", getIntent().getStringExtra("posCode"));
                intent.putExtra("idSubretail", idSubretail);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow closes this screen; super is still called for the return value.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it refers to the badge of the instance whose onCreate ran last, until that
     * instance is destroyed.
     */
    public static TextView notificationCounterBadge;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the season or material screen fetches the
        // categories again.
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Clears the static badge only when it is this instance's view, so a newer instance's
        // badge is left in place.
        if (notificationCounterBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationCounterBadge = null;
        }
        super.onDestroy();
    }
}
