/*
 * Shows one feedback entry entirely from values passed in the intent, with no service call.
 * onCreate reads the extras, sets the bar title to the point-of-sale name, and fills the title,
 * activity and comments text views. When an image path is given, it is wrapped in a small HTML
 * page and shown in a WebView. The notification icon and badge are set up from shared preferences
 * the same way as on the list screen.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class FeedbackUserDetailActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    /**
     * Static and reassigned on each onCreate, so it points at the badge of the latest instance.
     */
    public static TextView notificationBadge;

    //Parameters
    int feedbackId;
    String title;
    String activityName;
    String comments;
    String imagePath;
    String namePos;

    private void loadIntentExtras() {
        // Falls back to 0 when the extra is missing. The string extras fall back to null.
        feedbackId = getIntent().getIntExtra("idFeedback", 0);
        title = getIntent().getStringExtra("title");
        activityName = getIntent().getStringExtra("activity");
        comments = getIntent().getStringExtra("comments");
        imagePath = getIntent().getStringExtra("imgPath");
        namePos = getIntent().getStringExtra("namePos");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.feedback_user_detail);

        // Runs before the bar title is set, because the title uses namePos.
        loadIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = findViewById(R.id.generic_bar_title);
        // The point-of-sale name serves as the title here, not the feedback title, which goes into
        // the body instead.
        titleTextView.setText(namePos);

        ImageView alertNotificationImageView = findViewById(R.id.generic_notification_image_view);
        alertNotificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedbackUserDetailActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int counter = sharedPreferences.getInt("notificationCounter", 0);
        notificationBadge = findViewById(R.id.generic_notification_counter_badge);
        // A stored count of 0 hides the badge; any other count is shown as its number.
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        TextView titleContentTextView = findViewById(R.id.txtTitleDetailUserFeedback);
        TextView activityContentTextView = findViewById(R.id.txtActivityDetailUserFeedback);
        TextView commentsContentTextView = findViewById(R.id.txtCommentsDetailUserFeedback);

        titleContentTextView.setText(title);
        activityContentTextView.setText(activityName);
        commentsContentTextView.setText(comments);

        // A null or empty path skips the WebView, so it keeps whatever its layout shows.
        if (imagePath != null && !imagePath.isEmpty()) {

            // The image path holds an HTML <img> tag; stretch it to the view's width
            imagePath = imagePath.replace("<img", "<img \" + alt=\"pageNo\" height=\"auto\" width=\"100%\" ");
            String htmlData = "<html><body>" + imagePath + "</body></html>";

            WebView webView = findViewById(R.id.wbImageDetailUserFeedback);
            // The HTML string is rendered directly as page content. The img tag then loads its own
            // source.
            webView.loadData(htmlData, "text/html", "UTF-8");
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen through the default back behaviour.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
