/*
 * Shows one check-in record, read entirely from the launching Intent's extras. The record covers
 * the advisor's contact details, the point of sale, the scheduled and registered start times, and
 * an optional photo loaded into a WebView. onCreate calls loadIntentExtras before anything else so
 * that every view can be filled from the fields it sets. The notification icon and badge follow
 * the same pattern as the other attendance screens, reading the counter from the shared
 * preferences file.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Holds only values copied from the Intent; nothing here is written back or sent anywhere.
 */
public class AttendanceCheckInDetailActivity extends AppCompatActivity {

    String advisorName,advisorEmail,advisorCellphone,advisorRole,posName,scheduledTime,registeredTime,imagePath,startDate;
    private ProgressDialog progressDialog;
    int appointmentId;
    public static TextView notificationBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.attendance_checkin_detail);

        // Must come before the view setup below, which reads the fields it fills. startDate and
        // registeredTime must be present: getStringExtra returns null for a missing extra, and the
        // calls made on them would then throw.
        loadIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle;
        barTitle = (TextView) findViewById(R.id.generic_bar_title);
        barTitle.setText("Check In");

        //Notification Icon
        ImageView genericNotificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        genericNotificationImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent notificationListIntent = new Intent(AttendanceCheckInDetailActivity.this, NotificationActivity.class);
                startActivity(notificationListIntent);
            }
        });

        //Notification Counter Badge
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // A missing counter reads as 0 and hides the badge; any other value is shown as its
        // decimal text.
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0)
            notificationBadge.setVisibility(View.GONE);
        else
        {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        TextView advisorNameTextView = (TextView) findViewById(R.id.txtAdviserDetailAttendanceCheckIn);
        advisorNameTextView.setText(advisorName);
        TextView advisorEmailTextView = (TextView) findViewById(R.id.txtAdviserEmailDetailAttendanceCheckIn);
        advisorEmailTextView.setText(advisorEmail);
        TextView advisorCellTextView = (TextView) findViewById(R.id.txtAdviserCellphoneDetailAttendanceCheckIn);
        advisorCellTextView.setText(advisorCellphone);
        TextView advisorRoleTextView = (TextView) findViewById(R.id.txtAdviserRoleDetailAttendanceCheckIn);
        advisorRoleTextView.setText(advisorRole);

        TextView posTextView = (TextView) findViewById(R.id.txtPosDetailAttendanceCheckIn);
        posTextView.setText(posName);

        String date = startDate;
        // Keeps only the text before the first T of an ISO-style value, so "yyyy-MM-ddTHH:mm:ss"
        // becomes "yyyy-MM-dd". A value with no T is used whole.
        if(date.contains("T"))
        {
            date = date.substring(0,date.indexOf("T"));
        }
        TextView startTimeTextScheduledView = (TextView) findViewById(R.id.txtScheduledStartTimeDetailAttendanceCheckIn);
        // Joins the date part and scheduledTime with a single space.
        startTimeTextScheduledView.setText(date + " " + scheduledTime);
        TextView startTimeTextRegisteredView = (TextView) findViewById(R.id.txtRegisteredStartTimeDetailAttendanceCheckIn);
        // Every T becomes a space, so a full ISO-style timestamp reads as a date and a time
        // separated by a space.
        startTimeTextRegisteredView.setText(registeredTime.replace("T"," "));

        // An absent or empty path leaves the WebView with no content.
        if(imagePath != null && !imagePath.isEmpty())
        {
            // htmlEncode escapes quotes and angle brackets in the path so that it stays inside the
            // src attribute.
            imagePath = "<img src=\"" + TextUtils.htmlEncode(imagePath) + "\" />";
            // The width of 100% makes the image scale to the width of the WebView.
            imagePath = imagePath.replace("<img", "<img \" + alt=\"pageNo\" height=\"auto\" width=\"100%\" ");
            String html ="<html><body>" + imagePath + "</body></html>";
            WebView picture = (WebView) findViewById(R.id.wbImageDetailAttendanceCheckIn);
            // loadData uses the markup itself as the page; the image is then fetched from the
            // encoded path.
            picture.loadData(html,"text/html","UTF-8");
        }

        progressDialog = new ProgressDialog(AttendanceCheckInDetailActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageAttendance));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
    }

    private void loadIntentExtras()
    {
        Intent intent = getIntent();
        // A missing extra comes back as 0 for the id and as null for each string. The keys must
        // match the ones set by whatever starts this screen.
        appointmentId = intent.getIntExtra("idAppointmentActivity", 0);
        advisorName = intent.getStringExtra("nameAdvisor");
        advisorEmail = intent.getStringExtra("emailAdviser");
        advisorCellphone = intent.getStringExtra("cellphoneAdviser");
        advisorRole = intent.getStringExtra("roleAdviser");
        posName = intent.getStringExtra("namePos");
        startDate = intent.getStringExtra("startDate");
        scheduledTime = intent.getStringExtra("scheduledTime");
        registeredTime = intent.getStringExtra("registeredTime");
        imagePath = intent.getStringExtra("imgPath");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The up arrow enabled in onCreate behaves like the back key.
        if(id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
