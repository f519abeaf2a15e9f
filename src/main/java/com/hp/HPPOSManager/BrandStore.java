/*
 * Moves brand records between the local SQLite table T_BRANDS and a SOAP web service. loadBrands
 * reads the table into new Brand objects, clearBrands deletes every row, and saveBrands inserts
 * the static ProductCatalog.brands list. fetchBrandsFromServer starts the inner FetchBrandsTask,
 * which resets the shared fetchedBrands field, calls the service on a pool thread and parses each
 * returned entry into a Brand; the method then waits on the task and returns that field.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class BrandStore {

    List<Brand> brands;
    DatabaseHelper helper;
    /**
     * Written only by FetchBrandsTask. It is reset on the thread that starts the task and filled
     * on the worker thread, then returned by fetchBrandsFromServer after get() returns.
     */
    List<Brand> fetchedBrands;
    SQLiteDatabase database;

    public BrandStore(DatabaseHelper dbHelper,SQLiteDatabase db,List<Brand> brandslist){
        this.helper = dbHelper;
        this.database = db;
        this.brands = brandslist;
    }

    public List<Brand> loadBrands(){

        // ORDER is a reserved SQL word, so the column is quoted in square brackets, which SQLite
        // accepts as identifier quotes. The cursor indexes 0 to 2 below follow this column order.
        String sql = "SELECT ID_BRAND, BRAND_NAME, [ORDER] FROM T_BRANDS";
        Brand tmpBrand = null;
        List<Brand> cacheBrands = new ArrayList<Brand>();

        Cursor brandRS = null;
        try {
            brandRS=database.rawQuery(sql,null);
            while (brandRS.moveToNext())
            {
                tmpBrand = new Brand();
                tmpBrand.setId(brandRS.getInt(0));
                tmpBrand.setName(brandRS.getString(1));
                tmpBrand.setOrder(brandRS.getInt(2));
                cacheBrands.add(tmpBrand);
            }
        }
        catch(Exception e) {
            // A query or read error still returns the rows read so far, so a failure on the third
            // row yields a two-element list. An empty table yields an empty list.
            e.printStackTrace();
        }
        finally {
            // The cursor stays null if rawQuery itself threw. Otherwise it is closed on both the
            // normal and the error path.
            if (brandRS != null) {
                brandRS.close();
            }
        }
        return cacheBrands;
    }





    /**
     * Returns fetchedBrands once the task's background work has filled the list. Items that
     * fail to parse are left out.
     */
    public List<Brand> fetchBrandsFromServer(){
        FetchBrandsTask loadBrands = new FetchBrandsTask();
        // executeOnExecutor runs onPreExecute on this thread before queuing doInBackground on the
        // shared pool, so fetchedBrands is already a fresh empty list when parsing starts.
        loadBrands.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Blocks until the web service request has finished
        try {
            // If get() throws, for example on interruption, the method still returns whatever
            // fetchedBrands holds at that moment.
            loadBrands.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchedBrands;
    }

    public void clearBrands(){
        try {

            String sql = "DELETE FROM T_BRANDS";
            // Removes every row. An error is only printed.
            database.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveBrands(){
        brands = new ArrayList<Brand>();
        helper.openDatabase();
        try {
            String sqlBrands = "INSERT INTO T_BRANDS (ID_BRAND, BRAND_NAME, [ORDER])" +
                    "VALUES (?,?,?)";
            // Rows come from the static ProductCatalog.brands list, not from this object's fields.
            // Id, name and order are each bound as a string through String.valueOf.
            for(int i=0;i< ProductCatalog.brands.size();i++){
                database.execSQL(sqlBrands,new Object[]{String.valueOf(ProductCatalog.brands.get(i).getId()),
                        String.valueOf(ProductCatalog.brands.get(i).getName()),String.valueOf(ProductCatalog.brands.get(i).getOrder())});
            }
            // helper.close runs only when every insert succeeded. Any exception jumps straight to
            // the print below.
            helper.close();
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    private class FetchBrandsTask extends AsyncTask<Void,Void,Void> {

        SoapRequest service;

        @Override
        protected void onPreExecute() {
            // The field gets a new list rather than being cleared, so a list returned by an
            // earlier fetch keeps its contents.
            fetchedBrands = new ArrayList<Brand>();
            super.onPreExecute();
            service = new SoapRequest(WebServiceName.WEB_SERVICE_GET_BRANDS.toString(),SoapActionName.WEB_SERVICE_GET_BRANDS.toString());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Errors are only printed. Parsing still runs and reads whatever response
                // the service holds.
                service.call();
            } catch (Exception e) {
                String output = e.toString();
                System.out.print(output);
            }
            SoapObject responseList = service.getResponse();
            // Each index from 0 to getPropertyCount()-1 is parsed in its own try, so one bad entry
            // does not stop the rest. With five entries where the second fails, four brands are
            // added.
            for (int i=0;i<responseList.getPropertyCount();i++) {
                try {
                    SoapObject responseBrand = (SoapObject) responseList.getProperty(i);
                    Brand brand = new Brand();
                    brand.setId(Integer.parseInt(responseBrand.getPrimitivePropertyAsString("ID_BRAND")));
                    brand.setName(responseBrand.getPrimitivePropertyAsString("BRAND_NAME"));
                    brand.setOrder(Integer.parseInt(responseBrand.getPrimitivePropertyAsString("ORDER")));
                    fetchedBrands.add(brand);
                }
                catch (Exception e)
                {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, and may run after
            // fetchBrandsFromServer has already returned.
            System.out.println("h");
        }
    }
}
