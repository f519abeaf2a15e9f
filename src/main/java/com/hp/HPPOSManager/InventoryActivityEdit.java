/*
 * Edits three stock quantities for one product at a point of sale and sends them to a SOAP
 * service. On creation the screen empties a staging table and inserts one row per quantity type
 * (1, 2, 3) from the intent extras. Each text field's watcher then rewrites its row on every edit.
 * Saving reads the staged rows back and starts one RegisterInventoryTask per row; it then records
 * the activity as completed in T_ACTIVITIES_COMPLETED, empties the staging table and finishes, and
 * each task that gets a non-empty reply starts an UpdateActivityStatusTask. The fields posCode,
 * sku, appointmentId, quantityText and inventoryType are shared between the activity and its
 * tasks, so a task must read them in onPreExecute before the loop moves on.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class InventoryActivityEdit extends AppCompatActivity {

    /**
     * Static and public, so it can be reached without a reference to this activity; onDestroy
     * releases it only while it still belongs to this instance.
     */
    public static TextView notificationBadge;

    Button saveButton;

    /**
     * Read from intent extras in onCreate. sku, posCode and appointmentId key the staging rows and
     * the completed-activity record, and they go into every web request, whichever row is being
     * sent.
     */
    String posCode, quantityBod, quantityExhibition, quantityDoa, sku, marketingName, appointmentId;


    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    ProgressDialog progressDialog;

    List<InventoryEntry> inventoryItems;

    /**
     * Scratch values written by submitInventory's loop just before each task starts;
     * RegisterInventoryTask.onPreExecute copies them into its request, so each task carries the
     * values of its own iteration.
     */
    String quantityText, inventoryType;

    Boolean connected;

    /**
     * Set at the start of each RegisterInventoryTask and sent as the request's date, so tasks
     * started in one save carry nearly the same time.
     */
    Date lastSubmitDate;

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the staging table is then emptied so no rows for this
        // product remain for the next edit.
        super.onBackPressed();
        clearInventoryRows();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static badge, so only a badge whose
        // context is this activity is cleared; dropping it also stops the static field from
        // keeping this destroyed activity reachable.
        if (notificationBadge != null && notificationBadge.getContext() == this) {
            notificationBadge = null;
        }
        super.onDestroy();
    }

    @Override
    public void  onCreate(Bundle savedInstanceState){

        //PROGRESS DIALOG
        progressDialog = new ProgressDialog(this);
        // Configured as a non-cancellable spinner; submitInventory dismisses it on both the online
        // and the offline path.
        progressDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageSchedule));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        //END PROGRESS DIALOG

        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.inventory_activity_edit);

        // The action bar shows the generic_bar layout in place of the standard title, together
        // with the up arrow that onOptionsItemSelected handles.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.generic_bar);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //-> Custom Generic Bar
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setText(getResources().getString(R.string.inventory_title));
        ImageView imageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(InventoryActivityEdit.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // The badge count comes from the shared user preferences, defaulting to 0; zero hides the
        // badge, and any other value is shown as its text, so 3 shows "3".
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationCount = preferences.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCount == 0){
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(notificationCount));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //<- Custom Generic Bar

        NetworkChecker connectionChecker = new NetworkChecker(getBaseContext());
        // Initial state; submitInventory reads it again before deciding between sending and the
        // retry alert.
        connected = connectionChecker.isOnline();

        // Every extra is read as a string: q1, q2 and q3 become the quantities for types 1, 2 and
        // 3. sku must be present, because RegisterInventoryTask calls sku.trim() when it builds
        // its request.
        marketingName = getIntent().getStringExtra("name");
        posCode = getIntent().getStringExtra("posCode");
        sku = getIntent().getStringExtra("sku");
        appointmentId = getIntent().getStringExtra("appointmentID");
        quantityBod = getIntent().getStringExtra("q1");
        quantityExhibition = getIntent().getStringExtra("q2");
        quantityDoa = getIntent().getStringExtra("q3");

        final EditText bodQuantityInput = (EditText) findViewById(R.id.quantity_Bod_edit);
        final EditText exhibitionQuantityInput = (EditText) findViewById(R.id.quantity_exhibition_edit);
        final EditText doaQuantityInput = (EditText) findViewById(R.id.quantity_doa_edit);

        // The fields are filled before the watchers are attached below, so setting these starting
        // values writes nothing to the database.
        bodQuantityInput.setText(quantityBod);
        exhibitionQuantityInput.setText(quantityExhibition);
        doaQuantityInput.setText(quantityDoa);

        TextView marketingNameView = (TextView) findViewById(R.id.inventory_marketing_name_product_edit);
        TextView skuView = (TextView) findViewById(R.id.inventory_sku_product_edit);

        // Emptying first means the table holds only the rows inserted next, whatever an earlier
        // screen left behind.
        clearInventoryRows();
        insertInventoryRows();

        marketingNameView.setText(marketingName);
        skuView.setText(sku);

        saveButton = (Button) findViewById(R.id.btnSaveInventory);
        saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // submitInventory reads the staged rows and, once they are sent, marks the activity
                // completed, clears the rows and finishes. The queued tasks already hold their
                // values, so the delete does not change what they send.
                submitInventory();

            }
        });

        // Each change rewrites the type 1 row of this SKU with the field's whole current text, so
        // the staging table follows the field. Typing "12" runs two updates, storing "1" and then
        // "12".
        bodQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same open sequence as the other database methods: a new helper, refreshDatabase
                // and getWritableDatabase each done twice, then openDatabase. Failures in these
                // steps are only printed, so the update runs on whatever database the field last
                // held, and an exception in the update skips both close calls.
                dbHelper = new DatabaseHelper(getBaseContext());

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.openDatabase();

                    // Clearing the field stores empty text, which submitInventory's cursor.getInt
                    // reads back as 0.
                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=1 and SKU=?", new Object[]{s, sku});

                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });
        // Same as the first watcher, but it rewrites the type 2 row with the exhibition field's
        // text.
        exhibitionQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dbHelper = new DatabaseHelper(getBaseContext());

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.openDatabase();

                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=2 and SKU=?", new Object[]{s, sku});

                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });
        // Same as the first watcher, but it rewrites the type 3 row with the doa field's text.
        doaQuantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dbHelper = new DatabaseHelper(getBaseContext());

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch (IOException ioe) {
                    System.out.println(ioe.toString());
                }

                try {
                    database = dbHelper.getWritableDatabase();
                } catch (Exception sqlException) {
                    System.out.println(sqlException.toString());
                }

                try {
                    dbHelper.openDatabase();

                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=3 and SKU=?", new Object[]{s, sku});

                    dbHelper.close();
                    database.close();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });


    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The up arrow empties the staging table and finishes, like back; super still runs for
            // every item, including this one.
            if (item.getItemId() == android.R.id.home) {
                clearInventoryRows();
                finish();
            }

            return super.onOptionsItemSelected(item);
        }

        /**
         * Stages one row per quantity type for this product, with types bound as the text "1", "2"
         * and "3" and each paired with its intent quantity. If one insert throws, the later
         * inserts are skipped and the error is printed.
         */
        private void insertInventoryRows(){
            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception sqlException) {
                System.out.println(sqlException.toString());
            }

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception sqlException) {
                System.out.println(sqlException.toString());
            }

            try {
                dbHelper.openDatabase();

                database.execSQL("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)", new Object[]{appointmentId, posCode, quantityBod,sku,"1",marketingName});
                database.execSQL("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)", new Object[]{appointmentId, posCode, quantityExhibition,sku,"2",marketingName});
                database.execSQL("INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)", new Object[]{appointmentId, posCode, quantityDoa,sku,"3",marketingName});



                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }

        }

        /**
         * Deletes every row of the staging table, not only this SKU's; it runs on entry, after a
         * save and on both exits.
         */
        private void clearInventoryRows(){

            dbHelper = new DatabaseHelper(getBaseContext());

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception sqlException) {
                System.out.println(sqlException.toString());
            }

            try {
                dbHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }

            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception sqlException) {
                System.out.println(sqlException.toString());
            }

            try {
                dbHelper.openDatabase();

                database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity ");

                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

       private void submitInventory(){
           // connected is read again here. When offline, a non-cancellable alert is
           // shown whose retry button calls this method again.
           connected = new NetworkChecker(getBaseContext()).isOnline();
           if(connected) {

        // Rebuilt on each call from the staging table, which the watchers keep in step with the
        // three fields.
        inventoryItems = new ArrayList<InventoryEntry>();


        dbHelper = new DatabaseHelper(getBaseContext());

        try {
            dbHelper.refreshDatabase();
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        }

        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception sqlException) {
            System.out.println(sqlException.toString());
        }

        try {
            dbHelper.refreshDatabase();
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        }

        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception sqlException) {
            System.out.println(sqlException.toString());
        }


        try {
            dbHelper.openDatabase();

            // Rows whose QUANTITY equals 9999 are skipped; every other staged row becomes one
            // entry and one request.
            Cursor cursor = database.rawQuery("SELECT ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME FROM T_INVENTORY_listInventoryActivity WHERE QUANTITY <>9999", null);

            while (cursor.moveToNext()) {
                InventoryEntry inventoryItem = new InventoryEntry();
                // Only each entry's quantity and inventory type reach the request; the
                // appointment, POS code and SKU sent come from the activity's own fields.
                inventoryItem.setAppointmentId(cursor.getInt(0));
                inventoryItem.setPosCode(cursor.getString(1));
                inventoryItem.setQuantity(cursor.getInt(2));
                inventoryItem.setSku(cursor.getString(3));
                inventoryItem.setInventoryType(cursor.getInt(4));
                inventoryItem.setMarketingName(cursor.getString(5));

                inventoryItems.add(inventoryItem);
            }
            cursor.close();

            dbHelper.close();
            database.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

               // one web service call per stored inventory row
               for (int i = 0; i < inventoryItems.size(); i++) {

                       // Each iteration overwrites the shared fields and starts a task. execute
                       // runs the task's onPreExecute at once on this thread, so the request is
                       // built with this row's values before the next iteration changes them. With
                       // three rows, three register requests go out, one after another on
                       // AsyncTask's default serial executor.
                       quantityText = String.valueOf(inventoryItems.get(i).quantity);


                       inventoryType = String.valueOf(inventoryItems.get(i).inventoryType);
                       RegisterInventoryTask task = new RegisterInventoryTask();
                       task.execute();

               }
               // These steps run right after the tasks are started, without waiting for any reply,
               // so the activity is recorded as completed and the staging rows are deleted while
               // the requests are still pending.
               progressDialog.dismiss();
               saveCompletedActivity();
               clearInventoryRows();
               finish();
           }
           else {
               // Nothing is read or sent on this path, and the staged rows stay in place for the
               // retry.
               progressDialog.dismiss();
               AlertDialog.Builder builder = new AlertDialog.Builder(this);

               builder.setMessage(R.string.msgVerifyConn).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       submitInventory();
                   }
               });

               builder.setCancelable(false);

               AlertDialog dialog = builder.create();
               dialog.show();
           }

       }


    /**
     * Records activity 3 as completed for this POS code with the current date (dd-MM-yyyy) and
     * time (HH:mm:ss). It updates the existing record when isActivityCompleted finds one and
     * otherwise inserts one. The INSERT names no columns, so its values follow the table's column
     * order: activity, appointment, date, hour, POS code.
     */
    private void saveCompletedActivity() {
        // Any failure along the way is printed, and the record is then left unwritten.
        try {
            final String activity_id = "3";

            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

            dbHelper.refreshDatabase();

            // isActivityCompleted queries through this field, so it must be assigned before that
            // check.
            database = dbHelper.getWritableDatabase();

            dbHelper.openDatabase();

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = sdf.format(Calendar.getInstance().getTime());

            SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
            String currentHour = stf.format(Calendar.getInstance().getTime());


            String query;
            String[] parametersReplace;

            // An update also moves the record to the current appointment, because ID_APPOINTMENT
            // is set while matching only on activity and POS code.
            if (this.isActivityCompleted()) {
                query = "UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?";
                parametersReplace = new String[]{currentDate, currentHour, this.appointmentId, activity_id, this.posCode};
            } else {
                query = "INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)";
                parametersReplace = new String[]{activity_id, this.appointmentId, currentDate, currentHour, this.posCode};
            }

            database.execSQL(query, parametersReplace);

            dbHelper.close();
            database.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Counts records for this POS code and activity 3 whose COMPLETED_HOUR is not null. COUNT
     * yields a single row, so the loop reads it once. Any error returns false, which sends
     * saveCompletedActivity down the INSERT path.
     */
    private boolean isActivityCompleted() {
        try {
            final String activity_id = "3";

            Cursor cursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?",
                    new String[]{this.posCode, activity_id});

            int count = 0;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            return (count > 0);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends one inventory row to the register-inventory service. onPreExecute builds the request
     * on the UI thread from the shared fields, doInBackground makes the SOAP call, and
     * onPostExecute chains the status update when the reply is not empty.
     */
    private class RegisterInventoryTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;

        boolean connected;

        protected Void callService(Void... params) {
            try {
                // Errors are only printed, and handleResult then decides from getPrimitiveResponse
                // whether anything came back.
                this.request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        protected void handleResult(Void result) {
            super.onPostExecute(result);
            // A null or empty reply ends the chain here, and no status update is sent for this
            // row.
            SoapPrimitive chainResult = this.request.getPrimitiveResponse();
            if (chainResult != null && !chainResult.toString().isEmpty()) {
                System.out.println("Next");
                // Runs only after an inventory request that got a response, so each registered
                // row is followed by one status update.
                new UpdateActivityStatusTask().execute();
            }


        }

        protected void onPreExecute() {
            // The save button is greyed and disabled here, and nothing in this activity enables it
            // again.
            lastSubmitDate = new Date();
            saveButton.getBackground().setTint(Color.GRAY);
            saveButton.setEnabled(false);
            super.onPreExecute();

            LocaleUtil.applySavedLanguage(InventoryActivityEdit.this);

            NetworkChecker connectionChecker = new NetworkChecker(getBaseContext());
            connected = connectionChecker.isOnline();

            // quantity and inventory_type come from the fields that submitInventory's loop set for
            // this row just before execute.
            this.request = new SoapRequest(WebServiceName.WEB_SERVICES_REGISTER_INVENTORY.toString(), SoapActionName.WEB_SERVICES_REGISTER_INVENTORY.toString());
            request.addProperty("id_appointment", appointmentId);
            request.addProperty("quantity", quantityText);
            request.addProperty("pos_code", posCode);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Sent as local time in the form yyyy-MM-dd'T'HH:mm:ss, made by replacing the space in
            // the formatted text.
            request.addProperty("date", df.format(lastSubmitDate).replace(" ", "T"));
            // Only the request gets the trimmed SKU; the staging rows keep it as it was received.
            request.addProperty("sku", sku.trim());
            request.addProperty("inventory_type", inventoryType);

        }

        protected Void doInBackground(Void... params) {
            return callService(params);
        }

        protected void onPostExecute(Void result) {
            handleResult(result);

        }

    }

    /**
     * Sends a status update once per registered inventory row and parses the reply as an
     * integer, discarding the result.
     */
    private class UpdateActivityStatusTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;

        protected Void callService(Void... params) {
            try {
                this.request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        protected void handleResult(Void result) {
            super.onPostExecute(result);
            // the response is expected to be numeric
            if (request.getPrimitiveResponse() != null) {
                // The parsed number is discarded; a non-numeric reply throws NumberFormatException
                // on the UI thread, since this runs from onPostExecute.
                Integer.parseInt(request.getPrimitiveResponse().toString());
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();

            // The values are fixed: the constant "2" is sent as id_appointment, appointmentId as
            // id_activity, and "Completed" as status.
            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            this.request.addProperty("id_appointment", "2");
            this.request.addProperty("id_activity", appointmentId);
            this.request.addProperty("status", "Completed");

        }

        protected Void doInBackground(Void... params) {
            return callService(params);
        }

        protected void onPostExecute(Void result) {
            handleResult(result);

        }

    }

    }
