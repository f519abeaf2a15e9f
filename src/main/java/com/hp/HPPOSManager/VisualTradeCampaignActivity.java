/*
 * Shows the trade campaigns of one brand, given through the intent, and opens the category screen
 * for the tapped campaign. On every resume, loadCampaigns shows the progress dialog and starts a
 * new LoadCampaignsTask. That task builds a SOAP request on the UI thread and sends it in the
 * background. It then fills campaignList from the response, or offers a retry dialog when the
 * device was offline. onCreate must create the progress dialog and campaignList before onResume
 * starts the first load, because the task and the click listener both use them and the campaigns
 * list.
 */
package com.hp.HPPOSManager;

import android.Manifest;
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

public class VisualTradeCampaignActivity extends androidx.appcompat.app.AppCompatActivity {
    int idBrand;
    String brandName;
    ListView campaignList;
    /**
     * Replaced as a whole only by a response that has rows; the click listener indexes it by list
     * position, which matches because the adapter is built from this same list.
     */
    List<VisualCampaign> campaigns;
    /**
     * Read from user preferences in onCreate, and 0 when unset; it decides whether campaigns 1 and
     * 3 are filtered out of the response.
     */
    int userCountryId;
    private int languageId = 1;
    private static String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ProgressDialog progressDialog;

    /**
     * One load of the brand's campaigns. An AsyncTask instance executes only once, so each load
     * creates a new one; onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker thread.
     */
    private class LoadCampaignsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        /**
         * Sampled once before the request starts; the request is still sent when this is false,
         * but its result is then ignored and the retry dialog is offered instead.
         */
        boolean connected;

        @Override
        protected Void doInBackground(Void... voids) {
            // A failed call is only printed, and onPostExecute still runs and reads whatever
            // response the request holds.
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
            // Dismissed before either branch, so the dialog closes on both the offline path and
            // the success path.
            progressDialog.dismiss();

            // Offline at start: the dialog is not cancelable, and its only button restarts the
            // whole load, including a fresh network check.
            if (!connected){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VisualTradeCampaignActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadCampaigns();
                    }
                });
                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog alert = builder.create();
                // Shown only while this activity is on top of its task, so a load that ends after
                // the user has moved to another screen shows no dialog.
                if (isTopActivity()) {
                    alert.show();
                }
            }else {
                // A response without rows leaves the previous list and adapter unchanged.
                if (soapObject.getPropertyCount() > 0) {
                    campaigns = new ArrayList<>();
                    for (int i = 0; i < soapObject.getPropertyCount(); i++) {
                        try {
                            // A row that fails the cast or has a non-numeric ID_CAMPAIGN is
                            // skipped through the catch, and the loop goes on with the next row.
                            SoapObject row = (SoapObject) soapObject.getProperty(i);
                            VisualCampaign lookupItem = new VisualCampaign();
                            lookupItem.setId(Integer.parseInt(row.getPrimitivePropertyAsString("ID_CAMPAIGN")));
                            lookupItem.setName(row.getPrimitivePropertyAsString("NAME_CAMPAIGN"));
                            campaigns.add(lookupItem);

                            // Campaigns 1 and 3 are hidden for countries 13 and 28
                            if ((userCountryId == 13) || (userCountryId == 28)) {
                                // The item is added first and removed again at once; for example,
                                // with userCountryId 28 a response of campaigns 1, 2 and 3 leaves
                                // only campaign 2.
                                if ((lookupItem.getId() == 1) || (lookupItem.getId() == 3)) {
                                    campaigns.remove(lookupItem);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is set on each successful load, so the list shows only the
                    // latest response.
                    campaignList.setAdapter(new TradeCampaignAdapter(getBaseContext(), campaigns));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = (new NetworkChecker(VisualTradeCampaignActivity.this.getApplicationContext())).isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_CAMPAIGN_BY_BRAND.toString(), SoapActionName.WEB_SERVICE_GET_CAMPAIGN_BY_BRAND.toString());
            // The language id comes from the current locale through getLanguageId; for example, a
            // Spanish locale sends 2.
            soapRequest.addProperty("idLenguaje", getLanguageId());
            // idBrand comes from the intent and is 0 when that extra was missing.
            soapRequest.addProperty("idBrand", idBrand);
        }
    }

    int idSubretail;
    /**
     * Runs in onCreate before the title is set and before onResume loads, because brandName and
     * idBrand feed both; a missing int extra becomes 0 and a missing brandName becomes null.
     */
    private void loadIntentExtras() {
        idBrand = getIntent().getIntExtra("idBrand", 0);
        brandName = getIntent().getStringExtra("brandName");
        idSubretail = getIntent().getIntExtra("idSubretail", 0);
    }

    /**
     * Maps the locale's language code to the service's language id: en gives 1, es gives 2, pt
     * gives 3, and any other code gives 1, so a French locale is sent as 1.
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
                languageId = 1;
                break;
        }
        return languageId;
    }

    /**
     * Shows the dialog before the task starts, and onPostExecute dismisses it; onResume and the
     * retry button both call this, each time with a new task.
     */
    private void loadCampaigns() {
        progressDialog.show();
        new LoadCampaignsTask().execute();
    }

    /**
     * Compares the class name of the top activity in the current task, with the package prefix
     * removed, against this activity's package-relative name; for this screen both become
     * VisualTradeCampaignActivity.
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

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_visual_trade_activity);
        loadIntentExtras();
        // The action bar shows the shared custom bar layout with an up arrow, and
        // onOptionsItemSelected handles the up press.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle = findViewById(R.id.generic_bar_title);
        barTitle.setMaxLines(1);
        barTitle.setEllipsize(TextUtils.TruncateAt.END);

        barTitle.setText(brandName);

        ImageView notificationView = findViewById(
                R.id.generic_notification_image_view);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VisualTradeCampaignActivity.this,
                        NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences =
                getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // The badge shows the stored notification count, and it is hidden when the count is 0 or
        // unset.
        int notificationCount = sharedPreferences.getInt("notificationCounter", 0);
        // Points the static badge at this instance's view and replaces any earlier instance's
        // badge.
        notificationCounterBadge =
                findViewById(R.id.generic_notification_counter_badge);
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
        // mutate gives this drawable its own state, so the color filter does not tint other
        // spinners that share the same drawable.
        Drawable spinner = progressBar.getIndeterminateDrawable().mutate();
        spinner.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(spinner);

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // When no country was saved this is 0, which matches neither 13 nor 28, so no campaign is
        // hidden.
        userCountryId = preferences.getInt("userCountryId", 0);
        campaignList = findViewById(R.id.listBrandsVisualTrade);
        campaignList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(VisualTradeCampaignActivity.this, VisualTradeCategoryActivity.class);
                intent.putExtra("idBrand", idBrand);
                intent.putExtra("idCampaign", campaigns.get(i).getId());
                intent.putExtra("campaignName", campaigns.get(i).getName());
                // The appointment, point of sale and posCode extras are copied unchanged from this
                // activity's intent to the next screen.
                intent.putExtra("idAppointment", getIntent().getIntExtra("idAppointment", 0));
                intent.putExtra("idAppointmentActivity", getIntent().getIntExtra("idAppointmentActivity", 0));
                intent.putExtra("posCode", getIntent().getStringExtra("posCode"));
                intent.putExtra("pointOfSale", getIntent().getStringExtra("pointOfSale"));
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
        // Reloads on every resume, including when returning from the category screen, and not only
        // on first start.
        loadCampaigns();

    }

    @Override
    protected void onDestroy() {
        // Clears the static badge only when it still points to this instance's view, so a newer
        // instance's badge is left in place.
        if (notificationCounterBadge != null
                && notificationCounterBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationCounterBadge = null;
        }
        super.onDestroy();
    }
}
