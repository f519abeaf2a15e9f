/*
 * Deletes one inventory product row, matched by the SKU passed in the launching intent, and then
 * returns to InventoryProductsRegister. onCreate stores the SKU, pos code, appointment id and
 * subretail id from the intent and starts DeleteProductTask at once. The task prepares the
 * database on the UI thread and runs the DELETE in the background. When it completes, it
 * relaunches the register screen with the same three context extras and finishes, so this activity
 * stays on screen only while the delete runs.
 */
package com.hp.HPPOSManager;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;

public class InventoryProductsRegisterDelete extends AppCompatActivity {

    /**
     * Called only at the end of onCreate, after every intent extra the task reads has been stored
     * in a field.
     */
    private void deleteInventoryProduct() {
        new DeleteProductTask().execute();
    }

    private class DeleteProductTask extends AsyncTask<Void, Void, Void> {

        /**
         * Both are set in onPreExecute and used in doInBackground; if getWritableDatabase throws,
         * the exception is only printed and db stays null, and the later failure in execSQL is
         * caught and printed too.
         */
        DatabaseHelper dbHelper;
        SQLiteDatabase db;

        @Override
        protected void onPreExecute() {
            dbHelper = new DatabaseHelper(InventoryProductsRegisterDelete.this.getBaseContext());
            try {
                // refreshDatabase runs before the writable handle is opened; an IOException is
                // printed and setup continues.
                dbHelper.refreshDatabase();
            } catch (IOException exception) {
                System.out.println(exception.toString());
            }
            try {
                db = dbHelper.getWritableDatabase();
            }
            catch (Exception exception){
                System.out.println(exception.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dbHelper.openDatabase();
                // The SKU is bound as a parameter instead of being spliced into the SQL text, so
                // quotes inside a SKU cannot change the statement.
                db.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE SKU = ?", new String[]{sku});
                dbHelper.close();
            } catch (Exception e){
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // The same posCode, AppointmentID and idSubretail extras are passed back so the
            // register screen reopens for the same context; the flag suppresses the transition
            // animation.
            Intent i = new Intent(getApplicationContext(), InventoryProductsRegister.class);
            i.putExtra("posCode", posCode);
            i.putExtra("AppointmentID", appointmentId);
            i.putExtra("idSubretail", idSubretail);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i, 0);
            // Finishing removes this pass-through screen, so Back from the register does not land
            // here again.
            finish();
        }

    }

    public static TextView titleView;
    String sku;
    String posCode, appointmentId;
    /**
     * Holds 0 when the launching intent has no idSubretail extra.
     */
    int idSubretail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.inventory_product_register);
        /* Setting custom title*/
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.generic_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.generic_bar_title)).setText(getResources().getString(R.string.inventory_title));

        sku = getIntent().getStringExtra("sku");
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        idSubretail = getIntent().getIntExtra("idSubretail", 0);

        deleteInventoryProduct();
    }
}
