/*
 * Keeps visual-execution campaigns in the local T_VISUAL_EXECUTION_CAMPAIGNS table and pulls fresh
 * ones from a SOAP service. fetchCampaigns runs FetchCampaignsTask on the thread pool and blocks
 * on get, so the caller receives fetchedCampaigns only after the task has called the service and
 * parsed the reply. saveCampaigns writes DataSyncManager.visualCampaigns, not anything this class
 * holds, and only inserts, so replacing the table's contents takes clearCampaigns first.
 * loadCampaigns reads the rows back. Database failures are printed and swallowed, so each method
 * returns or finishes with whatever it got done.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class VisualCampaignRepository {
    DatabaseHelper session;
    SQLiteDatabase database;
    /**
     * Set by the constructor and reset to an empty list by saveCampaigns; loadCampaigns fills its
     * own local list instead of this one.
     */
    List<VisualCampaign> campaigns;
    /**
     * Written from FetchCampaignsTask: onPreExecute replaces it with a new list and parseResults
     * appends to it, so each fetch starts empty.
     */
    List<VisualCampaign> fetchedCampaigns;

    public VisualCampaignRepository(DatabaseHelper session, SQLiteDatabase database, List<VisualCampaign> campaigns) {
        this.session = session;
        this.database = database;
        this.campaigns = campaigns;
    }

    public List<VisualCampaign> loadCampaigns() {
        List<VisualCampaign> campaigns = new ArrayList<VisualCampaign>();
        try {
            // Columns are read by position, so the select order must match the getInt and
            // getString indexes below. On an error the rows read so far are still returned.
            Cursor c = this.database.rawQuery("SELECT ID_CAMPAIGN, NAME, URL, START_DATE, END_DATE FROM T_VISUAL_EXECUTION_CAMPAIGNS", null);
            while (c.moveToNext()) {
                VisualCampaign newCampaign = new VisualCampaign();
                newCampaign.setId(c.getInt(0));
                newCampaign.setName(c.getString(1));
                newCampaign.setUrl(c.getString(2));
                newCampaign.setStartDate(c.getString(3));
                newCampaign.setEndDate(c.getString(4));
                campaigns.add(newCampaign);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campaigns;
    }

    public List<VisualCampaign> fetchCampaigns(int countryId) {
        FetchCampaignsTask fetchCampaignsTask = new FetchCampaignsTask();
        fetchCampaignsTask.countryId = countryId;
        // executeOnExecutor runs onPreExecute on this calling thread before queuing the background
        // work, so countryId must be assigned first because onPreExecute reads it.
        fetchCampaignsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // get returns once doInBackground has parsed fetchedCampaigns.
        try {
            // If get fails or is interrupted, the error is printed and whatever fetchedCampaigns
            // holds at that point is returned.
            fetchCampaignsTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fetchedCampaigns;
    }

    public void clearCampaigns() {
        try {
            this.database.execSQL("DELETE FROM T_VISUAL_EXECUTION_CAMPAIGNS ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets this.campaigns to an empty list, then appends one row per
     * DataSyncManager.visualCampaigns entry without deleting first. clearCampaigns is the
     * separate step that empties the table.
     */
    public void saveCampaigns() {
        this.campaigns = new ArrayList<VisualCampaign>();
        this.session.openDatabase();
        try {
            for(int i=0; i< DataSyncManager.visualCampaigns.size(); i++) {
                this.database.execSQL("INSERT INTO T_VISUAL_EXECUTION_CAMPAIGNS (ID_CAMPAIGN, NAME, URL, START_DATE, END_DATE)VALUES (?,?,?,?,?)",
                        new Object[]{String.valueOf(DataSyncManager.visualCampaigns.get(i).getId()),
                                DataSyncManager.visualCampaigns.get(i).getName(),
                                DataSyncManager.visualCampaigns.get(i).getUrl(),
                                DataSyncManager.visualCampaigns.get(i).getStartDate(),
                                DataSyncManager.visualCampaigns.get(i).getEndDate()});
            }
            session.close();
        } catch (Exception e)
        {
            System.out.println(e.toString());
            session.close();
        }
    }

    /**
     * Calls the service and parses the reply entirely inside doInBackground rather than in
     * onPostExecute, which is what lets get in fetchCampaigns see a filled list.
     */
    private class FetchCampaignsTask extends AsyncTask<Void, Void, Void> {
        SoapRequest soapRequest;
        int countryId;

        @Override
        protected Void doInBackground(Void ... params) {
            try {
                // A failed call is only printed, and parsing still runs on whatever getResponse
                // then returns.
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
            // Each property is cast to a SoapObject and read by field name; an item whose cast or
            // ID_CAMPAIGN parse fails is printed and skipped while the rest are still added.
            // Example: three items with IDs "4", "x" and "7" yield two campaigns.
            for (int i = 0; i < response.getPropertyCount(); i = i+1)
            {
                try {
                    SoapObject item = (SoapObject)response.getProperty(i);
                    VisualCampaign newCampaign = new VisualCampaign();

                    newCampaign.setId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_CAMPAIGN")));
                    newCampaign.setName(item.getPrimitivePropertyAsString("NAME"));
                    newCampaign.setUrl(item.getPrimitivePropertyAsString("URL"));
                    newCampaign.setStartDate(item.getPrimitivePropertyAsString("START_DATE"));
                    newCampaign.setEndDate(item.getPrimitivePropertyAsString("END_DATE"));

                    fetchedCampaigns.add(newCampaign);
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
            fetchedCampaigns = new ArrayList<>();
            super.onPreExecute();

            this.soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_GET_VISUAL_EXECUTIONS_CAMPAIGNS.toString(), SoapActionName.WEB_SERVICES_GET_VISUAL_EXECUTIONS_CAMPAIGNS.toString());

            this.soapRequest.addProperty("idCountry", this.countryId);
            // Sub-retail and brand are sent as the string "0", while the country id goes as an
            // int.
            this.soapRequest.addProperty("idSubRetail", "0");
            this.soapRequest.addProperty("idBrand", "0");
        }
    }
}
