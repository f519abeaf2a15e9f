/*
 * Downloads a user's sub-retails and their product differences from SOAP services, and keeps the
 * local T_PRODUCT_BY_SUBRETAIL table in step with them. fetchUserSubRetails and fetchDiffProducts
 * each start an AsyncTask, block on get(), and return a list field (subRetails or products) that
 * the task reset in onPreExecute and filled in doInBackground. saveProducts applies the records
 * held in DataSyncManager.subretailRecords to the table inside one transaction.
 * refreshProductsBySubRetail rebuilds the table from a per-country source table for the ids in
 * DataSyncManager.subretailLastDates. checkSubRetailsExist and getSubRetailsFromDb only read the
 * table.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SubRetailSync {

    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * Set by the constructor and replaced with an empty list by saveProducts; nothing else in this
     * class reads or adds to it.
     */
    List<ListEntry> pendingProducts;
    /**
     * Result list of fetchDiffProducts: replaced by DiffProductsFetchTask.onPreExecute on each
     * call, then filled by that task's worker thread.
     */
    List<ListEntry> products;
    /**
     * Result list of fetchUserSubRetails, replaced and filled by SubRetailFetchTask the same way
     * products is.
     */
    List<CategoryItem> subRetails;
    /**
     * Written only by DiffProductsFetchTask. It takes that task's success flag once a response is
     * read, so it is false when the SOAP call threw.
     */
    boolean hasProducts;

    public SubRetailSync(DatabaseHelper databaseHelper, SQLiteDatabase database, List<ListEntry> pendingProducts) {
        this.databaseHelper = databaseHelper;
        this.database = database;
        this.pendingProducts = pendingProducts;
    }

    /**
     * Synchronous wrapper. The caller's thread waits until the download and parsing finish, and
     * the method returns the shared products list.
     */
    public List<ListEntry> fetchDiffProducts(int userId, String xml) {
        DiffProductsFetchTask task = new DiffProductsFetchTask();
        task.userId = userId;
        task.xml = xml;
        // onPreExecute runs inside this call on the current thread, so products is already a fresh
        // empty list before the worker starts.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // get returns once doInBackground has parsed every entry of the response into products.
        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If get() throws, the error is only printed and the list is returned with whatever
        // entries were added before the failure.
        return products;
    }

    /**
     * True only when every given sub-retail has at least one row in T_PRODUCT_BY_SUBRETAIL. An
     * empty list gives 0 == 0 and so returns true.
     */
    public boolean checkSubRetailsExist(List<CategoryItem> recordsListResult) {
        boolean result;
        try {
            int withProductsCount = 0;
            for (CategoryItem subRetail : recordsListResult) {
                Cursor cursor = database.rawQuery("SELECT COUNT(SKU) FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_SUBRETAIL = ?", new String[]{String.valueOf(subRetail.getId())});
                int productCount = 0;
                // COUNT always yields exactly one row, so productCount ends as that count.
                while (cursor.moveToNext()) {
                    productCount = cursor.getInt(0);
                }
                if (productCount > 0) {
                    withProductsCount += 1;
                }
                cursor.close();
            }
            // Example: three sub-retails with counts 4, 0 and 2 give withProductsCount 2, and 2 !=
            // 3 returns false.
            result = withProductsCount == recordsListResult.size();
        } catch (Exception e) {
            // Any database error, including one from a cursor query, makes the whole check false.
            result = false;
        }
        return result;
    }

    /**
     * Same blocking pattern as fetchDiffProducts. On failure it returns the subRetails list with
     * any items parsed before the error.
     */
    public List<CategoryItem> fetchUserSubRetails(int userId) {
        SubRetailFetchTask task = new SubRetailFetchTask();
        task.userId = userId;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subRetails;
    }

    /**
     * Applies DataSyncManager.subretailRecords to T_PRODUCT_BY_SUBRETAIL, keyed by SKU (getSku)
     * and ID_SUBRETAIL (getSubretailId). An existing row is deleted when its record is disabled
     * and updated when it is enabled. A missing row is inserted only when its record is enabled.
     */
    public void saveProducts() {
        // Starts a new empty list each time. The records applied below come from DataSyncManager,
        // not from this list.
        pendingProducts = new ArrayList<>();
        try {
            // Every delete, update and insert below shares one transaction. An exception skips
            // setTransactionSuccessful, so endTransaction rolls all of them back.
            database.beginTransaction();
            for (int i = 0; i < DataSyncManager.subretailRecords.size(); i++) {
                // Counts rows that match both SKU and sub-retail id. Any count above zero takes
                // the update or delete branch.
                Cursor cursor = database.rawQuery("SELECT COUNT(ID_SUBRETAIL) FROM T_PRODUCT_BY_SUBRETAIL WHERE SKU = ? AND ID_SUBRETAIL = ?", new String[]{DataSyncManager.subretailRecords.get(i).getSku(), String.valueOf(DataSyncManager.subretailRecords.get(i).getSubretailId())});
                int productCount = 0;
                while (cursor.moveToNext()) {
                    productCount = cursor.getInt(0);
                }
                cursor.close();
                if (productCount > 0) {
                    if (!DataSyncManager.subretailRecords.get(i).isEnabled()) {
                        database.execSQL("DELETE FROM T_PRODUCT_BY_SUBRETAIL WHERE SKU = ? AND ID_SUBRETAIL = ? ", new Object[]{DataSyncManager.subretailRecords.get(i).getSku(), DataSyncManager.subretailRecords.get(i).getSubretailId()});
                    } else {
                        // ACTIVE and the text columns are written as String.valueOf results, so a
                        // boolean is stored as "true" or "false", and a null marketing name or
                        // model is stored as the text "null".
                        database.execSQL("UPDATE T_PRODUCT_BY_SUBRETAIL SET ACTIVE = ?, MARKETING_NAME = ?, ID_BRAND = ?, MODEL = ?, MODIFIED_DATE = ? WHERE SKU = ? AND ID_SUBRETAIL = ? ", new Object[]{
                                String.valueOf(DataSyncManager.subretailRecords.get(i).isEnabled()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getMarketingName()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getBrandId()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getModel()),
                                DataSyncManager.subretailRecords.get(i).getModifiedDate().replace("T", " "),
                                DataSyncManager.subretailRecords.get(i).getSku(),
                                DataSyncManager.subretailRecords.get(i).getSubretailId()
                        });
                    }
                } else {
                    // A disabled record with no matching row is skipped, so nothing is ever
                    // inserted as inactive.
                    if (DataSyncManager.subretailRecords.get(i).isEnabled()) {
                        database.execSQL("INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MARKETING_NAME, ID_BRAND, MODEL, MODIFIED_DATE)" +
                                "VALUES (?,?,?,?,?,?,?)", new Object[]{
                                DataSyncManager.subretailRecords.get(i).getSku(),
                                DataSyncManager.subretailRecords.get(i).getSubretailId(),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).isEnabled()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getMarketingName()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getBrandId()),
                                String.valueOf(DataSyncManager.subretailRecords.get(i).getModel()),
                                DataSyncManager.subretailRecords.get(i).getModifiedDate().replace("T", " "),
                        });
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            // endTransaction runs only if beginTransaction got as far as opening one, so a failure
            // in beginTransaction itself does not lead to a second error here.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Rebuilds T_PRODUCT_BY_SUBRETAIL in three independent steps: delete all rows, copy rows for
     * the listed sub-retail ids from the country's source table joined with T_PRODUCTS, then
     * delete rows outside those ids. Each step has its own try, so a failure in one does not stop
     * the next, and no transaction spans them.
     */
    public void refreshProductsBySubRetail(){
        String ids = "";

        try {
            Log.d("myTag", "This is my message");
            for (int i = 0; i < DataSyncManager.subretailLastDates.size(); i++) {
                // Builds a subquery of literal ids. For ids 5 and 9 it yields "SELECT 5 UNION ALL
                // SELECT 9", which the IN clauses below use as their list.
                ids = ids + "SELECT " + DataSyncManager.subretailLastDates.get(i).getId();
                if(i != DataSyncManager.subretailLastDates.size() - 1){
                    ids += " UNION ALL ";
                }
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        try {
            // Empties the table before the copy. If countryId matches no branch below, no insert
            // runs and the table is left empty.
            database.execSQL("DELETE FROM T_PRODUCT_BY_SUBRETAIL",
                    new Object[] {});
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        try {
           // Each branch picks one source table and handles two countryId values, n and n + 15,
           // for n from 1 to 14. Only this first branch names the source table after FROM and
           // joins T_PRODUCTS. The row set is the same because it is an inner join.
           if(MainActivity.countryId == 1 || MainActivity.countryId == 16){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCT_BY_SUBRETAIL_COL AS PS " +
                       "INNER JOIN T_PRODUCTS AS P ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 2 || MainActivity.countryId == 17){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_PER AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 3 || MainActivity.countryId == 18){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_CHIL AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 4 || MainActivity.countryId == 19){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_ARG AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 5 || MainActivity.countryId == 20){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_HON AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 6 || MainActivity.countryId == 21){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_CR AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 7 || MainActivity.countryId == 22){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_PAN AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 8 || MainActivity.countryId == 23){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_GUA AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 9 || MainActivity.countryId == 24){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_ELS AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 10 || MainActivity.countryId == 25){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_NIC AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 11 || MainActivity.countryId == 26){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_REPD AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 12 || MainActivity.countryId == 27){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_MEX AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 13 || MainActivity.countryId == 28){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_BRZ AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 14 || MainActivity.countryId == 29){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_ECU AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }else if(MainActivity.countryId == 15 ){
               String query = "INSERT INTO T_PRODUCT_BY_SUBRETAIL (SKU, ID_SUBRETAIL, ACTIVE, MODEL, MARKETING_NAME, ID_BRAND, MODIFIED_DATE, ID_COUNTRY) " +
                       "SELECT P.SKU, PS.ID_SUBRETAIL, PS.ACTIVE, P.MODEL, P.MARKETING_NAME, P.ID_BRAND, PS.MODIFIED_DATE, PS.ID_COUNTRY FROM T_PRODUCTS AS P " +
                       "INNER JOIN T_PRODUCT_BY_SUBRETAIL_TRAI AS PS ON P.SKU = PS.SKU WHERE PS.ID_SUBRETAIL IN (" + ids + ")";
               database.execSQL(query, new Object[] {});
           }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        try {
            // Removes any row whose ID_SUBRETAIL is not in the id list. This matters only if the
            // insert step added rows outside that list.
            String query = "DELETE FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_SUBRETAIL NOT IN (" + ids + ")";
            database.execSQL(query);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns one item per sub-retail, with the id and its latest MODIFIED_DATE stored in
     * actualDate. MAX on text compares character by character, which orders the "yyyy-MM-dd HH:mm:ss"
     * form that saveProducts writes. On an error, the items read so far are returned.
     */
    public List<CategoryItem> getSubRetailsFromDb() {
        // The local list hides the subRetails field, so this read does not change what
        // fetchUserSubRetails returns.
        List<CategoryItem> subRetails = new ArrayList<>();
        try {
            Cursor recordsList = database.rawQuery("SELECT ID_SUBRETAIL, MAX(MODIFIED_DATE) FROM T_PRODUCT_BY_SUBRETAIL GROUP BY ID_SUBRETAIL",
                    null);

            while (recordsList.moveToNext()) {
                CategoryItem subRetail = new CategoryItem();
                subRetail.setId(recordsList.getInt(0));
                subRetail.setActualDate(recordsList.getString(1));
                subRetails.add(subRetail);
            }
            recordsList.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subRetails;
    }

    /**
     * onPreExecute builds the request on the calling thread, doInBackground sends it and fills
     * products from the response.
     */
    private class DiffProductsFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by fetchDiffProducts before execution, because onPreExecute reads it to build the
         * request.
         */
        int userId;
        /**
         * Starts true in onPreExecute and becomes false when the call or the reading of its
         * response throws.
         */
        boolean success;
        SoapRequest soapCall;
        /**
         * Sent unchanged as the "xml" request property.
         */
        String xml;

        /**
         * Runs the SOAP call with the request's timeout variant. A failure is printed and recorded
         * in success and is not thrown on.
         */
        protected Void downloadData(Void... arg) {
            try {
                soapCall.callWithTimeout();
            } catch (Exception ex) {
                System.out.print(ex.toString());
                success = false;
            }
            return null;
        }

        protected void processResult(Void result) {
            // This is the AsyncTask base implementation, called directly from the worker thread
            // because doInBackground invokes processResult itself.
            super.onPostExecute(result);
            try {
                SoapObject response = soapCall.getResponse();

                Log.d("myTag", String.valueOf(response.getPropertyCount()));

                if (response.getPropertyCount() > 0) {
                    // Both branches copy success into hasProducts, so it does not say whether any
                    // entries arrived. It only says the call did not fail.
                    hasProducts = success;
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            SoapObject product = (SoapObject) response.getProperty(i);
                            ListEntry item = new ListEntry();
                            item.setSku(product.getPrimitivePropertyAsString("SKU"));
                            // A missing or non-numeric ID_SUBRETAIL or ID_BRAND throws here, and
                            // only this entry is skipped. The loop goes on with the next property.
                            item.setSubretailId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_SUBRETAIL")));
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // Any other value, including null, makes the entry disabled.
                            item.setEnabled(Boolean.parseBoolean(product.getPrimitivePropertyAsString("ACTIVE")));
                            item.setBrandId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_BRAND")));
                            item.setMarketingName(product.getPrimitivePropertyAsString("MARKETING_NAME"));
                            item.setModel(product.getPrimitivePropertyAsString("MODEL"));
                            item.setModifiedDate(product.getPrimitivePropertyAsString("MODIFIED_DATE"));
                            products.add(item);
                        } catch (Exception e) {
                            System.out.println(e.toString());
                            e.printStackTrace();
                        }
                    }
                } else {
                    hasProducts = success;
                }
            } catch (Exception ex) {
                System.out.print(ex.toString());
                success = false;
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Download and parsing both run on the worker thread. That way products is complete
            // once get() returns, without depending on onPostExecute, which this task does not
            // override.
            downloadData(arg0);
            processResult(null);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs before the worker starts, so the outer class never returns a list left over
            // from an earlier call.
            products = new ArrayList<>();
            super.onPreExecute();
            success = true;

            soapCall = new SoapRequest(
                    WebServiceName.WEB_SERVICES_GET_DIFF_PRODUCTS_BY_SUB_RETAIL.toString(),
                    SoapActionName.WEB_SERVICES_GET_DIFF_PRODUCTS_BY_SUB_RETAIL.toString());

            // The userId and xml fields must be set before executeOnExecutor, because this method
            // reads them at that moment.
            soapCall.addProperty("idUser", userId);
            soapCall.addProperty("xml", xml);
        }
    }

    /**
     * Fetches the user's sub-retail ids with their ACTUAL_DATE values into subRetails. It follows
     * the same pattern as DiffProductsFetchTask, but has no success flag and no timeout.
     */
    private class SubRetailFetchTask extends AsyncTask<Void, Void, Void> {
        int userId;
        SoapRequest soapCall;

        protected Void downloadData(Void... arg) {
            try {
                // Plain call without timeout. A failure is only printed, so processResult still
                // runs afterwards.
                soapCall.call();
            } catch (Exception ex) {
                System.out.print(ex.toString());
            }
            return null;
        }

        protected void processResult(Void result) {
            super.onPostExecute(result);
            // Nothing guards this read. An exception here or in the loop condition ends
            // doInBackground, so get() in fetchUserSubRetails throws and the caller gets the list
            // as it stands.
            SoapObject response = soapCall.getResponse();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                try {
                    SoapObject product = (SoapObject) response.getProperty(i);
                    CategoryItem item = new CategoryItem();
                    // The service names this field ID_SUB_RETAIL, unlike ID_SUBRETAIL in the
                    // product response. A bad value skips only this item.
                    item.setId(Integer.parseInt(product.getPrimitivePropertyAsString("ID_SUB_RETAIL")));
                    item.setActualDate(product.getPrimitivePropertyAsString("ACTUAL_DATE"));
                    subRetails.add(item);
                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            downloadData(arg0);
            processResult(null);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Fresh list on every run, created on the calling thread before the request is built.
            subRetails = new ArrayList<>();
            super.onPreExecute();
            soapCall = new SoapRequest(
                    WebServiceName.WEB_SERVICES_GET_USER_SUB_RETAIL_SYNC.toString(),
                    SoapActionName.WEB_SERVICES_GET_USER_SUB_RETAIL_SYNC.toString());

            soapCall.addProperty("idUser", userId);

        }
    }
}
