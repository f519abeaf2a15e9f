/*
 * Lists feedback entries for one point of sale, loaded from a SOAP web service, and opens screens
 * to view or create an entry. onCreate reads the intent extras and the stored user id, builds the
 * views and the progress dialog, and then calls loadFeedbackUsers. That method shows the dialog
 * and runs a new FeedbackUsersTask. The task builds its request on the UI thread, calls the
 * service in the background, and turns each response property into a FeedbackItem in a fresh list
 * and adapter. The same load runs again after a successful create, on swipe-to-refresh, and from
 * the retry button when the call fails.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class FeedbackUserActivity extends AppCompatActivity {
    FloatingActionButton addButton;
    /**
     * Stays null until a response with items arrives, and is then replaced as a whole on each such
     * response. Item clicks index into it by list position, so it must be the list the current
     * adapter was built from.
     */
    ArrayList<FeedbackItem> feedbackUsers;
    FeedbackUserAdapter feedbackAdapter;
    ListView feedbackListView;
    /**
     * Static, so it holds the badge of whichever instance ran onCreate last. It is reassigned on
     * every onCreate.
     */
    public static TextView notificationBadge;
    /**
     * Passed to startActivityForResult for the create screen. onActivityResult reloads only when
     * this code comes back together with RESULT_OK.
     */
    private int feedbackRequestCode = 1;
    /**
     * Read from preferences in onCreate, with 0 when absent, and sent with every request.
     */
    int userId;
    private ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;

    //Parameters
    String posCode;
    /**
     * namePos becomes the detail screen's bar title. appointmentId is only forwarded to the create
     * screen.
     */
    String namePos;
    String appointmentId;

    /**
     * A new instance is made for every load, because an AsyncTask can be executed only once.
     */
    private class FeedbackUsersTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        /**
         * Set from the network check in onPreExecute and forced to false if the call throws.
         * onPostExecute branches on it.
         */
        boolean connected;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Blocks on the network off the UI thread. The result is read later through
                // getResponse in onPostExecute.
                request.call();
            } catch (Exception e) {
                System.out.println(e.toString());
                // Any exception, not only a lack of network, takes the retry-dialog path.
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the request is fully built before
            // call() runs.
            NetworkChecker network = new NetworkChecker(getApplicationContext());
            connected = network.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_FEEDBACK_USERS.toString(), SoapActionName.WEB_SERVICE_GET_FEEDBACK_USERS.toString());
            request.addProperty("idUser ", userId);
            request.addProperty("posCode", posCode);
            request.addProperty("idLanguage ", getLanguageId());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            SoapObject response = request.getResponse();

            // Hides the spinner and shows a dialog that cannot be cancelled; its only button runs
            // loadFeedbackUsers, which shows the spinner again and starts a fresh task.
            if (!connected) {
                progressDialog.dismiss();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FeedbackUserActivity.this);
                alertDialog.setMessage(R.string.msgVerifyConn);
                alertDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadFeedbackUsers();
                    }
                });
                alertDialog.setCancelable(false);
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            } else {
                // An empty response keeps the previous list and adapter and only dismisses the
                // spinner.
                if (response.getPropertyCount() > 0) {
                    feedbackUsers = new ArrayList<>();

                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // Each item has its own try, so a row that is not a SoapObject, or whose
                        // ID_FEEDBACK or ID_USER does not parse as an int, is skipped while the
                        // rest still load. For example, five properties with one bad ID give four
                        // items.
                        try {
                            SoapObject item = (SoapObject) response.getProperty(i);
                            FeedbackItem feedbackItem = new FeedbackItem();
                            feedbackItem.setFeedbackId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_FEEDBACK")));
                            feedbackItem.setDate(item.getPrimitivePropertyAsString("DATE"));
                            feedbackItem.setUserId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_USER")));
                            feedbackItem.setPosCode(item.getPrimitivePropertyAsString("POS_CODE"));
                            feedbackItem.setTitle(item.getPrimitivePropertyAsString("TITLE"));
                            feedbackItem.setActivity(item.getPrimitivePropertyAsString("ACTIVITY"));
                            feedbackItem.setComments(item.getPrimitivePropertyAsString("COMMENTS"));
                            feedbackItem.setImagePath(item.getPrimitivePropertyAsString("IMAGE_PATH"));

                            feedbackUsers.add(feedbackItem);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A new adapter is built because feedbackUsers is a new list object; the old
                    // adapter still refers to the previous one.
                    feedbackAdapter = new FeedbackUserAdapter(FeedbackUserActivity.this, feedbackUsers);
                    feedbackListView.setAdapter(feedbackAdapter);
                }

                progressDialog.dismiss();
            }
        }
    }

    /**
     * Extras that are missing stay null.
     */
    private void loadIntentExtras() {
        posCode = getIntent().getStringExtra("posCode");
        namePos = getIntent().getStringExtra("namePos");
        appointmentId = getIntent().getStringExtra("AppointmentID");
    }

    // Maps the device language to the web service's language id
    private int getLanguageId() {
        String languageCode = getResources().getConfiguration().locale.getLanguage();

        // Only the language part of the locale is compared, so Spanish as spoken in Mexico gives
        // "es" and then 2. Any language other than en, es or pt also falls back to 2.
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

    private void loadFeedbackUsers() {
        progressDialog.show();
        FeedbackUsersTask task = new FeedbackUsersTask();
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled create, or any other request code, leaves the list as it is.
        if (requestCode == feedbackRequestCode && resultCode == RESULT_OK) {
            loadFeedbackUsers();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.feedback_user);

        // A custom bar layout replaces the default title. The up arrow it enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = findViewById(R.id.generic_bar_title);
        titleTextView.setText(getResources().getString(R.string.feedback_menu));

        ImageView alertNotificationImageView = findViewById(R.id.generic_notification_image_view);
        alertNotificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackUserActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // The count defaults to 0, which hides the badge. A stored 3 shows the text "3".
        int counter = sharedPreferences.getInt("notificationCounter", 0);
        notificationBadge = findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Must run before the loadFeedbackUsers call at the end, because onPreExecute sends
        // posCode.
        loadIntentExtras();

        feedbackListView = findViewById(R.id.feedback_user_list);
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedbackUserActivity.this, FeedbackUserDetailActivity.class);

                // A row can only be clicked once an adapter exists, and every adapter is built
                // from the current feedbackUsers, so the position is in range for it.
                intent.putExtra("idFeedback", feedbackUsers.get(position).getFeedbackId());
                intent.putExtra("title", feedbackUsers.get(position).getTitle());
                intent.putExtra("activity", feedbackUsers.get(position).getActivity());
                intent.putExtra("comments", feedbackUsers.get(position).getComments());
                intent.putExtra("imgPath", feedbackUsers.get(position).getImagePath());
                intent.putExtra("namePos", namePos);

                startActivity(intent);
            }
        });

        swipeRefresh = findViewById(R.id.refreshFeedbackUser);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the swipe indicator at once, and the progress dialog shows the loading
                // instead. notifyDataSetChanged acts on the current adapter; the new data appears
                // when onPostExecute sets a new adapter.
                swipeRefresh.setRefreshing(false);
                loadFeedbackUsers();

                if (feedbackAdapter != null) {
                    feedbackAdapter.notifyDataSetChanged();
                }
            }
        });

        addButton = findViewById(R.id.btnAddFeedbackUser);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackUserActivity.this, FeedbackCreateActivity.class);
                intent.putExtra("posCode", posCode);
                intent.putExtra("AppointmentID", appointmentId);

                // The result arrives in onActivityResult, which reloads the list on RESULT_OK.
                startActivityForResult(intent, feedbackRequestCode);
            }
        });

        // Must exist before loadFeedbackUsers runs, since that method calls show() on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // users of the same drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Read before the first load, because onPreExecute sends userId.
        userId = preferences.getInt("userId", 0);

        loadFeedbackUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow uses the same default back behaviour, which closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
