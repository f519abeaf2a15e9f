/*
 * Caches visual-trade materials in T_VISUAL_EXECUTION_MATERIALS_OFFLINE and fetches them from a
 * SOAP service. fetchMaterials runs FetchMaterialsTask on the thread pool, blocks on get and
 * returns fetchedMaterials once the background work has called the service and parsed the reply.
 * saveMaterials inserts DataSyncManager.visualMaterials without deleting, so clearMaterials must
 * run first to replace the contents, and loadMaterials reads the rows back. Errors are printed and
 * swallowed throughout.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class VisualMaterialRepository {
    DatabaseHelper session;
    SQLiteDatabase database;
    List<TradeItem> materials;
    /**
     * Reset to a new list in onPreExecute, filled in parseResults and returned by fetchMaterials.
     */
    List<TradeItem> fetchedMaterials;

    public VisualMaterialRepository(DatabaseHelper session, SQLiteDatabase database, List<TradeItem> materials) {
        this.session = session;
        this.database = database;
        this.materials = materials;
    }

    public List<TradeItem> loadMaterials() {
        List<TradeItem> materials = new ArrayList<TradeItem>();
        try {
            // Columns are read by position; on an error the materials read so far are returned.
            Cursor c = this.database.rawQuery("SELECT ID_MATERIAL_CAMPAIGN, NAME_MATERIAL, ID_CATEGORY FROM T_VISUAL_EXECUTION_MATERIALS_OFFLINE", null);
            while(c.moveToNext()) {
                TradeItem newMaterial = new TradeItem();
                newMaterial.setId(c.getInt(0));
                newMaterial.setName(c.getString(1));
                newMaterial.setCategoryId(c.getInt(2));
                materials.add(newMaterial);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return materials;
    }

    public List<TradeItem> fetchMaterials(int idLanguage) {
        FetchMaterialsTask fetchMaterialsTask = new FetchMaterialsTask();
        fetchMaterialsTask.languageId = idLanguage;
        // onPreExecute runs on this thread during executeOnExecutor, so languageId has to be set
        // beforehand.
        fetchMaterialsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // get returns once doInBackground has parsed fetchedMaterials.
        try {
            fetchMaterialsTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fetchedMaterials;
    }

    public void clearMaterials() {
        try {
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_MATERIALS_OFFLINE ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per DataSyncManager.visualMaterials entry without deleting first.
     * clearMaterials is the separate step that empties the table.
     */
    public void saveMaterials() {
        // The session is opened before inserting and closed on both the success and the error
        // path; an exception stops the loop and keeps the rows already inserted.
        this.session.openDatabase();
        try {
            for(int i=0; i< DataSyncManager.visualMaterials.size(); i++) {
                this.database.execSQL("INSERT INTO T_VISUAL_EXECUTION_MATERIALS_OFFLINE (ID_MATERIAL_CAMPAIGN, NAME_MATERIAL, ID_CATEGORY)VALUES (?,?,?)",
                        new Object[]{String.valueOf(DataSyncManager.visualMaterials.get(i).getId()), DataSyncManager.visualMaterials.get(i).getName(), DataSyncManager.visualMaterials.get(i).getCategoryId()});
            }
            session.close();
        } catch (Exception e)
        {
            System.out.println(e.toString());
            session.close();
        }
    }

    private class FetchMaterialsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        int languageId;

        @Override
        protected Void doInBackground(Void ... params) {
            try {
                this.soapRequest.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            parseResults(null);
            return null;
        }


        protected void parseResults(Void result) {
            super.onPostExecute(result);
            SoapObject response = soapRequest.getResponse();
            // With no response the method returns early, and fetchMaterials hands back the empty
            // list created in onPreExecute.
            if (response == null) {
                return;
            }
            // Items that fail the cast or either integer parse are printed and skipped; for
            // example, a reply whose ID_CATEGORY is empty for one item loses only that item.
            for (int i = 0; i < response.getPropertyCount(); i = i+1)
            {
                try {
                    SoapObject item = (SoapObject)response.getProperty(i);
                    TradeItem newMaterial = new TradeItem();

                    newMaterial.setId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_MATERIAl_CAMPAIGN")));
                    newMaterial.setName(item.getPrimitivePropertyAsString("NAME_MATERIAL"));
                    newMaterial.setCategoryId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_CATEGORY")));

                    fetchedMaterials.add(newMaterial);
                }
                catch (Exception e)
                {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }

            System.out.println("h");
        }


        @Override
        protected void onPreExecute() {
            fetchedMaterials = new ArrayList<>();
            super.onPreExecute();

            this.soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString(), SoapActionName.WEB_SERVICE_GET_MATERIAL_VISUAL_TRADE.toString());

            // The language id goes as an int and IdCampaign as the string "0".
            this.soapRequest.addProperty("IdLenguaje", this.languageId);
            this.soapRequest.addProperty("IdCampaign", "0");
        }
    }
}
