/*
 * Shows the list of training material types fetched from a SOAP web service, and opens the
 * category screen for the tapped type. onCreate sets up the custom action bar, the notification
 * badge, the shared progress dialog and the item click handler, but loads nothing. Each onResume
 * calls loadMaterialTypes, which shows the progress dialog and runs LoadMaterialTypesTask. That
 * task checks connectivity and builds the request on the UI thread, and makes the call in the
 * background. It then either offers a retry dialog or rebuilds materialTypes and the adapter. The
 * click handler indexes materialTypes by list position, so the list and the adapter must stay in
 * the same order.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class TrainingMaterialTypeActivity extends AppCompatActivity {
    ListView materialTypeList;
    MaterialTypeAdapter adapter;
    /**
     * Stays null until the first successful load, and is replaced by a new list on each later one;
     * the click listener reads it by position.
     */
    List<SelectableItem> materialTypes;
    /**
     * Static, so each onCreate overwrites it with the badge view of the newest instance, and it
     * can be reached without a reference to this screen.
     */
    public static TextView notificationBadge;

    /**
     * Maps the device language to its language id.
     */
    private int getLanguageId() {
        // Reads the two-letter language code of the configuration locale; en gives 1, es 2 and pt
        // 3, and any other code, such as fr, falls to the default of 2, the same id as Spanish.
        String iso2Letter = getResources().getConfiguration().locale.getLanguage();
        int idLang;

        switch (iso2Letter) {
            case "en":
                idLang = 1;
                break;
            case "es":
                idLang = 2;
                break;
            case "pt":
                idLang = 3;
                break;
            default:
                idLang = 2;
        }

        return idLang;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever locale it sets is in effect when the layout
        // and its strings are inflated.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_training_material_type);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleBar = (TextView) findViewById(R.id.generic_bar_title);
        titleBar.setMaxLines(1);
        titleBar.setEllipsize(TextUtils.TruncateAt.END);
        titleBar.setText(R.string.trainingMaterialType);

        ImageView notificationImage = (ImageView) findViewById(R.id.generic_notification_image_view);

        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainingMaterialTypeActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // A missing counter key reads as 0, which hides the badge; the counter is read only once,
        // here in onCreate.
        int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);


        if (notificationCounter == 0) {
            notificationBadge.setVisibility(View.GONE);

        } else {

            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);

        }

        // Built once and reused by every load; it is not cancelable, so it stays up until
        // onPostExecute dismisses it on either path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // This ProgressBar is never shown and only supplies the platform's indeterminate drawable;
        // mutate() lets the blue tint apply to this copy without changing other bars that share
        // the drawable's state.
        ProgressBar progressBar = new ProgressBar(getBaseContext());
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        materialTypeList = (ListView) findViewById(R.id.trainingMaterialTypeList);
        materialTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TrainingMaterialTypeActivity.this, TraininingMaterialCategoryActivity.class);
                // Passes the tapped type's id, not its position, as the idCategoryType extra that
                // the category screen reads.
                intent.putExtra("idCategoryType", materialTypes.get(position).getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate closes this screen.
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, not only the first, so coming back from the category screen
        // fetches the list and its new-content flags again.
        loadMaterialTypes();
    }

    private ProgressDialog progressDialog;

    private void loadMaterialTypes(){
        progressDialog.show();
        new TrainingMaterialTypeActivity.LoadMaterialTypesTask().execute();
    }

    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Takes the top activity of the most recent task and strips the package prefix before
        // comparing; com.hp.HPPOSManager.TrainingMaterialTypeActivity becomes
        // TrainingMaterialTypeActivity and matches this screen's local class name.
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        String activityName = this.getLocalClassName();
        if (runningActivity.replace("com.hp.HPPOSManager.", "").equals(activityName)) return true;
        else return false;
    }

    /**
     * Makes one SOAP call off the UI thread; request and connected are set in onPreExecute, may be
     * changed in doInBackground, and are read in onPostExecute.
     */
    private class LoadMaterialTypesTask extends AsyncTask<Void,Void,Void> {
        SoapRequest request;
        boolean connected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Verify device connectivity
            connected = new NetworkChecker(getApplicationContext()).isOnline();

            // Sends the language id taken from the device locale and a fixed country id of 0.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_TYPES_WITH_NAMES.toString(),
                                                SoapActionName.WEB_SERVICE_GET_MATERIAL_TYPES_WITH_NAMES.toString());
            request.addProperty("idLanguage", getLanguageId());
            request.addProperty("idCountry", 0);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                request.call();
            }catch(Exception e){
                System.out.println(e.toString());
                // Any exception from the call, not only a lack of network, is handled as offline,
                // so the user gets the retry dialog.
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SoapObject response = request.getResponse();

            // The progress dialog is hidden first. The retry dialog is shown only if this screen
            // is still on top, and Retry runs the whole load again, progress dialog included.
            if (!connected) {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(TrainingMaterialTypeActivity.this);
                builder.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadMaterialTypes();
                            }
                        })
                        .setCancelable(false);

                final AlertDialog dialog = builder.create();

                if (isTopActivity()) {
                    dialog.show();
                }

            } else {
                // An empty response keeps the previous list and adapter in place and just hides
                // the progress dialog.
                if (response.getPropertyCount() > 0) {

                    materialTypes = new ArrayList<SelectableItem>();

                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        SoapObject typeObject;

                        try {
                            // Each property is one type. A bad entry, such as a non-numeric
                            // ID_MATERIAL_TYPE, is logged and skipped so that the remaining types
                            // still load.
                            typeObject = (SoapObject)response.getProperty(i);
                            SelectableItem trainingMaterialType = new SelectableItem();
                            trainingMaterialType.setId(Integer.parseInt(typeObject.getPrimitivePropertyAsString("ID_MATERIAL_TYPE")));
                            trainingMaterialType.setLabel(typeObject.getPrimitivePropertyAsString("LABEL_TEXT"));
                            // Only the string "1" marks a type as having new content. Any other
                            // value leaves it not new.
                            trainingMaterialType.setSomeNew("1".equals(typeObject.getPrimitivePropertyAsString("SOME_NEW")));
                            materialTypes.add(trainingMaterialType);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is built on every load over the same list that the click
                    // listener reads, so positions line up.
                    adapter = new MaterialTypeAdapter(getBaseContext(), materialTypes);
                    materialTypeList.setAdapter(adapter);
                }
                progressDialog.dismiss();
            }
        }
    }
}
