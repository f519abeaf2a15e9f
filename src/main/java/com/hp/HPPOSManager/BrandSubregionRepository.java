/*
 * Moves brand-to-subregion pairs between the web service, the T_BRANDS_BY_SUBREGION table and
 * callers. fetchBrandsBySubregion runs FetchBrandsTask, waits for it, and returns the pairs the
 * service sent for a user. queryBrandsBySubregion reads the stored pairs, deleteBrandsBySubregion
 * empties the table, and saveBrandsBySubregion inserts the pairs held in
 * DataSyncManager.brandsBySubregion. The task and fetchBrandsBySubregion share the brands field,
 * and each fetch points it at a new list object.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BrandSubregionRepository {
    DatabaseHelper dbConnection;
    SQLiteDatabase database;
    /**
     * null until the first fetch.
     */
    List<BrandSubregion> brands;
    List<BrandSubregion> pendingBrands;

    public BrandSubregionRepository(DatabaseHelper dbConnection,
                                    SQLiteDatabase database, List<BrandSubregion> pendingBrands) {
        this.dbConnection = dbConnection;
        this.database = database;
        this.pendingBrands = pendingBrands;
    }

    /**
     * @param userId Identificador de usuario
     * @return Devuelve la lista de marcas por subregion en base a un usuario
     * enviado por parametro
     */
    public List<BrandSubregion> fetchBrandsBySubregion(int userId) {
        FetchBrandsTask task = new FetchBrandsTask();
        task.userId = userId;
        // Runs on the shared thread pool rather than the serial executor. onPreExecute runs on
        // this calling thread before this call returns, so brands is already replaced when get
        // starts waiting.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Waits until the task has finished its background work
        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared brands field, which the task replaced in onPreExecute and filled in
        // doInBackground. Rows that failed to parse are missing from it.
        return brands;
    }

    /**
     * @return Devuelve todas las marcas por subregion
     */
    public List<BrandSubregion> queryBrandsBySubregion() {
        List<BrandSubregion> brands = new ArrayList<>();
        try {
            String query = "SELECT ID_BRAND, ID_SUBREGION "
                    + "FROM T_BRANDS_BY_SUBREGION";

            // Columns are read by position: 0 is ID_BRAND and 1 is ID_SUBREGION, matching the
            // SELECT order.
            Cursor c = database.rawQuery(query, null);

            while (c.moveToNext()) {
                BrandSubregion brand = new BrandSubregion();
                brand.setBrandId(c.getInt(0));
                brand.setSubregionId(c.getInt(1));
                brands.add(brand);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empty when the table has no rows or the query throws.
        return brands;
    }

    public void deleteBrandsBySubregion() {
        try {
            // Removes every row, with no filter.
            database.execSQL("DELETE FROM T_BRANDS_BY_SUBREGION ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row per DataSyncManager.brandsBySubregion entry, not the brands fetched here.
     * pendingBrands is only reset to an empty list.
     */
    public void saveBrandsBySubregion() {
        pendingBrands = new ArrayList<>();
        dbConnection.openDatabase();
        try {

            // Rows are appended to what the table already holds. Existing rows stay unless
            // deleteBrandsBySubregion ran first, so saving the same 3 pairs twice leaves 6 rows.
            for (int i=0; i<DataSyncManager.brandsBySubregion.size(); i++) {
                // Both ids are bound through placeholders as strings.
                database.execSQL(
                        "INSERT INTO T_BRANDS_BY_SUBREGION (ID_BRAND, ID_SUBREGION)"
                                + "VALUES (?,?)",
                        new Object[] {
                                String.valueOf(DataSyncManager.brandsBySubregion.get(i).getBrandId()),
                                String.valueOf(DataSyncManager.brandsBySubregion.get(i).getSubregionId()) });
            }
            dbConnection.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    private class FetchBrandsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest service;
        int userId;

        @Override
        protected void onPreExecute() {
            // Starts each fetch with an empty list, so the result holds only this request's pairs.
            brands = new ArrayList<>();
            super.onPreExecute();

            service = new SoapRequest(
                    WebServiceName.WEB_SERVICES_GET_BRANDS_BY_SUB_REGION
                            .toString(),
                    SoapActionName.WEB_SERVICES_GET_BRANDS_BY_SUB_REGION
                            .toString());
            service.addProperty("idUser", userId);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Failures are only printed, and the parsing below then reads whatever getResponse
                // returns.
                service.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }

            SoapObject soapResponse = service.getResponse();

            // Each child becomes one pair. A child whose ID_BRAND or ID_SUBREGION is not an
            // integer is printed and skipped.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                try {
                    SoapObject singleObject = (SoapObject) soapResponse
                            .getProperty(i);

                    BrandSubregion brand = new BrandSubregion();
                    brand.setBrandId(Integer.parseInt(singleObject
                            .getPrimitivePropertyAsString("ID_BRAND")));
                    brand.setSubregionId(Integer
                            .parseInt(singleObject
                                    .getPrimitivePropertyAsString("ID_SUBREGION")));

                    brands.add(brand);

                } catch (Exception ex) {
                    System.out.println(ex.toString());
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
