/*
 * Hosts a chat assistant web page inside a WebView and records that the session ended when the
 * user leaves. onCreate reads the stored user name and email, sets logPending, initialises the
 * networking library and loads an HTML page whose script opens the web chat for that user.
 * Pressing back while logPending is set starts two chained POST calls: a login that returns a
 * token, kept in the static token field, and then a log entry tagged End that is sent with that
 * token. The activity finishes from whichever callback ends the chain, not from the back press
 * itself.
 */
package com.hp.HPPOSManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BotFrameworkActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressDialog loadingDialog;
    String userName, userEmail;
    Activity activity;
    Date requestTime;
    /**
     * True from onCreate until the first back press. It guards onBackPressed so that the
     * end-of-session log is attempted at most once per instance.
     */
    boolean logPending;
    /**
     * Static, so the last token fetched outlives this instance and is shared across instances.
     */
    public static String token;

    /**
     * Does not call super, so back never closes the screen directly. After the first press clears
     * logPending, further presses do nothing, and the activity ends only when the request chain
     * calls finish().
     */
    @Override
    public void onBackPressed() {
        // The time is taken at the press, so the log records when the user left rather than when
        // the server answered.
        requestTime = new Date();
        DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (logPending) {
            logPending = false;
            // The system property hpposmanager.bot.url points both calls at another service.
            com.androidnetworking.AndroidNetworking.post(System.getProperty("hpposmanager.bot.url", "https://service.example/POSAPI/api/") + "LoginApi")
                    .addBodyParameter("email", "assistant@service.example")
                    .addBodyParameter("password", "YOUR_PASSWORD")
                    .setTag("test")
                    .setPriority(com.androidnetworking.common.Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {

                            // A failed login still closes the activity, and no log entry is sent.
                            finish();
                            System.out.println(anError);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // If the reply has no token key, the exception is printed and the log
                            // call below still goes out with the empty default.
                            String tokenReply = "";
                            try {
                                tokenReply = response.getString("token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            token = tokenReply;
                            // The timestamp format puts a space between date and time; replace
                            // turns it into a T, giving the yyyy-MM-ddTHH:mm:ss form.
                            com.androidnetworking.AndroidNetworking.post(System.getProperty("hpposmanager.bot.url", "https://service.example/POSAPI/api/") + "BotInsertLog")
                                    .addBodyParameter("token", token)
                                    .addBodyParameter("timeStamp", timestampFormat.format(requestTime).replace(" ", "T"))
                                    .addBodyParameter("email", userEmail)
                                    .addBodyParameter("applicationType", "1")
                                    .addBodyParameter("intent", "End")
                                    .addBodyParameter("assistanceType", "1")
                                    .addBodyParameter("logType", "1")
                                    .setTag("test")
                                    .setPriority(com.androidnetworking.common.Priority.MEDIUM)
                                    .build()
                                    .getAsJSONObject(new com.androidnetworking.interfaces.JSONObjectRequestListener() {
                                        @Override
                                        public void onError(com.androidnetworking.error.ANError anError) {
                                            System.out.println(anError);
                                            finish();
                                        }

                                        // Success and failure both end the activity, so leaving
                                        // never depends on the log being stored.
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            System.out.println(response);
                                            finish();
                                        }
                                    });
                        }

                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before anything else, so the first back press always attempts the end-of-session
        // log.
        logPending = true;
        setContentView(R.layout.activity_bot_framework);
        userName = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userName", "");
        userEmail = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userEmail", "");

        activity = this;
        // Non-cancellable; it closes only in onPageFinished or after one of the two handled links.
        loadingDialog = ProgressDialog.show(activity, "Loading", "Please wait...", true);
        loadingDialog.setCancelable(false);

        // The library must be initialised here before onBackPressed makes its POST calls.
        com.androidnetworking.AndroidNetworking.initialize(getApplicationContext());

        webView = (WebView) findViewById(R.id.webView);

        // Configure with JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport lets the page size itself from its own
        // viewport meta tag.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            // Every finished page load hides the loading dialog, including the first load of the
            // chat page.
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }

            // The dialog is shown and the URL is loaded in this WebView before the checks, so even
            // the two special links start loading here. Every branch returns true, which tells the
            // WebView not to load the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadingDialog.show();
                view.loadUrl(url);
                if(url.equals("https://maps.google.com/maps")) {
                    // Open google maps

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?q=loc:21.3499123,-101.93569559999999 (Map)"));
                    // The explicit class sends the fixed location straight to the Google Maps app
                    // instead of letting the system pick a handler.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } else if (url.equals("https://stackoverflow.com/")) {
                    // Open native settings

                    Intent intent = new Intent();
                    // Opens the system screen showing this app's details, identified by its
                    // package name.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // Keep loading webview for external urls
                    return true;
                }
                // After either special link the screen closes without going through onBackPressed,
                // so no end-of-session log is sent.
                loadingDialog.dismiss();
                finish();
                return true;
            }
        });

        // User values are escaped so they stay inside the script's string literals
        String scriptUserEmail = userEmail.replace("\\", "\\\\").replace("'", "\\'");
        String scriptUserName = userName.replace("\\", "\\\\").replace("'", "\\'");

        // The page loads the web chat stylesheet and script and connects through Direct Line,
        // using the user's email as the id and the user name as the display name. It posts a
        // requestWelcomeDialog event as soon as the connection object exists, and a second script
        // sets the content of the first wc-header element to a fixed label.
        String html = "<!DOCTYPE html> " +
                "<html> " +
                "<head> " +
                "<link href=\"https://cdn.botframework.com/botframework-webchat/latest/botchat.css\" rel=\"stylesheet\" /> " +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no, target-densityDpi=device-dpi\" /> " +
                "</head> " +
                "<body> " +
                "<div> " +
                    "<div id=\"bot\" /> " +
                "</div> " +
                "<script src=\"https://cdn.botframework.com/botframework-webchat/latest/botchat.js\"></script> " +
                "<script> " +
                    "var user = {id: '"+ scriptUserEmail +"', name: '" + scriptUserName+ "'}; " +
                    "var botConnection = new BotChat.DirectLine({" +
                    "token: 'YOUR_DIRECT_LINE_TOKEN', " +
                    "user: user " +
                    "}); " +
                    "BotChat.App({user: user, botConnection: botConnection, bot: { id: 'bot-id', name: 'bot name' }, " +
                    "resize: 'detect'}, document.getElementById(\"bot\")); " +
                "botConnection " +
                    ".postActivity({" +
                        "from: user, " +
                        "name: 'requestWelcomeDialog', " +
                        "type: 'event', " +
                        "value: ''" +
                    "}) " +
                    ".subscribe(function (id) {" +
                        "console.log('\"trigger requestWelcomeDialog\" sent'); " +
                    "}); " +
            "</script>" +
                    "<script type=\"text/javascript\"> " +
            "document.getElementsByClassName(\"wc-header\")[0].innerHTML = \"<span>ANA</span>\"; " +
                    "</script> " +
                "</body>";

                // loadData gives the page no base URL, so the script and the stylesheet are
                // fetched from their absolute addresses.
                webView.loadData(html, "text/html", "UTF-8");
    }
}
