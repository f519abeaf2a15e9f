/*
 * Answers two connectivity questions. isOnline only asks ConnectivityManager whether an active
 * network is connected or connecting. hasInternetAccess also makes an HTTP request. It starts a
 * ConnectionProbeTask and spins on the task's volatile flags, which doInBackground sets directly,
 * so the result reaches the caller without waiting for onPostExecute.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkChecker {

    Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as online
        // even though no data has passed.
        return (ni != null && ni.isConnectedOrConnecting());
    }

    public boolean hasInternetAccess() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null) {
            ConnectionProbeTask connectionProbe = new ConnectionProbeTask();
            connectionProbe.execute();

            long start = System.currentTimeMillis();
            long delta = 0;

            // Busy-wait up to 20 seconds for the probe to finish
            while (!connectionProbe.finished && delta < 20000) {
                delta = System.currentTimeMillis() - start;
            }

            // If 20 seconds pass before the probe ends, reachable is still false, so the answer is
            // false.
            return connectionProbe.reachable;
        }
        return false;
    }

    private class ConnectionProbeTask extends AsyncTask<Void, Void, Boolean> {
        // Written by the probe's thread and read by hasInternetAccess's wait loop.
        volatile boolean reachable;
        volatile boolean finished;

        public ConnectionProbeTask() {
            reachable = false;
            finished = false;
        }

        protected Boolean probeGoogle(Void... input) {
            HttpURLConnection urlConnection = null;
            try {
                // The system property hpposmanager.probe.url points the probe elsewhere.
                urlConnection = (HttpURLConnection) (new URL(System.getProperty("hpposmanager.probe.url", "http://www.google.com")).openConnection());
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", "Test");
                urlConnection.setRequestProperty("Connection", "close");
                // Only the connect step has a limit, 1500 ms; hitting it raises an IOException,
                // which marks the probe finished and unreachable.
                urlConnection.setConnectTimeout(1500);
                urlConnection.connect();

                // Any status other than 200 gives false; reachable is written before finished, so
                // once the wait loop sees finished it also sees the final reachable value.
                reachable = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                finished = true;

                return (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                finished = true;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return false;
        }

        protected void handleProbeResult(Boolean input) {
            super.onPostExecute(input);
        }

        @Override
        protected Boolean doInBackground(Void... input) {
            return probeGoogle(input);
        }

        @Override
        protected void onPostExecute(Boolean input) {
            handleProbeResult(input);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
