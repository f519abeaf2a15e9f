/*
 * Keeps the local T_PRODUCTS table in step with a SOAP product service. fetchDiffProducts runs
 * DiffFetchTask, waits for it, and returns the products field, which the task replaces and fills.
 * saveProducts upserts the ProductCatalog.records entries by SKU. importProductsFromProductsDb
 * seeds an empty table from a sibling database file. getLastModifiedDates reads the newest stored
 * modification time. All of these share the helper and db handles given to the constructor.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ProductSyncManager {
    DatabaseHelper helper;
    SQLiteDatabase db;

    List<ProductRecord> localProducts;
    List<ProductRecord> products;
    /**
     * Copied from the task's success flag whenever the response is read. A failure while reading
     * the response leaves the previous value in place.
     */
    boolean synced;

    public ProductSyncManager(DatabaseHelper helper, SQLiteDatabase db, List<ProductRecord> localProducts) {
        this.helper = helper;
        this.db = db;
        this.localProducts = localProducts;
    }


    /**
     * Blocks the calling thread until the task has run and filled the list. Skipped items can leave
     * the list empty.
     */
    public List<ProductRecord> fetchDiffProducts(String sinceDate){
        DiffFetchTask task = new DiffFetchTask();
        // This must be set before executeOnExecutor, because onPreExecute runs inside that call on
        // this thread and reads sinceDate there.
        task.sinceDate=sinceDate;
        // The thread pool executor lets this task run alongside other tasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // get returns once doInBackground has filled the product list
        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return products;
    }

    private class DiffFetchTask extends AsyncTask<Void, Void, Void> {
        boolean success;
        SoapRequest request;
        String sinceDate;

        @Override
        protected void onPreExecute() {
            // The date starts as the current time and keeps that value only if sinceDate fails to
            // parse. A missing or empty sinceDate is first replaced by a fixed default.
            Date date = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(sinceDate==null||sinceDate.isEmpty()){
                sinceDate="2020-04-01 00:00:00";
            }
            if(!sinceDate.isEmpty()){
                try {
                    date=dateFormat.parse(sinceDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // A new list is made on every fetch so earlier results never mix in. It is created
            // here, before the background work starts, so the caller never reads a list from a
            // previous run.
            products = new ArrayList<>();
            super.onPreExecute();
            success = true;

            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_DIFF_PRODUCTS.toString(), SoapActionName.WEB_SERVICES_GET_DIFF_PRODUCTS.toString());
            // The space is replaced by a T, so a value in the yyyy-MM-dd HH:mm:ss pattern is sent
            // as yyyy-MM-ddTHH:mm:ss.
            request.addProperty("date", dateFormat.format(date).replace(" ","T"));
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A failure only sets success to false; parseResults still runs and reads the
                // response.
                request.callWithTimeout();
            } catch (Exception e) {
                System.out.print(e.toString());
                success = false;
            }
            parseResults();

            return null;
        }

        protected void parseResults() {
            try {
                SoapObject response = request.getResponse();

                Log.d("myTag", String.valueOf(response.getPropertyCount()));

                // Both branches copy success into synced, so an empty response still counts as
                // synced when the call itself did not throw.
                if(response.getPropertyCount()>0){
                    //Loop and populate
                    synced=success;
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // Per-item catch: an item that is not a SoapObject, or whose ID_BRAND is
                        // not an integer, is skipped and the loop goes on.
                        try {
                            SoapObject resultItem = (SoapObject) response.getProperty(i);

                            ProductRecord record = new ProductRecord();

                            record.setSku(resultItem.getPrimitivePropertyAsString("SKU"));
                            record.setMarketingName(resultItem.getPrimitivePropertyAsString("MARKETING_NAME"));
                            record.setBrandId(Integer.parseInt(resultItem.getPrimitivePropertyAsString("ID_BRAND")));
                            record.setModel(resultItem.getPrimitivePropertyAsString("MODEL"));
                            record.setModifiedDate(resultItem.getPrimitivePropertyAsString("MODIFIED_DATE"));

                            products.add(record);
                        } catch (Exception err) {
                            System.out.println(err.toString());
                            err.printStackTrace();
                        }
                    }
                }
                else {
                    synced=success;
                }
            } catch (Exception e) {
                System.out.print(e.toString());
                success = false;
            }

        }

    }

    /**
     * Writes every ProductCatalog.records entry into T_PRODUCTS inside one transaction and always
     * closes the helper afterwards. Any exception, such as one from a null modified date, stops
     * the loop before setTransactionSuccessful, so endTransaction rolls back every row written in
     * this call.
     */
    public void saveProducts(){
        localProducts=new ArrayList<>();
        // Ensures endTransaction runs only if beginTransaction was actually reached.
        boolean began = false;

        try {

            helper.openDatabase();

            db.beginTransaction();
            began = true;
            int cont = 0;
            Cursor cursor;
            for(int i=0;i<ProductCatalog.records.size();i++){
                cont = 0;
                // The count of rows with this SKU picks the branch: above zero updates the
                // existing row, and zero inserts a new one.
                cursor = db.rawQuery("SELECT COUNT(SKU) FROM T_PRODUCTS WHERE SKU = ?",
                        new String[]{ProductCatalog.records.get(i).getSku()});

                while (cursor.moveToNext()) {
                    cont = cursor.getInt(0);
                }
                cursor.close();

                if(cont > 0) {
                    // The T in the modified date is turned back into a space, so
                    // yyyy-MM-ddTHH:mm:ss is stored as yyyy-MM-dd HH:mm:ss.
                    db.execSQL("UPDATE T_PRODUCTS SET MARKETING_NAME = ?, ID_BRAND = ?, MODEL = ?, " +
                                    "MODIFIED_DATE = ? WHERE SKU = ? ",
                            new Object[]{String.valueOf(ProductCatalog.records.get(i).getMarketingName()),
                                    String.valueOf(ProductCatalog.records.get(i).getBrandId()),
                                    String.valueOf(ProductCatalog.records.get(i).getModel()),
                                    ProductCatalog.records.get(i).getModifiedDate().replace("T"," "),
                                    ProductCatalog.records.get(i).getSku()});
                }else{
                    db.execSQL("INSERT INTO T_PRODUCTS (SKU, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)" + "VALUES (?,?,?,?,?)",
                            new Object[]{ProductCatalog.records.get(i).getSku(),
                                    String.valueOf(ProductCatalog.records.get(i).getMarketingName()),
                                    String.valueOf(ProductCatalog.records.get(i).getBrandId()),
                                    String.valueOf(ProductCatalog.records.get(i).getModel()),
                                    ProductCatalog.records.get(i).getModifiedDate().replace("T"," ")});
                }
            }

            db.setTransactionSuccessful();
        }
        catch (Exception err){
            System.out.println(err.toString());
        }
        finally {
            if (began) {
                db.endTransaction();
            }
            helper.close();
        }
    }

    /**
     * Copies every row from HPPOSManagerMobile_Products.db, found in the same folder as the open
     * database, but only when T_PRODUCTS is empty, so existing rows are never duplicated. Errors
     * are printed and otherwise ignored.
     */
    public void importProductsFromProductsDb(){
        try {
            int cont = 0;
            Cursor cursor = db.rawQuery("SELECT COUNT(SKU) FROM T_PRODUCTS ", null);

            while (cursor.moveToNext()) {
                cont = cursor.getInt(0);
            }
            cursor.close();

            if(cont == 0) {

                String localPath = db.getPath();
                // Keeps the path up to and including the last slash, so a path ending in
                // /databases/main.db yields the folder ending in /databases/.
                String rootPath = localPath.substring(0, localPath.lastIndexOf("/") + 1);

                db.execSQL("ATTACH DATABASE '" + rootPath + "HPPOSManagerMobile_Products.db' AS DBProd;");

                try {
                    // There is no column list, so the selected columns match by position, and this
                    // order must equal the column order of main.T_PRODUCTS.
                    db.execSQL("INSERT INTO main.T_PRODUCTS " +
                            "SELECT SKU, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE " +
                            "FROM DBProd.T_PRODUCTS");
                } finally {
                    // Runs in finally so that a failed insert does not leave DBProd attached.
                    db.execSQL("DETACH DATABASE DBProd");
                }
            }
        }catch (Exception err){
            System.out.println(err.toString());
        }
    }

    /**
     * MAX yields exactly one row, so on success the list holds one record, whose value is null
     * when the table is empty. The dates are compared as text, which orders values correctly in
     * the yyyy-MM-dd HH:mm:ss layout that saveProducts writes.
     */
    public List<ModifiedDateRecord> getLastModifiedDates() {
        List<ModifiedDateRecord> result = new ArrayList<>();

        try {

            Cursor cursor = db.rawQuery("SELECT MAX(MODIFIED_DATE) FROM T_PRODUCTS ", null);

            while (cursor.moveToNext()) {
                ModifiedDateRecord record = new ModifiedDateRecord();
                record.setValue(cursor.getString(0));

                result.add(record);
            }

            cursor.close();

        } catch (Exception err) {
            err.printStackTrace();

        }
        return result;
    }

}
