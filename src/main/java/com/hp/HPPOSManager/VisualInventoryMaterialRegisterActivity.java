/*
 * Lets the user enter visual-trade material quantities, grouped in high, medium and low tiers, and
 * stores them in the local SQLite database. onCreate reads the intent extras, clears the static
 * quantity maps and wires the toolbar, tier and save buttons. It then starts MaterialLoadTask,
 * which fetches the materials from a SOAP web service and sorts them into tier lists by their
 * position in the response. The save button runs collectSelections, which copies each material's
 * three quantities into the three static maps. SaveInventoryTask then inserts every map entry in
 * one transaction, and only after that succeeds does recordVisualInventoryCompletion mark the
 * activity as done.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class VisualInventoryMaterialRegisterActivity extends AppCompatActivity {
    /**
     * MaterialLoadTask adds the same InventoryMaterial object to both lists of a tier, so a change
     * to a material is seen through either list. collectSelections and hasAnySelectedMaterial read
     * the counted lists. loadMaterials resets only the two high lists, so the medium and low lists
     * stay null until a load with a non-empty response has run.
     */
    List<InventoryMaterial> highMaterials, lowMaterials, mediumMaterials, lowCountedMaterials,mediumCountedMaterials,highCountedMaterials;
    ListView materialList;
    InventoryMaterialAdapter materialAdapter;
    Button manualExecutionButton,saveButton;
    /**
     * These map material campaign ids to quantities, one map per tier. They are static and are
     * cleared in onCreate for each new screen. collectSelections builds on them, and SaveInventoryTask
     * writes every entry they hold.
     */
    public static HashMap<Integer, Integer> highQuantities;
    /**
     * collectSelections puts getQuantity2 of the counted materials from all three tiers here,
     * keyed by campaign id, and SaveInventoryTask writes each entry with ID_CATEGORY 3.
     */
    public static HashMap<Integer, Integer> mediumQuantities;
    /**
     * collectSelections puts getQuantity3 of the counted materials from all three tiers here, and
     * SaveInventoryTask writes each entry with ID_CATEGORY 4.
     */
    public static HashMap<Integer, Integer> lowQuantities;
    /**
     * Because the field is static, it refers to the badge view of the most recently created
     * instance of this screen.
     */
    public static TextView notificationBadge;//Badge visible in toolbar
    ProgressDialog progressDialog;
    /**
     * Filled by InstructionLoadTask from the local database.
     */
    String instructionUrl;
    /**
     * Chosen in onCreate from countryId and opened by openManualInstructions.
     */
    String manualUrl;
    String posCode;
    /**
     * All three tier buttons share this flag. Each tap flips it, and its value before the tap
     * decides whether that tap hides the list (false) or shows it (true).
     */
    Boolean tabToggled = false;
    /**
     * MaterialLoadTask reads selectedTab after a load to pick the tier whose adapter it sets, and
     * its start value of 1 picks high. countryId comes from preferences in onCreate, and the other
     * ints come from readIntentExtras.
     */
    int selectedTab = 1, idCategory, idAppointmentActivity, countryId, idAppointment, brandId;
    /**
     * Quantity images in three groups of three. onCreate hides or shows each group by brandId.
     */
    ImageView bodImage1,bodImage2,bodImage3,exhibitionImage1,exhibitionImage2,exhibitionImage3, doaImage1,doaImage2,doaImage3;
    EditText notebookQuantityInput;
    ArrayList<String> categories;
    Map<String, ArrayList<String>> groupCollection;
    ExpandableListView expandableList;

    ArrayList<String> noHashMapA = new ArrayList<>();
    ArrayList<String> noHashMapB = new ArrayList<>();
    ArrayList<String> noHashMapC = new ArrayList<>();

    /**
     * Missing int extras read as 0 and a missing posCode reads as null. idAppointment and posCode
     * identify the completion row, while idAppointmentActivity and brandId go into every saved
     * material row. onCreate calls this before it tests brandId for the image visibility.
     */
    private void readIntentExtras() {
        idCategory = getIntent().getIntExtra("idCategory", 0);
        idAppointmentActivity = getIntent().getIntExtra("idAppointmentActivity", 0);
        brandId = getIntent().getIntExtra("idBrand", 0);
        idAppointment = getIntent().getIntExtra("idAppointment", 0);
        posCode = getIntent().getStringExtra("posCode");
    }

    /**
     * The progress dialog is shown here on the UI thread and dismissed in
     * SaveInventoryTask.onPostExecute, so it stays up while the database is written. Each call
     * builds a new task, because an AsyncTask instance can execute only once.
     */
    private void saveInventory(){
        progressDialog.show();
        SaveInventoryTask task = new SaveInventoryTask();
        task.execute();
    }
    /**
     * The query runs off the UI thread, and its result lands in instructionUrl.
     */
    private void loadInstructions(){
        InstructionLoadTask task = new InstructionLoadTask();
        task.execute();
    }
    /**
     * Resetting the high lists before the request means hasAnySelectedMaterial finds nothing while
     * a load is pending. A retry from the no-connection dialog also starts again from empty lists.
     */
    private void loadMaterials(){
        highMaterials = new ArrayList<>();
        highCountedMaterials = new ArrayList<>();
        MaterialLoadTask loader = new MaterialLoadTask();
        loader.execute();
    }
    //Builds maps from the materials' IDs to their quantities
    private void collectSelections(){
        // When no high-tier counted material has an id other than -1, this ends with the error
        // dialog and changes no map. onSaveRequested repeats the same check, so it does not go on
        // to save.
        boolean someMaterialAdded = hasAnySelectedMaterial();
        if(someMaterialAdded) {
            // When a static map already exists, the temp variable points to that same map, so
            // entries from an earlier save press are kept and updated in place. A null map is
            // replaced by a new empty one.
            HashMap<Integer, Integer> highTemp = new HashMap<>();
            HashMap<Integer, Integer> mediumTemp = new HashMap<>();
            HashMap<Integer, Integer> lowTemp = new HashMap<>();
            if (highQuantities != null) {
                highTemp = highQuantities;
            }
            if (mediumQuantities != null) {
                mediumTemp = mediumQuantities;
            }
            if (lowQuantities != null) {
                lowTemp = lowQuantities;
            }
            // All three tier loops feed all three maps the same way: getQuantity goes to highTemp,
            // getQuantity2 to mediumTemp and getQuantity3 to lowTemp, keyed by
            // getIdMaterialCampaign. A quantity below 0 leaves that map untouched, and a material
            // with a null status is skipped for every quantity. Example: status Edited, id 7,
            // quantities 2, -1 and 0 give highTemp 7=2 and lowTemp 7=0. mediumTemp keeps whatever
            // it held for 7.
            for (int i = 0; i < highCountedMaterials.size(); i++) {
                if (highCountedMaterials.get(i).getQuantity() > -1 && highCountedMaterials.get(i).getStatus() != null) {
                    switch (highCountedMaterials.get(i).getStatus()) {
                        case "Started":
                        case "Edited":
                            break;
                    }
                    // Removing and then putting replaces any earlier value for the same id. When
                    // one id appears in several tier lists, the loop that runs later wins.
                    highTemp.remove(highCountedMaterials.get(i).getIdMaterialCampaign());
                    if (highCountedMaterials.get(i).getQuantity() >= 0)
                        highTemp.put(highCountedMaterials.get(i).getIdMaterialCampaign(), highCountedMaterials.get(i).getQuantity());
                }
                if (highCountedMaterials.get(i).getQuantity2() > -1) {
                    Log.i("q2", "q2");
                    if (highCountedMaterials.get(i).getStatus() != null) {
                        switch (highCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        mediumTemp.remove(highCountedMaterials.get(i).getIdMaterialCampaign());
                        if (highCountedMaterials.get(i).getQuantity2() >= 0)
                            mediumTemp.put(highCountedMaterials.get(i).getIdMaterialCampaign(), highCountedMaterials.get(i).getQuantity2());
                    }
                }
                if (highCountedMaterials.get(i).getQuantity3() > -1) {
                    Log.i("q3", "q3");
                    if (highCountedMaterials.get(i).getStatus() != null) {
                        switch (highCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        lowTemp.remove(highCountedMaterials.get(i).getIdMaterialCampaign());
                        if (highCountedMaterials.get(i).getQuantity3() >= 0)
                            lowTemp.put(highCountedMaterials.get(i).getIdMaterialCampaign(), highCountedMaterials.get(i).getQuantity3());
                    }
                }
            }

            // Runs after the high loop, so a medium-tier value overwrites a high-tier value stored
            // for the same id.
            for (int i = 0; i < mediumCountedMaterials.size(); i++) {
                if (mediumCountedMaterials.get(i).getQuantity() > -1 && mediumCountedMaterials.get(i).getStatus() != null) {
                    switch (mediumCountedMaterials.get(i).getStatus()) {
                        case "Started":
                        case "Edited":
                            break;
                    }
                    highTemp.remove(mediumCountedMaterials.get(i).getIdMaterialCampaign());
                    if (mediumCountedMaterials.get(i).getQuantity() >= 0)
                        highTemp.put(mediumCountedMaterials.get(i).getIdMaterialCampaign(), mediumCountedMaterials.get(i).getQuantity());
                }
                if (mediumCountedMaterials.get(i).getQuantity2() > -1) {
                    Log.i("q2", "q2");
                    if (mediumCountedMaterials.get(i).getStatus() != null) {
                        switch (mediumCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        mediumTemp.remove(mediumCountedMaterials.get(i).getIdMaterialCampaign());
                        if (mediumCountedMaterials.get(i).getQuantity2() >= 0)
                            mediumTemp.put(mediumCountedMaterials.get(i).getIdMaterialCampaign(), mediumCountedMaterials.get(i).getQuantity2());
                    }
                }
                if (mediumCountedMaterials.get(i).getQuantity3() > -1) {
                    Log.i("q3", "q3");
                    if (mediumCountedMaterials.get(i).getStatus() != null) {
                        switch (mediumCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        lowTemp.remove(mediumCountedMaterials.get(i).getIdMaterialCampaign());
                        if (mediumCountedMaterials.get(i).getQuantity3() >= 0)
                            lowTemp.put(mediumCountedMaterials.get(i).getIdMaterialCampaign(), mediumCountedMaterials.get(i).getQuantity3());
                    }
                }
            }

            // Runs last, so for ids shared with other tiers the low-tier values are the ones kept.
            for (int i = 0; i < lowCountedMaterials.size(); i++) {
                if (lowCountedMaterials.get(i).getQuantity() > -1 && lowCountedMaterials.get(i).getStatus() != null) {
                    switch (lowCountedMaterials.get(i).getStatus()) {
                        case "Started":
                        case "Edited":
                            break;
                    }
                    highTemp.remove(lowCountedMaterials.get(i).getIdMaterialCampaign());
                    if(lowCountedMaterials.get(i).getQuantity()>=0)
                        highTemp.put(lowCountedMaterials.get(i).getIdMaterialCampaign(), lowCountedMaterials.get(i).getQuantity());
                }

                if (lowCountedMaterials.get(i).getQuantity2() > -1) {
                    Log.i("q2", "q2");
                    if (lowCountedMaterials.get(i).getStatus() != null) {
                        switch (lowCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        mediumTemp.remove(lowCountedMaterials.get(i).getIdMaterialCampaign());
                        if(lowCountedMaterials.get(i).getQuantity2()>=0)
                            mediumTemp.put(lowCountedMaterials.get(i).getIdMaterialCampaign(), lowCountedMaterials.get(i).getQuantity2());
                    }
                }
                if (lowCountedMaterials.get(i).getQuantity3() > -1) {
                    Log.i("q3", "q3");
                    if (lowCountedMaterials.get(i).getStatus() != null) {
                        switch (lowCountedMaterials.get(i).getStatus()) {
                            case "Started":
                            case "Edited":
                                break;
                        }
                        lowTemp.remove(lowCountedMaterials.get(i).getIdMaterialCampaign());
                        if(lowCountedMaterials.get(i).getQuantity3()>=0)
                            lowTemp.put(lowCountedMaterials.get(i).getIdMaterialCampaign(), lowCountedMaterials.get(i).getQuantity3());
                    }
                }
            }
            // Only from here on do SaveInventoryTask and onSaveRequested see the merged maps.
            highQuantities = highTemp;
            mediumQuantities = mediumTemp;
            lowQuantities = lowTemp;
            // The result counts the materials in the three counted lists; for example, 18 high, 14
            // medium and 1 low give 33. setResult does not close the screen: that happens when OK
            // is tapped on the save confirmation.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("totalMaterials", highCountedMaterials.size() + mediumCountedMaterials.size() + lowCountedMaterials.size());
            setResult(RESULT_OK, returnIntent);
        }else{
            // The dialog cannot be cancelled and has one accept button. The maps and the result
            // stay as they were.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.msgFillOneMaterial);
            dialogBuilder.setPositiveButton(R.string.accept, null);
            dialogBuilder.setCancelable(false);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }
    /**
     * MaterialWebViewActivity receives the localized manual title and the URL that onCreate picked
     * from countryId.
     */
    private void openManualInstructions(){
        Log.i("URL", "URL"+manualUrl);
        Intent intent = new Intent(this,MaterialWebViewActivity.class);
        intent.putExtra("nameMaterial", getResources().getString(R.string.manualExecution));
        intent.putExtra("UrlMaterial", manualUrl);
        startActivity(intent);
    }
    /**
     * Compares the top activity of the most recent task, taken from
     * ActivityManager.getRunningTasks(1), with this class. Removing the package prefix turns the
     * full class name into the form that getLocalClassName returns. The tasks call this so that
     * their dialogs appear only while this screen is in front.
     */
    private boolean isThisActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cName = am.getRunningTasks(1).get(0).topActivity;
        String className = cName.getClassName();
        String localName = this.getLocalClassName();
        className = className.replace("com.hp.HPPOSManager.","");
        return className.equals(localName);
    }
    /**
     * Looks only at highCountedMaterials and returns true at the first material whose id is not
     * -1. An empty list, as loadMaterials leaves it before a load finishes, gives false.
     */
    private boolean hasAnySelectedMaterial(){
        boolean someMaterialAdded = false;
        for(InventoryMaterial material : highCountedMaterials){
            if(material.getIdMaterialCampaign() != -1){
                someMaterialAdded = true;
                break;
            }
        }
        return someMaterialAdded;
    }
    /**
     * Called only from SaveInventoryTask.onPostExecute, after the material rows were written
     * without error.
     */
    private void recordVisualInventoryCompletion(){
        //Saves the date and hour when the visual inventory activity was completed
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The date is day-month-year with hyphens and the hour is 24-hour with seconds, for
        // example 14:05:09. That differs from the single T-joined timestamp SaveInventoryTask
        // writes into the material rows.
        final String currentDate = sdf.format(Calendar.getInstance().getTime());
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        final String currentHour = sdf2.format(Calendar.getInstance().getTime());
        // The preference keeps only the date of the last completion, under visualInventory, in the
        // same file that holds the notification counter and the country id.
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("visualInventory",currentDate);
        editor.apply();
        // Updates the completion record if one exists, otherwise inserts a new one
        try {
            // A failed refreshDatabase is only printed, and the write is still attempted.
            // Exceptions from the query or write are printed as well, so a failure here never
            // reaches the user, and the save confirmation still follows.
            DatabaseHelper mDatabaseHelper = new DatabaseHelper(getBaseContext());
            try {
                mDatabaseHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try {
                SQLiteDatabase mDatabase = mDatabaseHelper.getWritableDatabase();
                // Any matching row for this appointment and activity 13 counts as existing. The loop
                // only detects a row and reads no values.
                Cursor c = mDatabase.rawQuery("SELECT ID_ACTIVITY FROM T_ACTIVITIES_COMPLETED WHERE ID_APPOINTMENT = ? AND ID_ACTIVITY = ?", new String[]{String.valueOf(idAppointment), String.valueOf(13)});
                boolean exists = false;
                while (c.moveToNext()){
                    exists = true;
                }
                c.close();
                // Activity id 13 together with idAppointment identifies the row. The update
                // changes only the date and hour, while the insert also stores posCode.
                if(exists){
                    mDatabase.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ? WHERE ID_ACTIVITY = ? AND  ID_APPOINTMENT = ?", new String[]{currentDate, currentHour, String.valueOf(13), String.valueOf(idAppointment)});
                }else{
                    mDatabase.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED(ID_ACTIVITY, ID_APPOINTMENT, COMPLETED_DATE, COMPLETED_HOUR, POS_CODE) VALUES (?, ?, ?, ?, ?)", new String[]{String.valueOf(13), String.valueOf(idAppointment), currentDate, currentHour, this.posCode});
                }
                // The database is closed before its helper.
                mDatabase.close();
            } catch (Exception e1) {
                System.out.println(e1.toString());
            }
            mDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Collects the selections and saves the inventory when at least one material was filled in
    private void onSaveRequested(){
        // collectSelections has already shown the dialog when nothing is selected. Returning here
        // avoids a second dialog and any save.
        collectSelections();
        if(!hasAnySelectedMaterial()) return;
        // A save needs at least one entry in highQuantities. Entries only in the medium or low
        // maps are not enough, and the same dialog is shown.
        if(highQuantities != null && highQuantities.size()>0){
            saveInventory();
        }
        else{
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.msgFillOneMaterial);
            dialogBuilder.setPositiveButton(R.string.accept, null);
            dialogBuilder.setCancelable(false);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Maps the default locale's language to the id sent as IdLenguaje: en gives 1, es gives 2 and
     * pt gives 3. Any other language, for example fr, falls back to 2, the same as es.
     */
    public int getLanguageId() {
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "en":
                return 1;
            case "es":
                return 2;
            case "pt":
                return 3;
            default:
                return 2;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(highQuantities.size()>=0){
                saveButton.getBackground().setTint(Color.GRAY);
            }else{
                saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(),R.color.hp_blue));
            }
        }
    }

    /**
     * Writes the three quantity maps to T_VISUAL_INVENTORY_MATERIALS. onPreExecute opens the
     * database on the UI thread, doInBackground inserts inside one transaction, and onPostExecute
     * reports the outcome and records completion.
     */
    private class SaveInventoryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If getWritableDatabase throws, mDatabase stays null. The beginTransaction call in
            // doInBackground then throws, and that exception is caught and sets saveFailed.
            mDatabaseHelper = new DatabaseHelper(VisualInventoryMaterialRegisterActivity.this.getBaseContext());
            try {
                mDatabaseHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Every row of one save gets the same timestamp. Replacing the space with T gives
                // a value shaped like yyyy-MM-ddTHH:mm:ss.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(Calendar.getInstance().getTime());
                mDatabaseHelper.openDatabase();
                mDatabase.beginTransaction();
                // Each map entry becomes one row, with the key as ID_TYPE_MATERIAL, the value as
                // QUANTITY and ID_VISUAL_INVENTORY 0. ID_CATEGORY tells the maps apart: 1 for
                // highQuantities, 3 for medium and 4 for low. A high map holding ids 7 and 9
                // therefore adds two rows with category 1. Rows are only inserted, so each save
                // adds new rows.
                if(highQuantities!= null){
                    for (Map.Entry<Integer, Integer> tradeMaterial : highQuantities.entrySet()) {
                        mDatabase.execSQL("INSERT INTO T_VISUAL_INVENTORY_MATERIALS (ID_VISUAL_INVENTORY, ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, DATE_CREATED, ID_BRAND) VALUES (?, ?, ?, ?, ?, ?, ?)", new String[]{String.valueOf(0), String.valueOf(tradeMaterial.getKey()), String.valueOf(tradeMaterial.getValue()), String.valueOf(1), String.valueOf(idAppointmentActivity), date.replace(" ", "T"), String.valueOf(brandId)});
                    }
                }
                if(mediumQuantities!= null){
                    for (Map.Entry<Integer, Integer> tradeMaterial : mediumQuantities.entrySet()) {
                        mDatabase.execSQL("INSERT INTO T_VISUAL_INVENTORY_MATERIALS (ID_VISUAL_INVENTORY, ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, DATE_CREATED, ID_BRAND) VALUES (?, ?, ?, ?, ?, ?, ?)", new String[]{String.valueOf(0), String.valueOf(tradeMaterial.getKey()), String.valueOf(tradeMaterial.getValue()), String.valueOf(3), String.valueOf(idAppointmentActivity), date.replace(" ", "T"), String.valueOf(brandId)});
                    }
                }
                if(lowQuantities!= null){
                    for (Map.Entry<Integer, Integer> tradeMaterial : lowQuantities.entrySet()) {
                        mDatabase.execSQL("INSERT INTO T_VISUAL_INVENTORY_MATERIALS (ID_VISUAL_INVENTORY, ID_TYPE_MATERIAL, QUANTITY, ID_CATEGORY, ID_APPOINTMENT_ACTIVITY, DATE_CREATED, ID_BRAND) VALUES (?, ?, ?, ?, ?, ?, ?)", new String[]{String.valueOf(0), String.valueOf(tradeMaterial.getKey()), String.valueOf(tradeMaterial.getValue()), String.valueOf(4), String.valueOf(idAppointmentActivity), date.replace(" ", "T"), String.valueOf(brandId)});
                    }
                }
                // An exception in any insert skips the remaining inserts. Rows already
                // inserted are rolled back, because a transaction wraps them, and
                // onPostExecute shows an error instead of the confirmation.
                mDatabase.setTransactionSuccessful();
            } catch (Exception r) {
                System.out.println(r.toString());
                saveFailed = true;
            } finally {
                if (mDatabase != null && mDatabase.inTransaction())
                    mDatabase.endTransaction();
                mDatabaseHelper.close();
                if (mDatabase != null)
                    mDatabase.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog shown by saveInventory on both the error and the success path.
            VisualInventoryMaterialRegisterActivity.this.progressDialog.dismiss();
            if (saveFailed) {
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(VisualInventoryMaterialRegisterActivity.this);
                errorBuilder.setMessage(R.string.error);
                errorBuilder.setPositiveButton(R.string.accept, null);
                errorBuilder.create().show();
                return;
            }
            // The completion is recorded only once the materials are saved.
            VisualInventoryMaterialRegisterActivity.this.recordVisualInventoryCompletion();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VisualInventoryMaterialRegisterActivity.this);
            dialogBuilder.setMessage(R.string.confirmationSave);
            // The dialog cannot be cancelled, so OK is its only way out, and OK closes this
            // screen.
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    new NetworkChecker(VisualInventoryMaterialRegisterActivity.this.getBaseContext()).isOnline();
                    VisualInventoryMaterialRegisterActivity.this.finish();
                }
            });
            dialogBuilder.setCancelable(false);
            AlertDialog dialog = dialogBuilder.create();
            // When another activity is on top, the confirmation is not shown, so this screen is
            // not closed from here.
            if(VisualInventoryMaterialRegisterActivity.this.isThisActivityOnTop())
                dialog.show();
        }

        /**
         * Set in onPreExecute and used in doInBackground. saveFailed starts false in each new
         * task, so one failure does not affect the next save.
         */
        private DatabaseHelper mDatabaseHelper;
        private SQLiteDatabase mDatabase;
        private boolean saveFailed;
    }
    /**
     * Reads URL_INSTRUCTION from T_VISUAL_EXECUTION_INSTRUCTIONS into instructionUrl, opening the
     * database the same way SaveInventoryTask does.
     */
    private class InstructionLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDatabaseHelper = new DatabaseHelper(VisualInventoryMaterialRegisterActivity.this.getBaseContext());
            try {
                mDatabaseHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                mDatabaseHelper.openDatabase();
                Cursor c = mDatabase.rawQuery("SELECT URL_INSTRUCTION FROM T_VISUAL_EXECUTION_INSTRUCTIONS", new String[0]);
                // Each row overwrites instructionUrl, so the last row returned wins, and an empty
                // table leaves the field unchanged. The query has no ORDER BY, so SQLite decides
                // which row comes last.
                while (c.moveToNext()) {
                    instructionUrl = c.getString(0);
                }
                c.close();
                mDatabaseHelper.close();
                mDatabase.close();
            } catch (Exception r) {
                System.out.println(r.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        private DatabaseHelper mDatabaseHelper;
        private SQLiteDatabase mDatabase;
    }
    /**
     * Fetches the material list from the web service and sorts it into the tier lists. connected
     * is taken once, on the UI thread, before the call runs.
     */
    private class MaterialLoadTask extends AsyncTask<Void, Void, Void>{
        boolean connected;
        SoapRequest webService;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(VisualInventoryMaterialRegisterActivity.this.getApplicationContext()).isOnline();

            // The request carries the language id from getLanguageId and IdCampaign 0.
            webService = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString(), SoapActionName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString());
            webService.addProperty("IdLenguaje", getLanguageId());
            webService.addProperty("IdCampaign", 0);

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A failed call is only printed, and onPostExecute then works with whatever
                // getResponse returns.
                webService.call();
            } catch (Exception r) {
                System.out.println(r.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapObject material=null;
            // getResponse runs on the UI thread after doInBackground has finished the call.
            SoapObject response = webService.getResponse();
            InventoryMaterial inventoryMaterial;
            // The progress dialog is dismissed before any result is handled, on every path.
            VisualInventoryMaterialRegisterActivity.this.progressDialog.dismiss();
            // Without a connection the lists are left as they are, and the retry button starts a
            // new load through loadMaterials. The dialog appears only when this screen is in
            // front.
            if (!connected) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VisualInventoryMaterialRegisterActivity.this);
                dialogBuilder.setMessage(R.string.msgVerifyConn);
                dialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VisualInventoryMaterialRegisterActivity.this.loadMaterials();
                    }
                });
                dialogBuilder.setCancelable(false);
                AlertDialog dialog = dialogBuilder.create();
                if(VisualInventoryMaterialRegisterActivity.this.isThisActivityOnTop())
                    dialog.show();
            }
            else if (response.getPropertyCount() > 0)//No connection problem
            {
                // All six lists are rebuilt, so a reload drops the earlier material objects and
                // the quantities held on them. Entries already in the static maps remain.
                highMaterials = new ArrayList<>();
                highCountedMaterials = new ArrayList<>();
                mediumMaterials = new ArrayList<>();
                mediumCountedMaterials = new ArrayList<>();
                lowMaterials = new ArrayList<>();
                lowCountedMaterials = new ArrayList<>();
                // Each item's tier depends on its position i in the response, not on its
                // ID_CATEGORY. When an item fails to parse, the catch below skips only that item
                // and the loop goes on.
                for (int i = 0; i < response.getPropertyCount(); i++) //Loop through the elements in the response
                {
                    try {
                        material = (SoapObject)response.getProperty(i);
                        inventoryMaterial = new InventoryMaterial();
                            // A non-numeric id makes parseInt throw, so that item lands in no
                            // list.
                            inventoryMaterial.setIdMaterialCampaign(Integer.parseInt(material.getPrimitivePropertyAsString("ID_MATERIAl_CAMPAIGN")));
                            inventoryMaterial.setNameMaterial(material.getPrimitivePropertyAsString("NAME_MATERIAL"));
                            inventoryMaterial.setIdCategory(Integer.parseInt(material.getPrimitivePropertyAsString("ID_CATEGORY")));
                        Log.i("MATERIAL", "MATERIAL"+highMaterials);
                        // For countryId 13 or 28 only listed positions are used. Position 44 goes
                        // to low. Positions 16, 18, 22, 23, 25, 27, 32, 33, 34, 36, 38, 41, 58 and
                        // 59 go to medium. Positions 1, 2, 3, 5, 6, 7, 8, 9, 10, 14, 20, 35, 40,
                        // 42, 43, 60, 61 and 62 go to high. Any other position, such as 0 or 4, is
                        // dropped.
                        if(countryId == 13 ||countryId == 28){
                            if(i == 44){
                                lowCountedMaterials.add(inventoryMaterial);
                                lowMaterials.add(inventoryMaterial);
                            }
                            else if(i == 22){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 23){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 27){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 32){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 33){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 34){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 36){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 38){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 41){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 25){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 16){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 18){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i == 58){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }else if(i == 59){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }else if(i == 1){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 2){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 3){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 5){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 6){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 7){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 8){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 9){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 10){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 14){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 20){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 35){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 40){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 42){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 43){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                            else if(i == 60){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }else if(i == 61){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }else if(i == 62){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                        }
                        else{
                            // Otherwise positions 0 to 20 go to low, 21 to 41 to medium and 43 to
                            // 57 to high. Position 42 and any position above 57 are dropped. A
                            // response of 50 items thus gives 21 low, 21 medium and 7 high
                            // materials.
                            if(i<=20){
                                lowCountedMaterials.add(inventoryMaterial);
                                lowMaterials.add(inventoryMaterial);
                            }
                            else if(i>20 && i<=41){
                                mediumCountedMaterials.add(inventoryMaterial);
                                mediumMaterials.add(inventoryMaterial);
                            }
                            else if(i>42 && i<= 57){
                                highCountedMaterials.add(inventoryMaterial);
                                highMaterials.add(inventoryMaterial);
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // selectedTab picks the adapter: 1 shows the high lists, 2 the medium lists, and
                // any other value returns before an adapter is set.
                if(selectedTab == 1)
                    materialAdapter = new InventoryMaterialAdapter(VisualInventoryMaterialRegisterActivity.this.getBaseContext(), highMaterials, highCountedMaterials);
                else if(selectedTab == 2)
                    materialAdapter = new InventoryMaterialAdapter(VisualInventoryMaterialRegisterActivity.this.getBaseContext(), mediumMaterials, mediumCountedMaterials);
                else
                    return;
                materialList.setAdapter(materialAdapter);
            }
        }

    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    Button highButton;
    TextView highHeader,mediumHeader,lowHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.visual_inventory_material_register);
        readIntentExtras();
        // Static fields outlive an instance within the process, so without this reset
        // collectSelections would build on quantities left by an earlier visit to this screen.
        highQuantities = null;
        mediumQuantities = null;
        lowQuantities = null;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(R.string.materialLabel);
        ImageView notificationButton = findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisualInventoryMaterialRegisterActivity.this, NotificationActivity.class);
                VisualInventoryMaterialRegisterActivity.this.startActivity(intent);
            }
        });
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences",Context.MODE_PRIVATE);
        // A count of 0 hides the badge below, and any other count is shown as its number.
        int notificationCount = sharedPreferences.getInt("notificationCounter", 0);

        notificationBadge = findViewById(R.id.generic_notification_counter_badge);
        manualExecutionButton = findViewById(R.id.manualExecution);

        manualExecutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisualInventoryMaterialRegisterActivity.this.openManualInstructions();
            }
        });
        saveButton = findViewById(R.id.saveVisualInventory);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisualInventoryMaterialRegisterActivity.this.onSaveRequested();
            }
        });
        if (notificationCount == 0)
            notificationBadge.setVisibility(View.GONE);
        else {
            notificationBadge.setText(Integer.toString(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        bodImage1 = findViewById(R.id.quantity_bod_inventory);
        bodImage2 = findViewById(R.id.quantity_bod2);
        bodImage3 = findViewById(R.id.quantity_bod3);
        notebookQuantityInput = findViewById(R.id.visual_trade_material_quantity_notebook);
        exhibitionImage1 = findViewById(R.id.quantity_exhibition_inventory);
        exhibitionImage2 = findViewById(R.id.quantity_exhibition2);
        exhibitionImage3 = findViewById(R.id.quantity_exhibition3);

        doaImage1 = findViewById(R.id.quantity_doa_inventory);
        doaImage2 = findViewById(R.id.quantity_doa2);
        doaImage3 = findViewById(R.id.quantity_doa3);

        // brandId comes from the intent extras read above. These two brand checks only switch the
        // three groups of quantity images between hidden and visible.
        if(brandId == 19 || brandId ==22 ||brandId == 21){
            bodImage1.setVisibility(View.GONE);
            bodImage2.setVisibility(View.GONE);
            bodImage3.setVisibility(View.GONE);
        }else{
            bodImage1.setVisibility(View.VISIBLE);
            bodImage2.setVisibility(View.VISIBLE);
            bodImage3.setVisibility(View.VISIBLE);
        }

        if(brandId == 2 || brandId ==3 ||brandId == 4 || brandId == 5 || brandId == 6 || brandId == 39){
            exhibitionImage1.setVisibility(View.GONE);
            exhibitionImage2.setVisibility(View.GONE);
            exhibitionImage3.setVisibility(View.GONE);
            doaImage1.setVisibility(View.GONE);
            doaImage2.setVisibility(View.GONE);
            doaImage3.setVisibility(View.GONE);
        }else{
            exhibitionImage1.setVisibility(View.VISIBLE);
            exhibitionImage2.setVisibility(View.VISIBLE);
            exhibitionImage3.setVisibility(View.VISIBLE);
            doaImage1.setVisibility(View.VISIBLE);
            doaImage2.setVisibility(View.VISIBLE);
            doaImage3.setVisibility(View.VISIBLE);
        }
        SharedPreferences sharedPreferencess = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
            // countryId is also the value MaterialLoadTask tests, and it is set here before
            // loadMaterials starts that task.
            countryId = sharedPreferencess.getInt("userCountryId", 0);

            // The manual choice uses the same country test as the tier split in MaterialLoadTask.
            // A missing preference reads as 0 and takes the second branch. The host can be set with
            // the system property hpposmanager.manuals.url.
            if(countryId == 13 || countryId == 28){
                manualUrl = System.getProperty("hpposmanager.manuals.url", "https://manuals.example") + "/visual-trade/Glosario-Brazil.pdf";
            }else{
                manualUrl = System.getProperty("hpposmanager.manuals.url", "https://manuals.example") + "/visual-trade/ManualDeEjecucionVisual.pdf";
            }

        //Sets up the progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogLoading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // mutate gives this progress drawable its own state, so the color filter does not tint
        // other drawables loaded from the same resource.
        Drawable progressDrawable = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
        highButton = findViewById(R.id.btnHigh);
        Button mediumButton = findViewById(R.id.btnMedium);
        Button lowButton = findViewById(R.id.btnLow);

        highHeader = findViewById(R.id.highHeaderFirst);
        mediumHeader = findViewById(R.id.mediumHeaderSecond);
        lowHeader = findViewById(R.id.lowHeaderThree);
        materialList =  findViewById(R.id.listVisualInventoryMaterials);
        expandableList = findViewById(R.id.expLV);
        categories = new ArrayList<>();
        groupCollection = new HashMap<>();


        // Each tab button toggles the list between hidden and shown
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is replaced on every tap, even when the tap hides the list. Because
                // tabToggled is shared, a tap on any button after a hiding tap shows the list.
                // Starting from false, tapping medium hides the list; tapping low then shows the
                // low tier, with only the low button tinted blue.
                VisualInventoryMaterialRegisterActivity.this.materialAdapter = new InventoryMaterialAdapter(VisualInventoryMaterialRegisterActivity.this.getBaseContext(), highMaterials, highCountedMaterials);
                VisualInventoryMaterialRegisterActivity.this.materialList.setAdapter(materialAdapter);

                if(!tabToggled){

                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    materialList.setVisibility(View.GONE);
                    tabToggled=true;
                }
                else if(tabToggled){

                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    materialList.setVisibility(View.VISIBLE);
                    tabToggled=false;
                }else{
                    return;
                }
            }
       });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the high button, but with the medium lists, and the medium button
                // is the one tinted blue when the list is shown.
                VisualInventoryMaterialRegisterActivity.this.materialAdapter = new InventoryMaterialAdapter(VisualInventoryMaterialRegisterActivity.this.getBaseContext(), mediumMaterials, mediumCountedMaterials);
                VisualInventoryMaterialRegisterActivity.this.materialList.setAdapter(materialAdapter);

                if(!tabToggled){

                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    materialList.setVisibility(View.GONE);
                    tabToggled=true;
                }
                else if(tabToggled){
                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    materialList.setVisibility(View.VISIBLE);
                    tabToggled=false;
                }else{
                    return;
                }
            }
        });
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle, but with the low lists, and the low button is the one tinted blue
                // when the list is shown.
                VisualInventoryMaterialRegisterActivity.this.materialAdapter = new InventoryMaterialAdapter(VisualInventoryMaterialRegisterActivity.this.getBaseContext(), lowMaterials, lowCountedMaterials);
                VisualInventoryMaterialRegisterActivity.this.materialList.setAdapter(materialAdapter);
                if(!tabToggled){

                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    materialList.setVisibility(View.GONE);
                    tabToggled=true;
                }
                else if(tabToggled){
                    highButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    mediumButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.gray));
                    lowButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                    materialList.setVisibility(View.VISIBLE);
                    tabToggled=false;
                }else{
                    return;
                }
            }
        });

        // AsyncTask.execute runs tasks one after another on one background thread by default, so
        // the instruction query starts after the material web call has finished.
        loadMaterials();
        loadInstructions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow, which onCreate enables, closes the screen without saving.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
