/*
 * Shows one notification and, when it arrives marked unread, reports it as read to the server for
 * the current user. onCreate reads the intent extras and two shared-preference values, builds the
 * custom action bar, fills the three text views, and calls markAsReadIfUnread last so that the id
 * and status it needs are already loaded. The action bar's bell opens NotificationActivity, and
 * its badge shows the stored unread count. MarkReadTask builds the SOAP request on the UI thread
 * and sends it on a background thread. Back and the action-bar up arrow both finish with
 * RESULT_OK.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Detail view for a notification. Full title, message, and date are passed as
 * intent extras; the notification id and read status are read from extras plus
 * the logged-in user from SharedPreferences. If the notification was unread,
 * its status is updated in the webservice on open.
 */
public class NotificationDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Static, so all instances of this screen share one reference; onCreate points it at the
     * newest screen's badge, and onDestroy releases it only if it still belongs to the screen
     * being destroyed.
     */
    public static TextView notificationCounterBadge;

    int notificationId;
    String title;
    String message;
    String date;
    /**
     * Boxed and null until loadIntentExtras runs; markAsReadIfUnread unboxes it, so calling that
     * method earlier would throw a NullPointerException.
     */
    Boolean status;
    int userId;

    private ProgressDialog progressDialog;

    /**
     * Missing extras fall back to 0 for the id, null for the strings and false for the status, so
     * a notification opened without a status extra is treated as unread and reported.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        notificationId = intent.getIntExtra("idNotification", 0);
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        date = intent.getStringExtra("date");
        status = intent.getBooleanExtra("status", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.notification_detail);

        loadIntentExtras();

        // Defaults to 0 when no user is stored; the value is sent unchanged as idUser.
        userId = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("userId", 0);

        // Add Action Bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleField = (TextView) findViewById(R.id.generic_bar_title);
        titleField.setMaxLines(1);
        titleField.setEllipsize(TextUtils.TruncateAt.END);
        titleField.setText(getResources().getString(R.string.notification_title));

        // View Notifications
        ImageView genericNotification = (ImageView) findViewById(R.id.generic_notification_image_view);
        genericNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationDetailActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Unread count from the same preferences file; 0 hides the badge, while for example 7
        // shows the text "7".
        int counter = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("notificationCounter", 0);

        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0) {
            notificationCounterBadge.setVisibility(View.GONE);
        } else {
            notificationCounterBadge.setText(Integer.toString(counter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        // Populate fields
        TextView textBoxTitle = (TextView) findViewById(R.id.txtTitleDetailNotification);
        textBoxTitle.setText(title);

        // This view shows the message body; the date goes into the creation-date view below.
        TextView textBoxMessage = (TextView) findViewById(R.id.txtMessageDetailNotification);
        textBoxMessage.setText(message);

        TextView textBoxCreationDate = (TextView) findViewById(R.id.txtCreationDateDetailNotification);
        textBoxCreationDate.setText(date);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.dialogTitlePublishing));
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // progress bars that share the same drawable resource.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);

        markAsReadIfUnread();
    }

    public void markAsReadIfUnread() {
        if (!status) {
            new MarkReadTask().execute();
        }
    }

    /**
     * onPreExecute runs on the UI thread and builds the request from notificationId and userId,
     * doInBackground makes the network call, and onPostExecute reads the response back on the UI
     * thread.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean isConnected;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker nc = new NetworkChecker(getBaseContext());
            isConnected = nc.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_NOTIFICATION_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_NOTIFICATION_STATUS.toString());
            request.addProperty("idNotification", notificationId);
            request.addProperty("idUser", userId);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the call is only printed and the task still ends normally, so
                // nothing reaches the user and onPostExecute still runs.
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (request.getPrimitiveResponse() != null) {
                Integer.parseInt(request.getPrimitiveResponse().toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Identity check: if a newer instance of this screen has taken over the static field, its
        // badge reference is left in place.
        if (notificationCounterBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationCounterBadge = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Set before super so that a caller that started this screen for a result receives
        // RESULT_OK, whether the user leaves with back or with the up arrow.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed so it gives the same result code as the back
        // key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
