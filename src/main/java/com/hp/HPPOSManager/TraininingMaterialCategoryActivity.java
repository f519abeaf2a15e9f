/*
 * Shows the active level-L2 training categories, read from the local SQLite database, marked with
 * new-content flags from a SOAP web service. Each onResume runs LoadCategoriesFromDbTask, which
 * refreshes and queries the database into categories. Its onPostExecute then calls loadCategories,
 * which shows the progress dialog and starts FetchCategoriesTask. That task fills the static
 * newCategoryFlags map and binds a MaterialCategoryAdapter over categories and the map. Only after
 * that is shownCategories set, and the click handler reads it to open TrainingMaterialActivity
 * with the chosen type and category ids. A failed fetch offers a retry that repeats only the web
 * call, not the database load.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class TraininingMaterialCategoryActivity extends AppCompatActivity {
    ListView categoryList;
    List<MaterialCategory> categories;
    /**
     * Set to categories only once the adapter is bound, so taps index the list the adapter shows;
     * it is null until the first successful fetch.
     */
    List<MaterialCategory> shownCategories;
    /**
     * Comes from the idCategoryType extra, 0 if absent, and is passed on with every tap.
     */
    int categoryTypeId;
    public static TextView notificationBadge;
    /**
     * Maps a category id to whether it has new content. Each successful fetch replaces it with a
     * fresh map, which is handed to the adapter; being public and static, it outlives any one
     * instance of this screen.
     */
    public static HashMap<Integer,Boolean> newCategoryFlags = new HashMap<>();

    /**
     * Maps the device language to its language id.
     */
    private int getLanguageId() {
        // Same mapping as the type screen: en 1, es 2, pt 3, and any other language falls back to
        // 2.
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);

        // Reuses the type screen's layout, which is why the list is looked up by the
        // trainingMaterialTypeList id.
        setContentView(R.layout.activity_training_material_type);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleBar = (TextView) findViewById(R.id.generic_bar_title);
        titleBar.setMaxLines(1);
        titleBar.setEllipsize(TextUtils.TruncateAt.END);
        titleBar.setText(R.string.categories);

        final ImageView notificationImage = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TraininingMaterialCategoryActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);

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

        categoryTypeId = getIntent().getIntExtra("idCategoryType", 0);

        // Category type 48 opens its material list (category 8) directly
        if(categoryTypeId == 48) {
            Intent intent = new Intent(TraininingMaterialCategoryActivity.this, TrainingMaterialActivity.class);
            intent.putExtra("idCategoryType", categoryTypeId);
            intent.putExtra("idCategory", 8);
            // onCreate does not return here, so this screen finishes setting up and stays on the
            // back stack under the opened one.
            startActivity(intent);
        }

        categoryList = (ListView) findViewById(R.id.trainingMaterialTypeList);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TraininingMaterialCategoryActivity.this, TrainingMaterialActivity.class);
                intent.putExtra("idCategoryType", categoryTypeId);
                // Items follow the database query's ORDER sort, since shownCategories is the list
                // read from the database.
                intent.putExtra("idCategory", shownCategories.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming reloads from the database first; the web fetch starts only when that task ends.
        loadCategoriesFromDb();
    }

    private ProgressDialog progressDialog;

    private void loadCategories(){
        // The progress dialog covers only the web fetch; the database load runs without it.
        progressDialog.show();
        new FetchCategoriesTask().execute();
    }

    private boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        String activityName = this.getLocalClassName();
        if (runningActivity.replace("com.hp.HPPOSManager.", "").equals(activityName)) return true;
        else return false;
    }

    private void loadCategoriesFromDb(){
        new TraininingMaterialCategoryActivity.LoadCategoriesFromDbTask().execute();
    }

    /**
     * Loads the L2 categories from the local database, then fetches the
     * "new content" flags from the web service.
     */
    private class LoadCategoriesFromDbTask extends AsyncTask<Void, Void, Void> {
        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the UI thread before each load, so the query below appends to an empty
            // list.
            categories = new ArrayList<>();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                // A failed refresh is only logged, and the load goes on with the database as it
                // is.
                dbHelper.refreshDatabase();
            } catch(IOException ioe){
                System.out.println(ioe.toString());
            }

            try{
                database = dbHelper.getWritableDatabase();
            } catch(Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor categoryQueryCursor = null;
            try {
                dbHelper.openDatabase();

                String CATEGORYCOL = "C.ID_CATEGORY";
                String NAMECOL = "LOV.LABEL_TEXT";
                String LEVELCOL = "C.LEVEL";
                String ORDERCOL = "C.[ORDER]";
                String STATUSFILTERCOL = "C.STATUS";
                String LANGCOL = "LOV.LANGUAGE_ID";
                String PARENTCOL = "C.PARENT";
                String STATUSCOL = "C.STATUS";

                // Joins each category to its label through ID_LOV. Level, language id and status
                // are bound parameters, and rows are sorted by the ORDER column.
                String categoryQuery = "SELECT " + CATEGORYCOL + ", " + NAMECOL + ", " + LEVELCOL + ", " +
                        PARENTCOL + ", " + ORDERCOL + ", " + STATUSCOL
                        + " FROM T_CATEGORIES as C LEFT JOIN T_LOV_BY_LANGUAGE  as LOV ON "
                        + "C.ID_LOV = LOV.ID" +
                        " WHERE LEVEL = ? AND " + LANGCOL + " = ? AND " + STATUSFILTERCOL + " = ? "
                        + " ORDER BY [ORDER]";

                // Binds L2, the device language id and status 1. The cursor is then read by column
                // position: 0 id, 1 label, 2 level, 4 order and 5 status.
                categoryQueryCursor = database.rawQuery(categoryQuery, new String[]{"L2", String.valueOf(getLanguageId()), "1"});
                while (categoryQueryCursor.moveToNext()) {

                    MaterialCategory category = new MaterialCategory();
                    category.setId(categoryQueryCursor.getInt(0));
                    category.setName(categoryQueryCursor.getString(1));
                    category.setLevel(categoryQueryCursor.getString(2));
                    category.setOrder(categoryQueryCursor.getInt(4));
                    category.setCount(categoryQueryCursor.getInt(5));
                    category.setStatus(categoryQueryCursor.getInt(5));
                    categories.add(category);
                }
            } catch (Exception e) {
                // A query failure is only logged, leaving categories with whatever rows were read
                // before it, possibly none.
                System.out.println(e.toString());
            } finally {
                // The cursor and the helper are closed whether or not the query succeeded.
                if (categoryQueryCursor != null) {
                    categoryQueryCursor.close();
                }
                dbHelper.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The web fetch starts only now, because it hands categories to the adapter and needs
            // the database rows in place.
            loadCategories();
        }
    }

    /**
     *      Fetches which categories have new content and fills the list
     */
    private class FetchCategoriesTask extends AsyncTask<Void,Void,Void> {
        SoapRequest request;
        boolean connected;

        protected void onPreExecute() {
            super.onPreExecute();

            // Verify device connectivity
            connected = new NetworkChecker(getApplicationContext()).isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_CATEGORIES.toString(),
                                                SoapActionName.WEB_SERVICE_GET_MATERIAL_CATEGORIES.toString());
            // Only a country id of 0 is sent; the category names come from the database, not from
            // this call.
            request.addProperty("idCountry", 0);

        }

        protected Void doInBackground(Void... params) {
            try{
                request.call();
            }catch(Exception e){
                System.out.println(e.toString());
                connected = false;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapObject response = request.getResponse();

            // Dismissed before the branch, so it is hidden on both the offline path and the
            // success path.
            progressDialog.dismiss();

            if (!connected) {
                // No connection, offer a retry
                AlertDialog.Builder adb = new AlertDialog.Builder(TraininingMaterialCategoryActivity.this);
                adb.setMessage(R.string.msgVerifyConn)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadCategories();
                            }
                        })
                        .setCancelable(false);

                final AlertDialog dialog = adb.create();

                // Shown only if this screen is still on top; Retry calls loadCategories, which
                // repeats the web fetch against the categories already loaded.
                if (isTopActivity()) {
                    dialog.show();
                }
            } else {
                // An empty response leaves the old adapter, flags and shownCategories unchanged.
                if (response.getPropertyCount() > 0) {
                    // Extract flags telling us whether the list has "new" items or not
                    newCategoryFlags = new HashMap<Integer, Boolean>();

                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        SoapObject categoryObject;

                        try {
                            categoryObject = (SoapObject) response.getProperty(i);
                            // A non-numeric ID_CATEGORY is logged and that entry is skipped. If an
                            // id appears twice, put keeps the flag seen last.
                            int categoryId=Integer.parseInt(categoryObject.getPrimitivePropertyAsString("ID_CATEGORY"));
                            // Only the string "1" counts as new; a missing value or any other
                            // string gives false.
                            boolean hasNew = "1".equals(categoryObject.getPrimitivePropertyAsString("SOME_NEW"));
                            newCategoryFlags.put(categoryId, hasNew);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Categories come from the database and flags from the service, so a category
                    // the service did not return has no entry in the map.
                    MaterialCategoryAdapter adapter = new MaterialCategoryAdapter(getBaseContext(), categories, newCategoryFlags);
                    categoryList.setAdapter(adapter);
                    shownCategories = categories;
                }
            }
        }
    }
}
