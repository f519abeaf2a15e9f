/*
 * Lists the training materials of one category and material type for the signed-in user, lets the
 * user search and sort them, and opens a chosen item in MaterialWebViewActivity after logging the
 * access. MaterialLoadTask runs on every onResume, fetches the list over SOAP using the language,
 * category, type, user and country ids, and replaces the materials list. visibleMaterials is
 * whatever the adapter currently shows: either that same list or a filtered copy built from the
 * search box. A tap starts MaterialAuditTask, which records an audit entry and opens the material
 * only when the service replies with a non-empty result. One progress dialog is shared by the
 * activity and both tasks.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class TrainingMaterialActivity extends AppCompatActivity {

    /**
     * Static, so it can be reached without an instance; each onCreate overwrites it with that
     * instance's badge view.
     */
    public static TextView notificationBadge;
    ListView materialList;
    /**
     * Full result of the last load; replaced by a new list each time MaterialLoadTask finishes.
     */
    List<TrainingMaterial> materials;
    /**
     * Matches for the last search, rebuilt on every change of the query text.
     */
    List<TrainingMaterial> filteredMaterials;
    /**
     * The list the adapter shows. It is the same object as either materials or filteredMaterials,
     * and clicked row positions index into it.
     */
    List<TrainingMaterial> visibleMaterials;
    TrainingMaterialAdapter adapter;
    SearchView searchView;
    /**
     * Read from the "idCategoryType" extra. A value of 48 makes Back and Up return to
     * TrainingMaterialTypeActivity instead of only finishing.
     */
    int categoryTypeId = 0;
    int categoryId;
    /**
     * Shown in onCreate and in openMaterial; dismissed when MaterialLoadTask or MaterialAuditTask
     * finishes.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this); setContentView(R.layout.activity_trainining_material);
        // Extras are read first, so categoryTypeId and categoryId are set before onResume builds
        // the load request.
        loadIntentExtras();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView barTitle = (TextView) findViewById(R.id.generic_bar_title);
        barTitle.setMaxLines(1);
        barTitle.setEllipsize(TextUtils.TruncateAt.END);
        barTitle.setText(R.string.trainingMaterialType);
        ((ImageView) findViewById(R.id.generic_notification_image_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TrainingMaterialActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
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
        // Shown right away. The first load starts in onResume, which runs after onCreate, and its
        // post-execute dismisses the dialog.
        progressDialog.show();

        searchView = (SearchView) findViewById(R.id.searchMaterial);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list; any other text runs a case-insensitive
                // filter on each keystroke. Returning false leaves default handling to the
                // SearchView.
                if (newText.length() == 0)
                    showAllMaterials();
                else
                    filterMaterials(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the collapsed SearchView expands it for typing.
                searchView.setIconified(false);
            }
        });
        materialList = (ListView) this.findViewById(R.id.materialTrainingList);
        materialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions refer to visibleMaterials, so a tap during an active search opens the
                // matching filtered item.
                String materialLink = visibleMaterials.get(i).getUrl();
                // the result is unused: every material is opened the same way below
                if (!materialLink.contains("youtu")) {
                    materialLink.contains("mp4");
                }
                openMaterial(visibleMaterials.get(i));


            }
        });

    }

    /**
     * The spinner is shown before the audit call. The material must be set before execute, because
     * onPreExecute reads its id for the log description. A retry after a failed audit calls this
     * again with the same material.
     */
    private void openMaterial(TrainingMaterial mat) {
        progressDialog.show();
        MaterialAuditTask task = new MaterialAuditTask();
        task.setMaterial(mat);
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu supplies the sort orders and the reload item handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.sort_material, menu);


        return true;
    }

    /**
     * Event Listener for ActionBar default elements, as Back button
     *
     * @param item The item selected from ActionBar
     * @return boolean true if the event was consumed, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int text = 0;
        switch (item.getItemId()) {
            case android.R.id.home: // Back Button

                // For type 48, Up starts TrainingMaterialTypeActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above it when it is already
                // in the task rather than stacking a new copy. For every other type the activity
                // simply finishes.
                if (categoryTypeId == 48) {
                    Intent intent = new Intent(this, TrainingMaterialTypeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                    this.finish();
                break;

            case R.id.menu_aToz:
                // Sorting works in place on the lists the adapter may hold, so
                // notifyDataSetChanged shows the new order.
                sortMaterials(TrainingMaterial.nameAscending);
                text = R.string.sortAZ;

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return true;

            case R.id.menu_zToa:
                sortMaterials(TrainingMaterial.nameDescending);
                text = R.string.sortZA;

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return true;

            case R.id.menu_dateAscending:
                sortMaterials(TrainingMaterial.creationDateAscending);
                text = R.string.ascendingDate;

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return true;

            case R.id.menu_dateDescending:
                sortMaterials(TrainingMaterial.creationDateDescending);
                text = R.string.descendingDate;
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return true;
            case R.id.menu_materialUsage:
                // The reload runs asynchronously, so the notifyDataSetChanged below only redraws
                // the current data. The list changes when MaterialLoadTask finishes and installs a
                // new adapter.
                loadMaterials();
                text = R.string.materialUsed;

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the activity returns to the foreground, for example after
        // MaterialWebViewActivity closes. A successful load calls showAllMaterials, so any search
        // filter in effect gives way to the full list.
        loadMaterials();
    }

    private void loadIntentExtras() {
        // Both ids default to 0 when the extra is missing, and both are sent as-is in the load
        // request.
        this.categoryTypeId = getIntent().getIntExtra("idCategoryType", 0);
        this.categoryId = getIntent().getIntExtra("idCategory", 0);
    }

    private int getLanguageId() {
        // Maps the configured language code to the service's language id: "en" gives 1, "es" 2 and
        // "pt" 3. Any other code, for example "fr", falls back to 2, the same as "es".
        String lang = this.getResources().getConfiguration().locale.getLanguage();
        int languageId = 1;
        switch (lang) {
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

    private void loadMaterials() {
        new MaterialLoadTask().execute();
    }

    private boolean isTopActivity() {
        // Same check as in other screens: the top activity's class name without the package prefix
        // must equal this activity's local name, or no alert is shown.
        String topActivityName = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        String localClassName = getLocalClassName();
        return topActivityName.replace("com.hp.HPPOSManager.", "").equals(localClassName);
    }

    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog;
        builder.setMessage(R.string.msgVerifyConn);
        // Retry starts a fresh MaterialLoadTask. The dialog isn't cancelable, so retry is its only
        // way out.
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadMaterials();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        if (isTopActivity()) {
            alertDialog.show();
        }
    }

    private void showAllMaterials() {
        // visibleMaterials becomes the very same list object as materials, so sorting materials
        // also reorders what is shown. The adapter is recreated on every call.
        visibleMaterials = materials;
        adapter = new TrainingMaterialAdapter(getBaseContext(), visibleMaterials);
        materialList.setAdapter(adapter);
        materialList.setTextFilterEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /** Sorts all materials, and the searched ones when the adapter shows those instead. */
    private void sortMaterials(Comparator<TrainingMaterial> order) {
        Collections.sort(materials, order);
        // Identity, not equals, decides whether the shown list is a separate copy that needs its
        // own sort.
        if (visibleMaterials != null && visibleMaterials != materials)
            Collections.sort(visibleMaterials, order);
    }

    private void filterMaterials(String text) {
        // A new list on every call. Matches keep the current order of materials, so an earlier
        // sort carries over to search results.
        filteredMaterials = new ArrayList<>();
        // Query, name and description are all lowercased, so matching ignores case; for example
        // "ink" matches a name "Printer INK Guide" or the same text in a description.
        text = text.toLowerCase();
        for (int i = 0; i < materials.size(); i++) {
            if (materials.get(i).getName().toLowerCase().contains(text) || materials.get(i).getDescription().toLowerCase().contains(text)) {
                filteredMaterials.add(materials.get(i));
            }
        }
        visibleMaterials = filteredMaterials;
        adapter = new TrainingMaterialAdapter(getBaseContext(), visibleMaterials);
        materialList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first and by default already finishes this activity. For type
        // 48, TrainingMaterialTypeActivity is then started with CLEAR_TOP; otherwise finish is
        // called.
        if (categoryTypeId == 48) {
            Intent intent = new Intent(this, TrainingMaterialTypeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else
            finish();
    }

    private class MaterialLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in onPreExecute, called in the background and read in showMaterials; each task
         * instance owns one request.
         */
        SoapRequest service;
        /**
         * Set from the network check and forced to false if the call throws; it sends
         * showMaterials to the retry dialog.
         */
        boolean connected;

        /**
         * Executes on background thread
         */
        protected Void fetchMaterials(Void... params) {
            try {
                // Exceptions are caught and logged, so onPostExecute always runs.
                this.service.call();
            } catch (Exception e) {
                // something went wrong
                e.printStackTrace();
                connected = false;
            }

            return null;
        }

        protected void showMaterials(Void param) {
            super.onPostExecute(param);
            SoapObject response = this.service.getResponse();

            // The spinner is dismissed before any branch. materials is reset to a new empty list,
            // so after a failed load it is empty, while visibleMaterials and the adapter still
            // hold the list shown before.
            progressDialog.dismiss();
            TrainingMaterialActivity.this.materials = new ArrayList<>();

            if (!this.connected) {
                // disconnected
                showConnectionError();
            } else if (response.getPropertyCount() > 0) {
                // there are materials
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    // Each row is parsed on its own. A row whose material id or type id isn't an
                    // integer throws, is logged and skipped.
                    try {
                        SoapObject material = (SoapObject) response.getProperty(i);
                        TrainingMaterial _material = new TrainingMaterial();
                        _material.setId(Integer.parseInt(material.getPrimitivePropertyAsString("ID_MATERIAL")));
                        _material.setName(material.getPrimitivePropertyAsString("NAME_MATERIAL"));
                        _material.setUrl(material.getPrimitivePropertyAsString("URL"));
                        _material.setMaterialTypeId(Integer.parseInt(material.getPrimitivePropertyAsString("ID_MATERIAL_TYPE")));
                        _material.setDescription(material.getPrimitivePropertyAsString("DESCRIPTION"));
                        _material.setCreationDate(material.getPrimitivePropertyAsString("CREATION_DATE"));
                        // Only the exact string "1" marks a material as new. Any other value,
                        // including a missing one, gives false, because the comparison is called
                        // on the literal.
                        _material.setSomeNew("1".equals(material.getPrimitivePropertyAsString("SOME_NEW")));
                        TrainingMaterialActivity.this.materials.add(_material);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Installs the full list, replacing any search results shown before.
                showAllMaterials();
            } else {
                // there are no materials
                showAllMaterials();
                AlertDialog.Builder builder = new AlertDialog.Builder(TrainingMaterialActivity.this);
                AlertDialog alertDialog;
                builder.setMessage(R.string.noMaterial);
                builder.setPositiveButton(R.string.accept, null);
                builder.setCancelable(true);
                alertDialog = builder.create();
                if (isTopActivity()) {
                    alertDialog.show();
                }
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.connected = new NetworkChecker(TrainingMaterialActivity.this.getBaseContext()).isOnline();
            this.service = new SoapRequest(WebServiceName.WEB_SERVICE_GET_TRAINING_MATERIAL_USER.toString(), SoapActionName.WEB_SERVICE_GET_TRAINING_MATERIAL_USER.toString());
            // The language id comes from getLanguageId. The user and country ids come from the
            // user preferences file and default to 0 when absent.
            this.service.addProperty("LanguageID", getLanguageId());
            this.service.addProperty("idCategory", categoryId);
            this.service.addProperty("idMaterialType", categoryTypeId);
            this.service.addProperty("idUser", getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0));
            this.service.addProperty("idCountry", getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId", 0));
        }

        @Override
        protected void onPostExecute(Void param) {
            showMaterials(param);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchMaterials(voids);
        }


    }

    private class MaterialAuditTask extends AsyncTask<Void, Void, Void> {
        SoapRequest service;
        boolean connected;
        /**
         * Set through setMaterial before execute. onPreExecute reads it for the log, and
         * handleAuditResult reads it again to open the item or to retry.
         */
        TrainingMaterial material;

        protected Void registerAuditLog(Void... params) {
            try {
                // callPrimitive expects a single primitive reply; any exception marks the call as
                // failed.
                this.service.callPrimitive();
            } catch (Exception e) {
                connected = false;


            }
            return null;
        }

        public void setMaterial(TrainingMaterial _material) {
            this.material = _material;
        }

        protected void handleAuditResult(Void param) {
            super.onPostExecute(param);
            SoapPrimitive response = this.service.getPrimitiveResponse();

            // Either a failed connectivity check or a null reply leads to the retry dialog, and
            // retry restarts the whole openMaterial flow for the same material.
            if (!this.connected || response == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TrainingMaterialActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openMaterial(material);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                // The spinner is dismissed even when the dialog stays hidden because another
                // activity is on top.
                progressDialog.dismiss();
                if (isTopActivity()) {
                    alertDialog.show();
                }
            } else {
                // Only a non-empty reply opens the material; an empty reply just dismisses the
                // spinner.
                if (!"".equals(response.toString())) {
                    Intent intent = new Intent(TrainingMaterialActivity.this, MaterialWebViewActivity.class);
                    intent.putExtra("nameMaterial", material.getName());
                    // MaterialWebViewActivity receives only the material's name and URL.
                    intent.putExtra("UrlMaterial", material.getUrl());
                    startActivity(intent);
                }
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Formatted with the device's default time zone and locale. Replacing the space with
            // "T" yields the form yyyy-MM-ddTHH:mm:ss.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = dateFormat.format(Calendar.getInstance().getTime());
            this.connected = new NetworkChecker(TrainingMaterialActivity.this.getBaseContext()).isOnline();
            this.service = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            this.service.addProperty("entity", "T_TRAINING_MATERIAL");
            this.service.addProperty("date", date.replace(" ", "T"));
            this.service.addProperty("id_user", getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0));
            // The description embeds the material id, so id 15 gives "Material Consulted ID: 15".
            this.service.addProperty("description", "Material Consulted ID: " + this.material.getId());

        }

        @Override
        protected void onPostExecute(Void param) {
            handleAuditResult(param);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return registerAuditLog(voids);
        }
    }


}
