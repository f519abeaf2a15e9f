/*
 * Collects one visual trade record for a point of sale and saves it to local SQLite tables in a
 * single transaction. A record holds up to five photos, four partner checkboxes, a store size, a
 * comment and the chosen products or subcategories with material quantities. onCreate reads the
 * intent extras and wires the views. Each camera result is downscaled, turned upright and appended
 * to photoPaths, and the five photo slots are redrawn from that list. On save, onSaveClicked
 * checks the brand's list, the materials and the photos in turn; SaveVisualTradeTask then records
 * the completed activity and inserts the execution with its child rows. Comment options, partners
 * and the instruction URL are read by AsyncTasks that open the database in onPreExecute and query
 * it off the UI thread.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Receives clicks for the photo, material, product, subcategory, save and instructions buttons
 * through onClick, and the camera permission result through onRequestPermissionsResult.
 */
public class VisualTradeMaterialActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

    //Controls
    Spinner commentsSpinner;
    EditText commentsInput;
    /**
     * storeSize stays null until a store size radio button is checked, and that null chooses the
     * insert that writes NULL into STORE_IN_STORE_SIZE. selectedComment and commentsText are
     * copied from the views on the UI thread just before the save task starts, so the background
     * thread reads plain strings, not widgets. The four partner id strings are the values written
     * to the partner rows.
     */
    String storeSize, selectedComment, commentsText, multiBrandValue, intelPartnerId = "1",microsoftPartnerId = "2",nvidiaPartnerId = "4",amdPartnerId = "3";
    RadioGroup storeSizeGroup, multiBrandGroup;
    TextView photosLabel, commentsLabel, partnersLabel;
    Button addMaterialButton, productsButton, subcategoryButton, saveButton, deleteButton1, deleteButton2, deleteButton3, deleteButton4, deleteButton5;
    ImageButton photoButton1, photoButton2, photoButton3, photoButton4, photoButton5;
    CheckBox intelCheckBox, microsoftCheckBox, nvidiaCheckBox, amdCheckBox, requireMaterialCheckBox;
    ImageView photoView1, photoView2, photoView3, photoView4, photoView5;
    FloatingActionButton instructionsButton;
    //ConstantsCommon
    private int photoRequestCode = 1;
    private int registerRequestCode = 2;
    private int productRequestCode = 3;
    private int subcategoryRequestCode = 4;
    /**
     * Filled by readIntentExtras; any int extra the caller leaves out becomes 0. brandId 1
     * switches the screen to products, and any other value switches it to subcategories.
     */
    int campaignId, brandId, categoryId, subretailId ,countryId,seasonId, appointmentId, appointmentActivityId;
    /**
     * requiresChangeDefault holds "0" or "1" for the REQUIRES_CHANGE column, and only the
     * require-material checkbox listener changes it. url comes from the "URL" extra and onCreate
     * calls isEmpty on it, so callers must supply that extra.
     */
    String seasonName, posCode, url, instructionUrl, pointOfSale, requiresChangeDefault = "0";
    /**
     * Bounds for compressImage, set to 1280 by 1280 at the end of onCreate; the camera result that
     * reads them can only arrive later.
     */
    private float maxImageHeight, maxImageWidth;
    /**
     * Static, so other screens can reach them without a reference to this activity. onCreate
     * replaces both with empty lists, so each new instance starts without the previous visit's
     * selections.
     */
    public static List<VisualExecutionProduct> products;
    public static List<VisualExecutionSubcategory> subcategories;
    File photoFile;
    ProgressDialog progressDialog;
    List<Object> pendingList;
    List<LabelPair> commentOptions;
    List<String> commentLabels, photoPaths;
    List<Partner> partners;
    /**
     * Maps a material type id to its quantity. Each entry becomes one T_VISUAL_EXECUTION_MATERIALS
     * row, and the entry count, not the sum of quantities, goes into the execution's QUANTITY
     * column. This class never adds entries: it reads the map to tint the add material button, to
     * validate and to save.
     */
    public static HashMap<Integer, Integer> materialQuantities;
    public static TextView notificationBadge;
    /**
     * Order matters: onRequestPermissionsResult checks grantResults by position and expects
     * exactly these three.
     */
    private static String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Exception lastException;
    /**
     * Holds the photo preview dialog built last, so that dialog's OK button can dismiss it; each
     * new preview replaces the reference.
     */
    AlertDialog photoDialog = null;
    /**
     * Opens the product picker for this brand and subretail. Its result comes back under
     * productRequestCode, where the products button turns gray once the static products list holds
     * anything.
     */
    private void openAddProduct() {
        Intent intent = new Intent(this, VisualTradeAddProduct.class);
        intent.putExtra("idBrand", brandId);
        intent.putExtra("idSubretail", subretailId);
        startActivityForResult(intent, productRequestCode);
    }

    /**
     * Opens the subcategory picker for the brands that do not use products; its result turns the
     * subcategory button gray once the static list is non-empty.
     */
    private void openSubcategoryScreen() {
        Intent intent = new Intent(this, VisualTradeAddSubcategory.class);
        intent.putExtra("idBrand", brandId);
        intent.putExtra("idSubretail", subretailId);
        startActivityForResult(intent, subcategoryRequestCode);
    }

    /**
     * Checks in a fixed order and stops at the first failure: the brand's list, then materials,
     * then photos. With brandId 1 the list checked is products, and otherwise subcategories. For
     * example, brandId 2 with three subcategories, one material entry and no photos passes the
     * first two checks and shows code 5, the take-a-photo message. Only codes 4, 5 and 6 come from
     * here.
     */
    private void onSaveClicked() {
        List items = brandId == 1 ? products : subcategories;
        int errCode = 0;
        if (items.size() > 0) {
            if (materialQuantities.size() > 0) {
                if (photoPaths.size() > 0) {
                    saveVisualTrade();
                    return;
                }
                errCode = 5;
            } else {
                errCode = 4;
            }
        } else {
            errCode = 6;
        }
        showValidationMessage(errCode);
    }

    /**
     * Called from onResume when brandId is not 1; pendingList is never assigned in this class, so
     * the other half of that condition always holds.
     */
    public void resetVisualItems(){

    }
    /**
     * Shows the blocking progress dialog, then copies the spinner and text values on the UI thread
     * before handing off to the background task. The spinner must already have its adapter from
     * LoadCommentsTask. Its first entry is the blank label, so an untouched or hidden spinner
     * yields an empty comment.
     */
    private void saveVisualTrade(){
        progressDialog.show();
        selectedComment = commentsSpinner.getSelectedItem().toString();
        commentsText = commentsInput.getText().toString();
        SaveVisualTradeTask task = new SaveVisualTradeTask();
        task.execute();
    }

    /**
     * Reads the top activity of the most recent task and compares its class name, with the package
     * prefix removed, to getLocalClassName. The two match when this activity is in front, because
     * it sits directly in that package. The save confirmation is shown only when this returns
     * true.
     */
    private boolean isTopActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String info = cn.getClassName();
        String local = getLocalClassName();

        if (info.replace("com.hp.HPPOSManager.", "").equals(local)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs in three phases. onPreExecute, on the UI thread, records the completed activity and
     * opens the database. doInBackground writes the execution and its child rows. onPostExecute,
     * back on the UI thread, hides the progress dialog and reports the outcome. The database field
     * carries the open connection from the first phase to the second.
     */
    private class SaveVisualTradeTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;
        /**
         * Set only by the catch in doInBackground. It stays false on success, and when true it
         * makes onPostExecute show the error dialog instead of the confirmation.
         */
        boolean saveFailed;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The timestamp is formatted once and used for both DATE_CREATED and
                // DATE_MODIFIED. The space is swapped for T, so a 'yyyy-MM-dd HH:mm:ss' value is
                // stored as 'yyyy-MM-ddTHH:mm:ss'.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(Calendar.getInstance().getTime());

                dbHelper.openDatabase();
                database.beginTransaction();

                String command;
                String[] insertArgs;

                // The two statements are identical; the branches differ only in the twelfth
                // argument, which is the store size label or null. Values bind by position, so
                // ID_CAMPAIGN receives categoryId, ID_TYPE_CAMPAIGN receives campaignId and
                // ID_PARTNER is always 0. QUANTITY is the number of material entries: a map of {5
                // → 3, 7 → 2} stores "2", not 5.
                if(storeSize != null) {
                    command = "INSERT INTO T_VISUAL_EXECUTIONS (ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_PARTNER, ID_SEASON, ID_ACTIVITY_APPOINTMENT, DATE_CREATED, DATE_MODIFIED, QUANTITY, COMMENTS, DETAILS, STORE_IN_STORE_SIZE, POINT_OF_SALE, REQUIRES_CHANGE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    insertArgs = new String[]{String.valueOf(categoryId), String.valueOf(campaignId), String.valueOf(brandId), String.valueOf(0), String.valueOf(seasonId), String.valueOf(appointmentActivityId), date.replace(" ", "T"), date.replace(" ", "T"), "" + materialQuantities.size(), selectedComment, commentsText, storeSize, pointOfSale,requiresChangeDefault};
                }else{
                    command = "INSERT INTO T_VISUAL_EXECUTIONS (ID_CAMPAIGN, ID_TYPE_CAMPAIGN, ID_BRAND, ID_PARTNER, ID_SEASON, ID_ACTIVITY_APPOINTMENT, DATE_CREATED, DATE_MODIFIED, QUANTITY, COMMENTS, DETAILS, STORE_IN_STORE_SIZE, POINT_OF_SALE, REQUIRES_CHANGE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    insertArgs = new String[]{String.valueOf(categoryId), String.valueOf(campaignId), String.valueOf(brandId), String.valueOf(0), String.valueOf(seasonId), String.valueOf(appointmentActivityId), date.replace(" ", "T"), date.replace(" ", "T"), "" + materialQuantities.size(), selectedComment, commentsText, null, pointOfSale,requiresChangeDefault};
                }
                // A transaction wraps these statements. An exception part way through rolls back
                // the rows already inserted, and onPostExecute shows an error instead of the save
                // confirmation.
                database.execSQL(command, insertArgs);

                // The new row's id is taken as the largest ID_MATERIAL_VISUALTRADE, which is the
                // row just inserted while this transaction is the only writer. If the cursor
                // returns no row, id stays 0 and the child rows below point at 0.
                String query = "SELECT MAX(ID_MATERIAL_VISUALTRADE) FROM T_VISUAL_EXECUTIONS";
                Cursor cur = database.rawQuery(query, null);
                int id = 0;

                while(cur.moveToNext()){
                    id = cur.getInt(0);
                }
                cur.close();
                // Writes one photo row per compressed path, in the order the photos were taken; a
                // deleted photo has already left photoPaths.
                for(String photo : photoPaths){
                    database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PHOTOS (ID_VISUAL_EXECUTION, PATH) VALUES (?, ?)", new String[]{String.valueOf(id), photo});
                }
                // Partner rows follow each checkbox's state at save time. The id fields hold each
                // partner's id from the start and are never cleared, so unchecking drops the row
                // through isChecked alone, and a box checked without its click listener firing
                // still writes its id.
                if (intelCheckBox.isChecked()) {
                    database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PARTNERS (ID_VISUAL_EXECUTION, ID_PARTNER) VALUES (?, ?)", new String[]{String.valueOf(id), intelPartnerId});
                }
                if (microsoftCheckBox.isChecked()) {
                    database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PARTNERS (ID_VISUAL_EXECUTION, ID_PARTNER) VALUES (?, ?)", new String[]{String.valueOf(id), microsoftPartnerId});
                }
                if (amdCheckBox.isChecked()) {
                    database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PARTNERS (ID_VISUAL_EXECUTION, ID_PARTNER) VALUES (?, ?)", new String[]{String.valueOf(id), amdPartnerId});
                }
                if (nvidiaCheckBox.isChecked()) {
                    database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PARTNERS (ID_VISUAL_EXECUTION, ID_PARTNER) VALUES (?, ?)", new String[]{String.valueOf(id), nvidiaPartnerId});
                }
                // Both lists are written whatever the brand, although onSaveClicked only required
                // the one the brand uses.
                if(products != null){
                    for(VisualExecutionProduct product : products){
                        database.execSQL("INSERT INTO T_VISUAL_EXECUTION_PRODUCTS (ID_VISUAL_EXECUTION, SKU) VALUES (?, ?)", new String[]{String.valueOf(id), product.getSku()});
                    }
                }
                if(subcategories != null){
                    for(VisualExecutionSubcategory subcat : subcategories){
                        database.execSQL("INSERT INTO T_VISUAL_EXECUTION_SUBCATEGORIES (ID_VISUAL_EXECUTION, ID_SUBCATEGORY) VALUES (?, ?)", new String[]{String.valueOf(id), subcat.getSubcategoryId()});
                    }
                }
                // Writes one row per map entry, with the material type id and then the quantity,
                // both bound as strings.
                if(materialQuantities != null){
                    for(Map.Entry<Integer, Integer> entry : materialQuantities.entrySet()){
                        database.execSQL("INSERT INTO T_VISUAL_EXECUTION_MATERIALS (ID_VISUAL_EXECUTION, ID_TYPE_MATERIAL, QUANTITY) VALUES (?, ?, ?)", new String[]{String.valueOf(id), String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
                    }
                }
                // Reached only when every insert succeeded. endTransaction in the finally block
                // commits only after this call, and otherwise it rolls every insert back.
                database.setTransactionSuccessful();
            }
            catch (Exception e){
                System.out.println(e.toString());
                saveFailed = true;
            }
            finally {
                // The inTransaction check skips endTransaction when beginTransaction never ran,
                // for example when the database failed to open and stayed null. The helper is
                // closed before the database either way.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // saveCompletedActivity commits on its own connection before this task's transaction
            // starts. A failed save therefore still leaves the completed-activity row and the
            // visualDate preference written.
            super.onPreExecute();

            //Registers the completed visual trade activity
            saveCompletedActivity();

            // The database is opened here on the UI thread. If opening fails, database stays null,
            // and the first call on it in doInBackground throws into its catch.
            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                // A failed refresh is only printed; the open below is still attempted.
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                database = dbHelper.getWritableDatabase();
            }
            catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void response) {

            super.onPostExecute(response);
            // Hides the dialog shown in saveVisualTrade, on both the success path and the failure
            // path.
            progressDialog.dismiss();

            if (saveFailed) {
                androidx.appcompat.app.AlertDialog.Builder errorBuilder = new androidx.appcompat.app.AlertDialog.Builder(VisualTradeMaterialActivity.this);
                errorBuilder.setMessage(R.string.error);
                errorBuilder.setPositiveButton(R.string.accept, null);
                errorBuilder.create().show();
                return;
            }

            androidx.appcompat.app.AlertDialog.Builder builder;
            builder = new androidx.appcompat.app.AlertDialog.Builder(VisualTradeMaterialActivity.this);
            // The confirmation cannot be cancelled, so the only way out is OK. OK runs the
            // connectivity check, ignores its result and finishes the activity.
            builder.setMessage(R.string.confirmationSave)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Gets a connection object
                            NetworkChecker connection = new NetworkChecker(getBaseContext());
                            connection.isOnline();
                            finish();
                        }
                    })
                    .setCancelable(false);
            androidx.appcompat.app.AlertDialog alert = builder.create();

            // If another screen is on top when the save completes, the alert is built but never
            // shown, and the activity stays open until the user leaves it.
            if(isTopActivity())
                alert.show();
        }
    }

    /**
     * Maps a validation code to its message; a code outside 1 to 6 leaves the message unset. Both
     * buttons only dismiss, and the dialog cannot be cancelled with back or a tap outside it.
     */
    private void showValidationMessage(int errorCode) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        switch (errorCode) {
            case 1:
                builder.setMessage(R.string.msgFillQuantity);
                break;
            case 2:
                builder.setMessage(R.string.msgSelectStoreInStore);
                break;
            case 3:
                builder.setMessage(R.string.msgSelectMultiTableBrand);
                break;
            case 4:
                builder.setMessage(R.string.selectVisualTrade);
                break;
            case 5:
                builder.setMessage(R.string.msgTakeOnePhoto);
                break;
            case 6:
                builder.setMessage(R.string.msgSelectOnProduct);
                break;
        }

        builder.setPositiveButton(R.string.accept, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Marks activity 8 as completed for this appointment. It first stores today's date as
     * dd-MM-yyyy under visualDate in the user preferences. It then updates the matching
     * T_ACTIVITIES_COMPLETED row or inserts a new one. This runs on the UI thread and opens and
     * closes its own connection, separate from the save task's.
     */
    private void saveCompletedActivity() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String stringDate = sdf.format(Calendar.getInstance().getTime());

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        String stringHour = sdf2.format(Calendar.getInstance().getTime());

        // apply writes the preference to disk asynchronously, but later reads of these preferences
        // in this process see the new value at once.
        SharedPreferences settings = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("visualDate", stringDate);
        editor.apply();

        // The inner catch covers the database work; the outer one catches anything thrown while
        // the helper is built.
        try {

            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String query = "SELECT ID_ACTIVITY" + " FROM " + "T_ACTIVITIES_COMPLETED"
                        + " WHERE POS_CODE" + " = ?" + " AND " + "ID_ACTIVITY" + " = ?" + " AND ID_APPOINTMENT = ?";
                // Whether a row exists is decided by point-of-sale code, activity 8 and
                // appointmentId. The update below matches on activity 8 and appointmentId.
                Cursor current = db.rawQuery(query, new String[]{posCode, "8", String.valueOf(appointmentId)});

                //If visual trade activity was already saved, it will be updated
                if (current.moveToNext()) {
                    // Only the completion date and hour change; POS_CODE keeps its stored value.
                    db.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE" + " = ?, COMPLETED_HOUR" + " = ? WHERE ID_ACTIVITY" + " = ? AND  ID_APPOINTMENT" + " = ?", new String[]{stringDate, stringHour, String.valueOf(8), String.valueOf(appointmentId)});
                }
                //Otherwise it'll be inserted
                else {
                    // The new row carries the point of sale code, so the existence query above
                    // finds it on the next save.
                    db.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED(ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE, COMPLETED_HOUR, POS_CODE) VALUES (?, ?, ?, ?, ?)", new String[]{String.valueOf(8), String.valueOf(appointmentId), stringDate, stringHour, posCode});
                }
                current.close();
                db.close();
            }
            catch (Exception e){
                System.out.println(e.toString());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen without
     * saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters here. The intent extras are read before any view is configured, because
     * brandId, countryId and url decide which controls are visible. The static collections are
     * reset before any listener or result can touch them. The comments spinner is filled
     * asynchronously, and onResume then starts the partner and instruction loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_visual_trade_material);

        readIntentExtras();

        // Replaces the default title with the generic_bar layout; the title, notification image
        // and badge below are found inside it.
        getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView seasonNameTextView = (TextView) findViewById(R.id.generic_bar_title);
        // The four partner checkboxes are looked up here and again further down with the same ids.
        // Both lookups return the same views, so the listeners attached in between stay on them.
        requireMaterialCheckBox = (CheckBox) findViewById(R.id.requireMaterialCheckBox);

        intelCheckBox = (CheckBox) findViewById(R.id.checkBoxIntel);

        microsoftCheckBox = (CheckBox) findViewById(R.id.checkBoxMicrosoft);

        amdCheckBox = (CheckBox) findViewById(R.id.checkBoxAMD);

        nvidiaCheckBox = (CheckBox) findViewById(R.id.checkBoxNvidia);

        seasonNameTextView.setMaxLines(1);
        seasonNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        seasonNameTextView.setText(seasonName);

        ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisualTradeMaterialActivity.this , NotificationActivity.class);
                startActivity(intent);
            }
        });

        // The badge shows the stored notificationCounter and is hidden when it is 0. It is read
        // once here and not refreshed on resume.
        SharedPreferences settings = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCount = settings.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if(notificationCount == 0){
            notificationBadge.setVisibility(View.GONE);}
        else {
            notificationBadge.setText(Integer.toString(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Not cancelable, so the user cannot dismiss it while a save runs; only the save task's
        // onPostExecute or the audit log task hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar bar = new ProgressBar(this);
        // mutate gives this drawable its own state, so the blue tint does not spread to other
        // progress bars that share the drawable resource. The throwaway ProgressBar exists only to
        // supply that drawable.
        Drawable drawable = bar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        // These are new empty collections on every creation, which is why photosLabel below starts
        // at 0.
        photoPaths = new ArrayList<>();
        products = new ArrayList<>();
        subcategories = new ArrayList<>();
        materialQuantities = new HashMap<>();

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        this.countryId = preferences.getInt("userCountryId", 0);

        commentsSpinner = (Spinner) findViewById(R.id.spinnerOptionsComments);
        commentsLabel = (TextView) findViewById(R.id.labelComments);

        //Comments are only shown for countries 13 and 28
        if (countryId != 13 && countryId != 28) {
            // The hidden spinner still receives its adapter, so a save for these countries writes
            // the blank first entry as the comment.
            commentsSpinner.setVisibility(View.GONE);
            commentsLabel.setVisibility(View.GONE);
        }


        //The material checkbox is only shown for brand 1
        if(brandId == 1){
            requireMaterialCheckBox.setVisibility(View.VISIBLE);
        }else{
            requireMaterialCheckBox.setVisibility(View.GONE);
        }

        //Capture Mandatory change
        requireMaterialCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggle made by this click. Only clicks reach this
                // listener, so a state change made without a click leaves requiresChangeDefault as
                // it was.
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    requiresChangeDefault = "1";
                } else {
                    requiresChangeDefault = "0";
                }

            }
        });

        intelCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    intelPartnerId = "1";
                }
            }
        });

        microsoftCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    microsoftPartnerId = "2";
                }
            }
        });

        amdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    amdPartnerId = "3";
                }
            }
        });

        nvidiaCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();

                if (checked) {
                    nvidiaPartnerId = "4";
                }
            }
        });


        commentsInput = (EditText) findViewById(R.id.commentsVisualTrade);

        photosLabel = (TextView) findViewById(R.id.labelPhotosVisualTrade);
        // Shows the photo count followed by the photosOf text, so it starts as "0 " plus that
        // text; onActivityResult rewrites it after each accepted photo.
        photosLabel.setText(photoPaths.size() + " " + getResources().getString(R.string.photosOf));

        storeSizeGroup = (RadioGroup) findViewById(R.id.storeSizeGroup);
        storeSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // Stores the checked button's visible text, not an id, so STORE_IN_STORE_SIZE
                // receives the label in the language the screen is shown in.
                storeSize = rb.getText().toString();
            }
        });

        multiBrandGroup = (RadioGroup) findViewById(R.id.multiBrandGroup);
        multiBrandGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // Keeps the chosen label in multiBrandValue, read from the radio button's visible
                // text in the same way.
                multiBrandValue = rb.getText().toString();
            }
        });

        addMaterialButton = (Button) findViewById(R.id.btnAddMaterial);
        // Each button registered with this listener goes through onClick, which dispatches on the
        // view id.
        addMaterialButton.setOnClickListener(this);

        photoButton1 = (ImageButton) findViewById(R.id.btnTakePicture1);
        photoButton1.setOnClickListener(this);

        photoButton2 = (ImageButton) findViewById(R.id.btnTakePicture2);
        photoButton2.setOnClickListener(this);

        photoButton3 = (ImageButton) findViewById(R.id.btnTakePicture3);
        photoButton3.setOnClickListener(this);

        photoButton4 = (ImageButton) findViewById(R.id.btnTakePicture4);
        photoButton4.setOnClickListener(this);

        photoButton5 = (ImageButton) findViewById(R.id.btnTakePicture5);
        photoButton5.setOnClickListener(this);

        instructionsButton = (FloatingActionButton) findViewById(R.id.instructionsVisualTrade);
        instructionsButton.setOnClickListener(this);

        partnersLabel = (TextView) findViewById(R.id.labelPartners);

        intelCheckBox = (CheckBox) findViewById(R.id.checkBoxIntel);
        microsoftCheckBox = (CheckBox) findViewById(R.id.checkBoxMicrosoft);
        amdCheckBox = (CheckBox) findViewById(R.id.checkBoxAMD);
        nvidiaCheckBox = (CheckBox) findViewById(R.id.checkBoxNvidia);

        photoView1 = (ImageView) findViewById(R.id.imageView1);
        photoView2 = (ImageView) findViewById(R.id.imageView2);
        photoView3 = (ImageView) findViewById(R.id.imageView3);
        photoView4 = (ImageView) findViewById(R.id.imageView4);
        photoView5 = (ImageView) findViewById(R.id.imageView5);

        deleteButton1 = (Button) findViewById(R.id.deleteImage1);
        deleteButton2 = (Button) findViewById(R.id.deleteImage2);
        deleteButton3 = (Button) findViewById(R.id.deleteImage3);
        deleteButton4 = (Button) findViewById(R.id.deleteImage4);
        deleteButton5 = (Button) findViewById(R.id.deleteImage5);

        deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener handles both dialog buttons, and only BUTTON_POSITIVE acts, so
                // cancel just closes the confirmation.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                // After a redraw, slot 1 always displays element 0 of photoPaths,
                                // so it removes by index; slot 1's view never receives a path tag.
                                photoPaths.remove(0);

                                // The camera button comes back in place of the image, and the
                                // delete button hides with it.
                                photoButton1.setVisibility(View.VISIBLE);
                                photoView1.setVisibility(View.INVISIBLE);
                                deleteButton1.setVisibility(View.INVISIBLE);

                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                builder.setMessage(R.string.answerDelete).setPositiveButton("OK", dialogClickListener).setNegativeButton(R.string.cancelDelete, dialogClickListener).show();
            }
        });

        deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Slots 2 to 5 remove the path their view shows, since a delete
                                // shifts the list without redrawing the slots.
                                photoPaths.remove(photoView2.getTag());

                                photoButton2.setVisibility(View.VISIBLE);
                                photoView2.setVisibility(View.INVISIBLE);
                                deleteButton2.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                builder.setMessage(R.string.answerDelete).setPositiveButton("OK", dialogClickListener).setNegativeButton(R.string.cancelDelete, dialogClickListener).show();
            }
        });

        deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                photoPaths.remove(photoView3.getTag());
                                photoButton3.setVisibility(View.VISIBLE);
                                deleteButton3.setVisibility(View.INVISIBLE);
                                photoView3.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                builder.setMessage(R.string.answerDelete).setPositiveButton("OK", dialogClickListener).setNegativeButton(R.string.cancelDelete, dialogClickListener).show();
            }
        });

        deleteButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                photoPaths.remove(photoView4.getTag());
                                photoButton4.setVisibility(View.VISIBLE);
                                photoView4.setVisibility(View.INVISIBLE);
                                deleteButton4.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                builder.setMessage(R.string.answerDelete).setPositiveButton("OK", dialogClickListener).setNegativeButton(R.string.cancelDelete, dialogClickListener).show();
            }
        });

        deleteButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                photoPaths.remove(photoView5.getTag());
                                photoButton5.setVisibility(View.VISIBLE);
                                photoView5.setVisibility(View.INVISIBLE);
                                deleteButton5.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                builder.setMessage(R.string.answerDelete).setPositiveButton("OK", dialogClickListener).setNegativeButton(R.string.cancelDelete, dialogClickListener).show();
            }
        });

        // With no instructions URL the floating button is hidden, and the add material button
        // takes a fixed layout below the products/subcategories row. It is full width and 50dp
        // tall, with 50dp side margins and a 20dp top margin. At a density of 2.0 that is 100 px
        // tall, with 100 px side margins and a 40 px top margin.
        if(url.isEmpty()){
            instructionsButton.hide();
            Resources r = getResources();
            // applyDimension converts dp to pixels for this display, and the int cast drops any
            // fraction.
            int fiftyDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            int twentyDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fiftyDp);
            layoutParams.setMargins(fiftyDp, twentyDp, fiftyDp, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutProductsSubcategories);

            addMaterialButton.setLayoutParams(layoutParams);
        }
        else {
            instructionsButton.show();
        }

        productsButton = (Button) findViewById(R.id.btnProducts);
        productsButton.setOnClickListener(this);
        subcategoryButton = (Button) findViewById(R.id.btnSubcategory);
        subcategoryButton.setOnClickListener(this);

        //Shows selected product button depending on selected brand
        if(brandId == 1){
            productsButton.setVisibility(View.VISIBLE);
            subcategoryButton.setVisibility(View.GONE);
        }
        else{
            productsButton.setVisibility(View.GONE);
            subcategoryButton.setVisibility(View.VISIBLE);
        }

        saveButton = (Button) findViewById(R.id.btnSaveVisualTrade);
        saveButton.setOnClickListener(this);

        // Fills the comments spinner asynchronously; the spinner has no adapter until
        // LoadCommentsTask finishes.
        loadComments();

        // Downscaled photos are kept within 1280 × 1280 pixels.
        maxImageHeight = 1280f;
        maxImageWidth = 1280f;
    }

    /**
     * Missing int extras default to 0 and missing string extras to null. nameSeason becomes the
     * bar title, and URL becomes the instructions link.
     */
    private void readIntentExtras() {
        brandId = getIntent().getIntExtra("idBrand", 0);
        campaignId = getIntent().getIntExtra("idCampaign", 0);
        categoryId = getIntent().getIntExtra("idCategory", 0);
        seasonId = getIntent().getIntExtra("idSeason", 0);
        seasonName = getIntent().getStringExtra("nameSeason");
        pointOfSale = getIntent().getStringExtra("pointOfSale");
        appointmentId = getIntent().getIntExtra("idAppointment", 0);
        appointmentActivityId = getIntent().getIntExtra("idAppointmentActivity", 0);
        posCode = getIntent().getStringExtra("posCode");
        url = getIntent().getStringExtra("URL");
        subretailId = getIntent().getIntExtra("idSubretail", 0);
    }

    @Override
    public void onClick(View v) {
        // All five photo buttons start the same capture. The slot that shows the new photo depends
        // on the photo's position in photoPaths when the result is drawn, not on the button
        // tapped.
        switch(v.getId()) {
            case R.id.btnTakePicture1:
            case R.id.btnTakePicture2:
            case R.id.btnTakePicture3:
            case R.id.btnTakePicture4:
            case R.id.btnTakePicture5:
                takePictureWithPermissions();
                break;
            case R.id.btnAddMaterial:
                // The material register screen receives only the campaign id; its result returns
                // under registerRequestCode.
                Intent intent = new Intent(VisualTradeMaterialActivity.this, VisualTradeMaterialRegisterActivity.class);
                intent.putExtra("idCampaign", campaignId);
                startActivityForResult(intent, registerRequestCode);
                break;
            case R.id.btnSaveVisualTrade:
                onSaveClicked();
                break;
            case R.id.btnProducts:
                openAddProduct();
                break;
            case R.id.btnSubcategory:
                openSubcategoryScreen();
                break;
            case R.id.instructionsVisualTrade:
                openInstructions();
                break;
        }
    }

    private void loadComments(){
        LoadCommentsTask task = new LoadCommentsTask();
        task.execute();
    }

    private void loadPartners(){
        LoadPartnersTask task = new LoadPartnersTask();
        task.execute();
    }

    /**
     * Sets instructionUrl from the database; the instructions button opens url from the intent
     * instead.
     */
    private void loadInstructionUrl(){
        LoadInstructionsTask task = new LoadInstructionsTask();
        task.execute();
    }

    /**
     * Captures at once when the permissions are already held. Otherwise it asks, and
     * onRequestPermissionsResult starts the capture once all three are granted.
     */
    private void takePictureWithPermissions() {
        if (hasCameraPermissions()) {
            capturePhoto();
            return;
        }
        requestCameraPermissions();
    }

    private boolean hasCameraPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Below API 23 permissions are granted at install time, so there is no runtime check.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestCameraPermissions() {
        // Request code 1 is the code onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults must hold three grants in REQUIRED_PERMISSIONS order. An interrupted
        // request delivers an empty array, and any denial also fails the test; in both cases
        // nothing happens and no message is shown.
        if (requestCode == 1) {
            if ((grantResults.length == 3) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                capturePhoto();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates an empty JPEG temp file in the app's external pictures directory, then asks a camera
     * app to write the full image into it through a content URI. Any exception, such as a failure
     * to create the file or no app to handle the intent, is printed and shown in a non-cancelable
     * dialog. That dialog's retry starts the whole permission-and-capture path again.
     */
    private void capturePhoto() {
        if (!hasCameraPermissions()) {
            requestCameraPermissions();
            return;
        }
        try {
            ensurePhotoDirectory();
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = dateFormat.format(new Date());

            // The name starts with a yyyyMMdd_HHmmss stamp followed by pos_man. createTempFile
            // then adds a random number before .jpg, so two shots in the same second get different
            // files.
            String imageFileName = timeStamp + "pos_man";

            photoFile = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if (photoFile != null) {
                // The authority must match the one declared for the FileProvider. The EXTRA_OUTPUT
                // extra makes the camera write the full image to photoFile instead of returning a
                // thumbnail. photoFile is read back in onActivityResult, so it must not be
                // replaced before the result arrives.
                Uri photoUri = FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, photoRequestCode);
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.msgCantStartCamera);

            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    takePictureWithPermissions();
                }
            });

            builder.setCancelable(false);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void ensurePhotoDirectory() {
        // Creates the external pictures directory when it is absent. The mkdirs result is not
        // checked, so a failure surfaces later when createTempFile runs.
        File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Builds, but does not create, a file path under Android/data/<package>/Files/Compressed on
     * shared external storage, making the folder if needed. The name is IMG_ plus the current time
     * in milliseconds, for example IMG_123456789.jpg, so two calls in the same millisecond yield
     * the same path.
     */
    private String createCompressedFile() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getApplicationContext().getPackageName() + "/Files/Compressed");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fileName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        String path = folder.getAbsolutePath() + "/" + fileName;

        return path;
    }

    /**
     * Opens the web view with the intent's URL and the localized instructions title.
     */
    private void openInstructions(){
        Intent intent = new Intent(this, MaterialWebViewActivity.class);
        intent.putExtra("nameMaterial", getResources().getString(R.string.instructionsVisualTrade));
        intent.putExtra("UrlMaterial", url);

        startActivity(intent);
    }

    /**
     * Each branch runs only for RESULT_OK, so a cancelled camera, picker or register screen
     * changes nothing, and a cancelled photo leaves its empty temp file in place. Any exception
     * inside the branches is sent to the audit log and reported as a photo error, whichever screen
     * returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK && requestCode == registerRequestCode) {
                // The add material button's background is tinted blue while materialQuantities is
                // empty and gray once it has entries.
                if(materialQuantities.size() <= 0){
                    addMaterialButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                }else{
                    addMaterialButton.getBackground().setTint(Color.GRAY);
                }
            } else if (resultCode == RESULT_OK && requestCode == photoRequestCode) {
                Log.i("photosPath", "photospath" + photoPaths.size());
                // photoFile must still point at the file handed to the camera. That file is
                // compressed into a new one, and only the compressed path is stored.
                if (photoPaths.size() < 6) {
                    File image = new File(photoFile.getAbsolutePath());
                    photoPaths.add(compressImage(image.getAbsolutePath()));

                    // Every occupied slot is redrawn from scratch after each new photo: each
                    // compressed file is decoded again and its click listener re-attached. Right
                    // after this loop, slot i shows element i of photoPaths.
                    for(int i = 0; i < photoPaths.size(); i++) {
                        Bitmap photo = BitmapFactory.decodeFile(photoPaths.get(i));

                        if (i == 0) {
                            photoView1.setImageBitmap(photo);
                            photoView1.setVisibility(View.VISIBLE);

                            photoButton1.setVisibility(View.INVISIBLE);
                            deleteButton1.setVisibility(View.VISIBLE);

                            // Tapping a thumbnail previews the bitmap already shown in the slot.
                            // OK closes the preview through photoDialog, and the delete option
                            // removes the photo as the slot's delete button does, but without a
                            // confirmation.
                            photoView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();

                                    View dialogView = inflater.inflate(R.layout.visual_evidence_item_photo, null);

                                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.imageDialogPhoto);
                                    dialogImage.setImageBitmap(((BitmapDrawable) photoView1.getDrawable()).getBitmap());

                                    builder.setView(dialogView);

                                    builder.setCancelable(true);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            photoDialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.optionDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This follows the same index-0 rule as the first
                                            // delete button.
                                            photoPaths.remove(0);

                                            photoButton1.setVisibility(View.VISIBLE);
                                            photoView1.setVisibility(View.INVISIBLE);

                                            deleteButton1.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    photoDialog = builder.create();
                                    photoDialog.show();
                                }
                            });
                        } else if (i == 1) {
                            photoView2.setImageBitmap(photo);
                            // The tag records the path this slot shows, and the delete actions for
                            // this slot remove that value from photoPaths.
                            photoView2.setTag(photoPaths.get(i));
                            photoView2.setVisibility(View.VISIBLE);

                            // Slots 2 to 5 hide their camera button with GONE, while slot 1 uses
                            // INVISIBLE and keeps its space in the layout.
                            photoButton2.setVisibility(View.GONE);
                            deleteButton2.setVisibility(View.VISIBLE);

                            photoView2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();

                                    View dialogView = inflater.inflate(R.layout.visual_evidence_item_photo, null);

                                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.imageDialogPhoto);
                                    dialogImage.setImageBitmap(((BitmapDrawable) photoView2.getDrawable()).getBitmap());

                                    builder.setView(dialogView);

                                    builder.setCancelable(true);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            photoDialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.optionDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This uses the same rule as deleteButton2: the
                                            // path this view shows.
                                            photoPaths.remove(photoView2.getTag());
                                            photoButton2.setVisibility(View.VISIBLE);
                                            photoView2.setVisibility(View.INVISIBLE);
                                            deleteButton2.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    photoDialog = builder.create();
                                    photoDialog.show();
                                }
                            });
                        } else if (i == 2) {
                            photoView3.setImageBitmap(photo);
                            photoView3.setTag(photoPaths.get(i));
                            photoView3.setVisibility(View.VISIBLE);

                            photoButton3.setVisibility(View.GONE);
                            deleteButton3.setVisibility(View.VISIBLE);

                            photoView3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();

                                    View dialogView = inflater.inflate(R.layout.visual_evidence_item_photo, null);

                                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.imageDialogPhoto);
                                    dialogImage.setImageBitmap(((BitmapDrawable) photoView3.getDrawable()).getBitmap());

                                    builder.setView(dialogView);

                                    builder.setCancelable(true);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            photoDialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.optionDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            photoPaths.remove(photoView3.getTag());
                                            photoButton3.setVisibility(View.VISIBLE);
                                            deleteButton3.setVisibility(View.INVISIBLE);
                                            photoView3.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    photoDialog = builder.create();
                                    photoDialog.show();
                                }
                            });
                        } else if (i == 3) {
                            photoView4.setImageBitmap(photo);
                            photoView4.setTag(photoPaths.get(i));
                            photoView4.setVisibility(View.VISIBLE);

                            photoButton4.setVisibility(View.GONE);
                            deleteButton4.setVisibility(View.VISIBLE);

                            photoView4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();

                                    View dialogView = inflater.inflate(R.layout.visual_evidence_item_photo, null);

                                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.imageDialogPhoto);
                                    dialogImage.setImageBitmap(((BitmapDrawable) photoView4.getDrawable()).getBitmap());

                                    builder.setView(dialogView);

                                    builder.setCancelable(true);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            photoDialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.optionDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            photoPaths.remove(photoView4.getTag());
                                            photoButton4.setVisibility(View.VISIBLE);
                                            photoView4.setVisibility(View.INVISIBLE);
                                            deleteButton4.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    photoDialog = builder.create();
                                    photoDialog.show();
                                }
                            });
                        } else if (i == 4) {
                            photoView5.setImageBitmap(photo);
                            photoView5.setTag(photoPaths.get(i));
                            photoView5.setVisibility(View.VISIBLE);

                            photoButton5.setVisibility(View.GONE);
                            deleteButton5.setVisibility(View.VISIBLE);

                            photoView5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(VisualTradeMaterialActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();

                                    View dialogView = inflater.inflate(R.layout.visual_evidence_item_photo, null);

                                    ImageView dialogImage = (ImageView) dialogView.findViewById(R.id.imageDialogPhoto);
                                    dialogImage.setImageBitmap(((BitmapDrawable) photoView5.getDrawable()).getBitmap());

                                    builder.setView(dialogView);

                                    builder.setCancelable(true);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            photoDialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.optionDelete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            photoPaths.remove(photoView5.getTag());
                                            photoButton5.setVisibility(View.VISIBLE);
                                            photoView5.setVisibility(View.INVISIBLE);
                                            deleteButton5.setVisibility(View.INVISIBLE);
                                        }
                                    });

                                    photoDialog = builder.create();
                                    photoDialog.show();
                                }
                            });
                        }
                    }

                    //Resets Label count
                    photosLabel.setText(photoPaths.size() + " " + getResources().getString(R.string.photosOf));
                }
            }else if (resultCode == RESULT_OK && requestCode == productRequestCode) {
                // The early return skips nothing else; the button only turns gray once at least
                // one product is chosen.
                if(products.size() <= 0){
                    return;
                }else{
                    productsButton.getBackground().setTint(Color.GRAY);
                }
            }else if (resultCode == RESULT_OK && requestCode == subcategoryRequestCode) {
                // This works the same as the products branch: the subcategory button turns gray
                // only when the list is non-empty.
                if(subcategories.size() <= 0){
                    return;
                }else{
                    subcategoryButton.getBackground().setTint(Color.GRAY);
                }
            }
        }
        catch (Exception e)
        {
            // lastException keeps the error, and reportError sends it to the audit log service;
            // the local dialog text is fixed and not localized.
            lastException = e;
            reportError(lastException);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage("Photo Error");
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * A new task is created for every report because an AsyncTask instance can execute only once;
     * the retry in the task's own failure dialog relies on this.
     */
    private void reportError(Exception ex){
        AuditLogTask task = new AuditLogTask();
        task.setFailure(ex);
        task.execute();
    }
    /**
     * onPreExecute builds the SOAP request on the UI thread and records whether the device is
     * online. doInBackground performs the call, and onPostExecute reads the response. failure must
     * be set through setFailure before execute, because onPreExecute reads its message and stack
     * trace.
     */
    private class AuditLogTask extends AsyncTask<Void, Void, Void> {

        SoapRequest soapRequest;
        boolean succeeded;
        Exception failure;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The call is made even when the connectivity check failed. succeeded is only ever
                // lowered here, never raised.
                soapRequest.callPrimitive();
            } catch (Exception e) {
                succeeded = false;
            }
            return null;
        }

        /**
         * Stores the exception to report; it is kept for the retry, which passes it to a new task.
         */
        public void setFailure(Exception ex){
            this.failure = ex;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(Calendar.getInstance().getTime());

            //Checks for internet connection
            NetworkChecker connection = new NetworkChecker(getBaseContext());
            // This result alone decides the initial value of succeeded; the online check gives no
            // other early exit.
            succeeded = connection.isOnline();

            //Prepares the web service calling
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            soapRequest.addProperty("entity", "Visual Camera");
            soapRequest.addProperty("date", date.replace(" ", "T"));
            SharedPreferences settings = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
            int userId = settings.getInt("userId", 0);
            soapRequest.addProperty("id_user", userId);
            // The description joins the message, the stack trace frames as one bracketed list, and
            // the localized message.
            soapRequest.addProperty("description",  " Exception Message: " + this.failure.getMessage()+ " StackTrace:" + Arrays.toString(this.failure.getStackTrace()) + " Localized Message:" + this.failure.getLocalizedMessage());
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = soapRequest.getPrimitiveResponse();
            // Starting offline, a thrown call and a null response all lead to the retry dialog.
            if (!succeeded || response == null){

                    //Creates an alert in case of failure during registration of audit log
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VisualTradeMaterialActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            //In case of retry, registers the audit log again
                            reportError(failure);
                        }
                    });

                    builder.setCancelable(false);
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();

                    // The progress dialog is dismissed on the failure path as well.
                    progressDialog.dismiss();

                    if(isTopActivity())
                    alert.show();
                }
            else{
                if (response.toString() != ""){
                    progressDialog.dismiss();

                }
            }
        }
    }
    /**
     * Picks a decode sample size from the full image size held in options and the target size
     * computed in compressImage. For a 4000 × 3000 photo and a 1280 × 960 target both ratios round
     * to 3, so the first guess is 3. 12,000,000 pixels divided by 9 is about 1,333,333, below the
     * cap of 1280 × 960 × 2 = 2,457,600, so 3 is returned. The result is never below 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int actualWidth, int actualHeight) {
        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;

        if (originalHeight > actualHeight || originalWidth > actualWidth) {

            // Uses the smaller of the height and width ratios
            final int heightRatio = Math.round((float) originalHeight / (float) actualHeight);
            final int widthRatio = Math.round((float) originalWidth / (float) actualWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory of the device.
        float totalPixels = originalWidth * originalHeight;

        // Anything more than 2x the requested pixels we'll sample down
        // further.
        final float totalReqPixelsCap = actualWidth * actualHeight * 2;

        // Each step raises the sample size by one until the decoded area fits under the cap. The
        // decoder rounds the value down to a power of two, so a 3 decodes at half size, 2000 ×
        // 1500 in the example.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
    /**
     * Produces an upright JPEG no larger than maxImageWidth × maxImageHeight and returns its new
     * path. It reads only the bounds first, computes a target size that keeps the aspect ratio,
     * and decodes with a sample size. It then draws the decoded bitmap, scaled, onto an RGB_565
     * bitmap of the target size, applies the EXIF rotation, and writes the result at quality 80 to
     * a path from createCompressedFile. The camera file at imagePath is left in place.
     */
    private String compressImage(String imagePath) {
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not
        // loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        // These are the full image dimensions from the bounds-only decode, before any scaling.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max Height and width values of the compressed image is taken as
        // maxHeight & maxWidth
        float imgRatio = actualWidth / (float) actualHeight;
        float maxRatio = maxImageWidth / maxImageHeight;

        // width and height values are set maintaining the aspect ratio of the
        // image
        if (actualHeight > maxImageHeight || actualWidth > maxImageWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxImageHeight / (float) actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxImageHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxImageWidth / (float) actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxImageWidth;
            } else {
                actualHeight = (int) maxImageHeight;
                actualWidth = (int) maxImageWidth;

            }
        }

        // The sample size only brings the decode near the target; the decoded bitmap can still be
        // larger and is scaled exactly when drawn below.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low
        // on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 16 KB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];

        try {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // RGB_565 uses 2 bytes per pixel and no alpha, so a 1280 × 960 target takes 2,457,600
            // bytes.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the sampled size, so these ratios
        // finish the scaling. In the example, 1280 / 2000 and 960 / 1500 both give 0.64.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // The bitmap is drawn centred on the canvas midpoint, and the matrix scales around that
        // point. A 2000 × 1500 bitmap drawn at (-360, -270) therefore shrinks to exactly fill 1280
        // × 960.
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // The decoded source is no longer needed once drawn, so it is recycled to free its memory
        // before the rotated copy is made.
        if (bmp != null) {
            bmp.recycle();
        }

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // The three ROTATE orientations mark pixels stored a quarter, half and three quarters
            // turned. The matching postRotate makes the saved image upright, because
            // Bitmap.compress writes no orientation tag. Any other value, including
            // ORIENTATION_UNDEFINED when the tag is absent, leaves the matrix as identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // createBitmap with the rotation matrix swaps the sides for 90 and 270 degrees, so a
            // 1280 × 960 bitmap comes out 960 × 1280. If the EXIF data cannot be read, this step
            // is skipped and the unrotated bitmap is kept.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();

        }

        FileOutputStream out = null;

        String path;
        path = createCompressedFile();

        // The JPEG is written at quality 80. A FileNotFoundException is only printed, and the path
        // is still returned to the caller.
        try {
            out = new FileOutputStream(path);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Opens the database on the UI thread in onPreExecute and queries it in doInBackground. Every
     * row overwrites instructionUrl, so the last row returned wins, and an empty table leaves the
     * field unchanged.
     */
    private class LoadInstructionsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                dbHelper.openDatabase();

                String query = "SELECT URL_INSTRUCTION FROM T_VISUAL_EXECUTION_INSTRUCTIONS";
                Cursor current = database.rawQuery(query, new String[]{});

                while(current.moveToNext()){
                    instructionUrl = current.getString(0);
                }
                current.close();

                //Always closes the database at the end
                dbHelper.close();
                // The helper is closed before its database, the same order the other tasks use.
                database.close();

            }
            catch (Exception e){
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                database = dbHelper.getWritableDatabase();
            }
            catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Builds the spinner labels in the background and binds them in onPostExecute on the UI
     * thread. Position 0 in both lists is a blank placeholder, so position i in commentLabels
     * matches position i in commentOptions.
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected Void doInBackground(Void... params) {

            commentOptions = new ArrayList<LabelPair>();
            commentLabels = new ArrayList<String>();
            commentOptions.add(new LabelPair());
            commentLabels.add("");

            try {
                dbHelper.openDatabase();

                // Retrieves the comment options
                String query = "SELECT ID_COMMENT, LABEL_TEXT FROM T_VISUAL_EXECUTION_COMMENTS ";
                Cursor current = database.rawQuery(query, new String[]{});

                // Loads the list of comments from DB
                while (current.moveToNext()) {
                    LabelPair commentOption = new LabelPair();
                    // setValue receives the comment id and setKey the label text. The spinner
                    // shows only labels, and the save writes the selected label, not the id.
                    commentOption.setValue(current.getString(0));
                    commentOption.setKey(current.getString(1));
                    commentLabels.add(current.getString(1));
                    commentOptions.add(commentOption);
                }
                current.close();
            }
            catch (Exception e){
                // On any failure the lists still hold the blank entry, so onPostExecute always has
                // at least one item to bind.
                System.out.println(e.toString());
            }
            finally {
                //Always closes the database at the end
                dbHelper.close();
                if (database != null) {
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                database = dbHelper.getWritableDatabase();
            }
            catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(VisualTradeMaterialActivity.this, android.R.layout.simple_spinner_item, commentLabels);
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            commentsSpinner.setAdapter(adapter);
        }
    }

    /**
     * Loads id and name pairs from T_VISUAL_EXECUTION_PARTNERS_OFFLINE into partners, replacing
     * the list on each run. The database is opened in onPreExecute, and afterwards only the helper
     * is closed.
     */
    private class LoadPartnersTask extends AsyncTask<Void, Void, Void> {

        SQLiteDatabase database;
        DatabaseHelper dbHelper;

        @Override
        protected Void doInBackground(Void... params) {

            partners = new ArrayList<Partner>();

            try {
                dbHelper.openDatabase();

                // Retrieves the offline partners
                String query = "SELECT ID_PARTNER, NAME_PARTNER FROM T_VISUAL_EXECUTION_PARTNERS_OFFLINE";
                Cursor current = database.rawQuery(query, new String[]{});

                // Loads the list of partners from DB
                while (current.moveToNext()) {
                    Partner partner = new Partner();
                    partner.setId(current.getInt(0));
                    partner.setName(current.getString(1));
                    partners.add(partner);
                }
                current.close();
                //Always closes the database at the end
                dbHelper.close();

            }
            catch (Exception e){
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                database = dbHelper.getWritableDatabase();
            }
            catch (Exception e){
                System.out.println(e.toString());
            }
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Runs after onCreate and again each time the user returns, for example from the camera or a
     * picker, so partners and the instruction URL are reloaded every time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(brandId != 1 && pendingList == null)
            resetVisualItems();

        loadPartners();
        loadInstructionUrl();
    }
}
