/*
 * Shows one level of a tree-shaped help menu, loaded from a SOAP service by parent id. onCreate
 * reads the current parentId, the stack of ancestor ids and a subtitle from the intent, sets the
 * title and the progress dialog, and calls loadHelp. loadHelp shows the dialog and runs a new
 * HelpTask. The task sends the language and parentId, then fills the list with HelpItems, shows a
 * notice when the level is empty, or shows a retry dialog when the call fails. Back and up pop the
 * ancestor stack and reload this same screen until parentId reaches 0, and then they close it.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class HelpActivity extends AppCompatActivity {

    ListView helpListView;
    FloatingActionButton chatButton;
    HelpAdapter helpAdapter;
    /**
     * Replaced as a whole on each non-empty response. An empty response leaves it, and the list on
     * screen, unchanged.
     */
    ArrayList<HelpItem> helpItems;
    private ProgressDialog progressDialog;
    public static TextView notificationBadge;

    //Parameters
    int parentId;
    /**
     * Only onBackPressed changes it, removing one id on each back step.
     */
    ArrayList<Integer> parentIds;
    /**
     * Used as the bar title only when the screen opens below the top level.
     */
    String subtitle;

    /**
     * A new task is made for each load, because an AsyncTask can be executed only once.
     */
    private class HelpTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.call();
            } catch (Exception e) {
                System.out.println(e.toString());
                // Any exception takes the retry path in onPostExecute, not only a lack of network.
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker network = new NetworkChecker(getApplicationContext());
            connected = network.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_HELP.toString(), SoapActionName.WEB_SERVICE_GET_HELP.toString());
            request.addProperty("idLanguage ", getLanguageId());
            // Read when the task starts, so a back step that changes parentId before calling
            // loadHelp requests the new level.
            request.addProperty("idParent", parentId);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapObject response = request.getResponse();
            // Shared by the failure branch and the empty branch and shown once at the end. The
            // success branch returns early, so no dialog is shown on success.
            AlertDialog.Builder alertDialog;

            // On failure the dialog cannot be cancelled, and its button reloads through loadHelp.
            if (!connected) {
                progressDialog.dismiss();

                alertDialog = new AlertDialog.Builder(HelpActivity.this);
                alertDialog.setMessage(R.string.msgVerifyConn);
                alertDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadHelp();
                    }
                });
                alertDialog.setCancelable(false);
            } else {
                // When the level has no entries, the spinner goes away and an attention notice is
                // shown. The list is not cleared, so the entries shown before remain.
                if (response.getPropertyCount() > 0) {
                    helpItems = new ArrayList<>();

                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // A row whose ID_HELP or ID_TYPE does not parse as an int, or that is not
                        // a SoapObject, is skipped, and the other rows still load.
                        try {
                            SoapObject item = (SoapObject) response.getProperty(i);
                            HelpItem helpItem = new HelpItem();
                            helpItem.setHelpId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_HELP")));
                            helpItem.setType(Integer.parseInt(item.getPrimitivePropertyAsString("ID_TYPE")));
                            helpItem.setSubtitle(item.getPrimitivePropertyAsString("LOV_TEXT"));
                            helpItem.setMessage(item.getPrimitivePropertyAsString("MESSAGE"));
                            helpItem.setTitle(item.getPrimitivePropertyAsString("TITLE"));
                            helpItems.add(helpItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    helpAdapter = new HelpAdapter(HelpActivity.this, helpItems);
                    helpListView.setAdapter(helpAdapter);

                    progressDialog.dismiss();

                    // Returning here skips the shared dialog code at the end of the method.
                    return;
                } else {
                    progressDialog.dismiss();

                    alertDialog = new AlertDialog.Builder(HelpActivity.this);
                    alertDialog.setTitle(R.string.attention);
                    alertDialog.setMessage(R.string.notSurveys);
                    // A null listener means the button only closes the notice.
                    alertDialog.setPositiveButton(R.string.accept, null);
                }
            }

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    // Maps the device language to the web service's language id
    private int getLanguageId() {
        String languageCode = getResources().getConfiguration().locale.getLanguage();

        // Only the language part is compared. Any language other than en, es or pt uses 2.
        switch (languageCode) {
            case "en":
                return 1;
            case "es":
                return 2;
            case "pt":
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Called on start, from the retry button and after each back step. It shows the spinner before
     * starting the task.
     */
    private void loadHelp() {
        progressDialog.show();
        HelpTask helpTask = new HelpTask();
        helpTask.execute();
    }

    private void loadIntentExtras() {
        // Falls back to 0 when the extra is missing, which is treated as the top level.
        parentId = getIntent().getIntExtra("idHelp", 0);
        // The levels above parentId, the nearest last; none given means the top level is next.
        parentIds = getIntent().getIntegerArrayListExtra("parentIdsHelp");
        // A missing extra becomes an empty list, so onBackPressed can always call isEmpty on it.
        if (parentIds == null) parentIds = new ArrayList<>();
        subtitle = getIntent().getStringExtra("subtitleHelp");
    }

    @Override
    public void onBackPressed() {
        // At the top level, back leaves the screen. Otherwise parentId goes up to the level above,
        // for example 5 to its parent 1, and the list reloads on this same screen. The bar title
        // set in onCreate stays unchanged.
        if (parentId == 0) {
            finish();
        } else {
            // remove(int) on an ArrayList of Integer removes by index and returns the stored
            // Integer, which is unboxed into parentId. For example, with stack [0, 1] and parentId
            // 5, parentId becomes 1 and the stack becomes [0].
            parentId = parentIds.isEmpty() ? 0 : parentIds.remove(parentIds.size() - 1);
            loadHelp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.help);

        // Must run before the title is chosen and before loadHelp, since both read parentId.
        loadIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = findViewById(R.id.generic_bar_title);
        // A top-level screen shows the fixed support title, and any deeper screen shows the
        // subtitle passed in the intent.
        titleTextView.setText(parentId == 0 ? getResources().getString(R.string.support_menu) : subtitle);

        ImageView alertNotificationImageView = findViewById(R.id.generic_notification_image_view);
        alertNotificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int counter = sharedPreferences.getInt("notificationCounter", 0);
        // The badge is hidden for a count of 0 and otherwise shows the count.
        notificationBadge = findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        helpListView = findViewById(R.id.support_options_list);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Built before the loadHelp call at the end, which shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageHelp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        // The spinner is tinted blue through a mutated copy of the drawable, so other progress
        // bars keep their own colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        chatButton = findViewById(R.id.chatBtn);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(HelpActivity.this, "Bot", Toast.LENGTH_SHORT).show();
            }
        });

        loadHelp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button goes through the custom onBackPressed, so it also steps parentId
        // up rather than always closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
