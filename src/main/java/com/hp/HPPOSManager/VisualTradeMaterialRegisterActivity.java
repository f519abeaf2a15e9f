/*
 * Lets the user fill in quantities of visual trade materials for one campaign and passes the
 * result back to the screen that opened it. onCreate reads the campaign id and builds the custom
 * bar, notification badge and spinner dialog. loadMaterials then starts LoadMaterialsTask, which
 * sends the language and campaign ids to a SOAP service and fills materials and selectedMaterials
 * with the same parsed TradeItem objects for VisualTradeMaterialAdapter. Leaving through Back or
 * Up runs saveSelection, which merges quantities into the static map on
 * VisualTradeMaterialActivity and sets an OK result. Without a network connection, the task offers
 * a retry that calls loadMaterials again.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class VisualTradeMaterialRegisterActivity extends AppCompatActivity {

    private class LoadMaterialsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured on the UI thread before the call; false shows the retry dialog instead of
         * reading the table.
         */
        boolean connected;
        SoapRequest request;

        protected Void doInBackground(Void... params) {

            // Failures are only printed; onPostExecute then works from whatever getResponse
            // returns.
            try {
                request.call();

            } catch (Exception e) {
                System.out.println(e.toString()); // then look at this result in the Logcat
            }

            return null;
        }

        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);

            SoapObject table = request.getResponse();

            // Dismissed before either branch, so the spinner closes whatever the outcome.
            progressDialog.dismiss();
            if (!connected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialRegisterActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadMaterials();
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // The retry dialog appears only while this screen is the top activity, so a load
                // that finishes after the user has moved on shows nothing.
                if (isTopActivity())
                    dialog.show();
            } else {
                // An empty table leaves the empty lists from loadMaterials in place and sets no
                // adapter.
                if (table.getPropertyCount() > 0) {
                    // Both lists are rebuilt and each parsed entry goes into both, so they hold
                    // the same objects and a quantity set through one is seen in the other.
                    materials = new ArrayList<>();
                    selectedMaterials = new ArrayList<>();
                    SoapObject item;
                    TradeItem entry;
                    for (int i = 0; i < table.getPropertyCount(); ++i) {
                        // A row whose ids fail to parse is skipped by the catch before it is
                        // added, and later rows still load; 4 rows with one bad ID_CATEGORY give 3
                        // entries.
                        try {
                            item = (SoapObject) table.getProperty(i);
                            entry = new TradeItem();
                            entry.setId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_MATERIAl_CAMPAIGN")));
                            entry.setName(item.getPrimitivePropertyAsString("NAME_MATERIAL"));
                            entry.setCategoryId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_CATEGORY")));

                            selectedMaterials.add(entry);

                            materials.add(entry);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter = new VisualTradeMaterialAdapter(getBaseContext(), materials, selectedMaterials);
                    listView.setAdapter(adapter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString(),
                    SoapActionName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString());

            // Language code from getLanguageId: 1, 2 or 3.
            request.addProperty("IdLenguaje", getLanguageId());
            request.addProperty("IdCampaign", campaignId);
            progressDialog.show();
        }
    }
    List<TradeItem> materials;
    List<TradeItem> selectedMaterials;
    ListView listView;
    VisualTradeMaterialAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Comes from the idCampaign extra, or 0 when the extra is missing.
     */
    int campaignId;
    /**
     * Static, so it points at the badge view of the most recently created instance.
     */
    public static TextView notificationBadge;

    private void readCampaignId() {
        campaignId = getIntent().getIntExtra("idCampaign", 0);
    }

    /**
     * Also the retry action of the offline dialog. The lists are reset first, so until the task
     * refills them saveSelection sees empty lists and shows its alert.
     */
    private void loadMaterials() {
        materials = new ArrayList<>();
        selectedMaterials = new ArrayList<>();
        new LoadMaterialsTask().execute();
    }

    private void saveSelection() {
        // Runs ahead of hasAnySelected and the quantity loop; it is skipped when nothing has been
        // loaded yet.
        if (adapter != null)
            adapter.commitEdit();
        // An empty list, or one where every id is -1, shows an alert and sets no result.
        if (hasAnySelected()) {
            HashMap<Integer, Integer> quantities = new HashMap<Integer, Integer>();

            // An existing shared map is updated in place rather than copied, so quantities for ids
            // not in this list are kept.
            if (VisualTradeMaterialActivity.materialQuantities != null) {
                quantities = VisualTradeMaterialActivity.materialQuantities;
            }
            for (int i = 0; i < selectedMaterials.size(); i++) {
                // Only entries with quantity 0 or more and a non-null status are touched. 0
                // removes the id and a positive value stores it. For example, id 7 with quantity
                // 3 becomes 7 -> 3, and with quantity 0 id 7 is removed.
                if ((selectedMaterials.get(i).getQuantity() > -1) && (selectedMaterials.get(i).getStatus() != null)) {
                    quantities.remove(selectedMaterials.get(i).getId());
                    if (selectedMaterials.get(i).getQuantity() > 0) {
                        quantities.put(selectedMaterials.get(i).getId(), selectedMaterials.get(i).getQuantity());
                    }
                }
            }

            VisualTradeMaterialActivity.materialQuantities = quantities;
            Intent data = new Intent();
            // Counts every loaded entry, not only those with a positive quantity; 5 loaded with 2
            // filled gives 5.
            data.putExtra("totalMaterials", selectedMaterials.size());
            setResult(RESULT_OK, data);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.msgFillOneMaterial);
            dialog.setPositiveButton(R.string.accept, null);
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    /**
     * Takes the top activity of the newest task, strips the package prefix from its class name and
     * compares the result with getLocalClassName; equal names mean this screen is in front.
     */
    private boolean isTopActivity() {
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(1);

        ComponentName componentInfo = taskList.get(0).topActivity;
        String currentActivity = componentInfo.getClassName();
        String activity = getLocalClassName();

        boolean top;

        if (currentActivity.replace("com.hp.HPPOSManager.", "").equals(activity)) {
            top = true;
        } else {
            top = false;
        }
        return  top;
    }

    /**
     * Returns true at the first entry whose id is not -1; an empty list returns false.
     */
    private boolean hasAnySelected() {
        for (TradeItem entry : selectedMaterials) {
            if (entry.getId() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the device language to a server code: en gives 1, es 2 and pt 3. Any other language,
     * such as fr, gives 2, because the default branch overrides the initial EN.
     */
    public int getLanguageId() {
        final int EN = 1, ES = 2, PT = 3;
        int serverLanguageCode = EN;

        String locale = Locale.getDefault().getLanguage();
        switch (locale) {
            case "en":
                serverLanguageCode = EN;
                break;
            case "es":
                serverLanguageCode = ES;
                break;
            case "pt":
                serverLanguageCode = PT;
                break;
            default:
                serverLanguageCode = ES;
                break;
        }

        return serverLanguageCode;
    }

    @Override
    public void onBackPressed() {
        // The selection is saved before the activity closes, and finish runs whichever branch
        // saveSelection took.
        saveSelection();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the saved language.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.visual_trade_material_register);

        readCampaignId();

        /* Setear Generic Bar */
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvGenericBarTitle = (TextView)findViewById(R.id.generic_bar_title);
        tvGenericBarTitle.setMaxLines(1);
        tvGenericBarTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvGenericBarTitle.setText(R.string.materialLabel);

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);

        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Notification Activity
                Intent notificationIntent = new Intent(VisualTradeMaterialRegisterActivity.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        // Retrieve the notification counter
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = prefs.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        // A counter of 0 hides the badge; any other value is shown as its number.
        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Prepare the progress indicator color
        Drawable drawable = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        listView = (ListView) findViewById(R.id.listVisualTradeMaterials);

        // Loading starts only here and on retry; resuming the screen doesn't reload the list.
        loadMaterials();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so it saves the selection just as Back does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }
}
