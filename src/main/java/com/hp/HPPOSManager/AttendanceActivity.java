/*
 * Shows one day's attendance as two swipeable tabs, a check-in page and a check-out page. Both are
 * fragments built with the same arguments: the selected role index under "idRole" and the day as
 * yyyy-MM-dd text under "date". onCreate reads the user's ids and the notification count from the
 * shared preferences file, fills in today's date, decides whether the role spinner is shown, and
 * then calls setupTabs to build the pager. Picking a date or a role updates the roleId or date
 * field and calls resetPager, which discards the current fragments and builds new ones from the
 * fresh values.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener, so onClick tells the date button apart by identity. The fields
 * roleId and date are the shared state that every pager rebuild reads.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate with the attendance message and a blue spinner; setCancelable(false) means
     * the user cannot dismiss it while it shows.
     */
    ProgressDialog progressDialog;

    // Fragments
    FragmentTabsAdapter pagerAdapter;
    /**
     * Holds the check-in page at index 0 and the check-out page at index 1, the same order in
     * which setupTabs adds the tabs.
     */
    ViewPager attendancePager;
    TabLayout tabLayout;

    private EditText dateEditText;
    private ImageButton dateButton;

    private Spinner roleSpinner;

    /**
     * This is the index of the selected spinner item, not a role id read from storage. It starts
     * at 0 and reaches the fragments as idRole.
     */
    public  int roleId;
    /**
     * Static, so it refers to the badge view of the most recently created instance of this
     * activity.
     */
    public static TextView notificationBadge;
    int userId;
    /**
     * The day shown in dateEditText and passed to the fragments, always as yyyy-MM-dd text.
     */
    public String date;
    int userCountryId, userRoleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever LocaleUtil changes is already in place when the
        // layout is inflated.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.attendance_activity);
        // The custom generic_bar view replaces the default title; the home-as-up arrow is kept and
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView barTitle;
        barTitle = (TextView) findViewById(R.id.generic_bar_title);

        // Truncate and ellipsize the text string
        barTitle.setMaxLines(1);
        barTitle.setEllipsize(TextUtils.TruncateAt.END);

        barTitle.setText(getResources().getString(R.string.attendance_menu));

        //Notification Icon
        ImageView genericNotificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        genericNotificationImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent notificationListIntent = new Intent(AttendanceActivity.this, NotificationActivity.class);
                startActivity(notificationListIntent);
            }
        });

        //Notification Counter Badge
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // A counter that was never stored reads as 0, which hides the badge.
        int notificationCounter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (notificationCounter == 0)
            notificationBadge.setVisibility(View.GONE);
        else
        {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        progressDialog = new ProgressDialog(AttendanceActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageAttendance));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(this);
        // mutate() gives this drawable its own state, so the blue tint does not spread to other
        // progress bars that share the same drawable.
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);

        dateEditText = (EditText) findViewById(R.id.dateAttendanceEditText);
        dateButton = (ImageButton) findViewById(R.id.btnStartDateAttendance);
        dateButton.setOnClickListener(this);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date seeds both the text field and the first fragment arguments that setupTabs
        // builds.
        date = dateFormat.format(Calendar.getInstance().getTime());
        dateEditText.setText(date);

        // Each preference read below falls back to 0 when its key is missing.
        roleId = 0;
        userCountryId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId", 0);
        userId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0);
        userRoleId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId", 0);

        roleSpinner = (Spinner) findViewById(R.id.roleAttendanceSpinner);

        // Only these two stored role ids get the role spinner. Every other role sees the date
        // centred and no spinner, so roleId stays 0 for them.
        if(userRoleId == 29 || userRoleId == 32 )
        {
            dateEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id)
                {
                    // The spinner position itself becomes roleId, so the order of the spinner's
                    // items must match what the fragments expect for idRole.
                    roleId = position;

                    // Relies on attendancePager, which setupTabs assigns at the end of onCreate.
                    resetPager();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
        else
        {
            dateEditText.setGravity(Gravity.CENTER);
            roleSpinner.setVisibility(View.GONE);
        }

        // Runs last so that the first fragments receive the date and roleId decided above.
        setupTabs();
    }

    /**
     * Builds the first pager: one Bundle shared by both fragments, two tabs added in the same
     * order as the fragment list, and listeners that link tabs and pages in both directions. It
     * must run only once, because a second call would add a second pair of tabs to tabLayout.
     */
    private void setupTabs()
    {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putInt("idRole",roleId);
        fragmentArguments.putString("date",date);

        List<Fragment> fragmentContainer = new ArrayList<Fragment>();
        AttendanceCheckInFragment checkInFragment = new AttendanceCheckInFragment();
        checkInFragment.setArguments(fragmentArguments);
        AttendanceCheckOutFragment checkOutFragment = new AttendanceCheckOutFragment();
        checkOutFragment.setArguments(fragmentArguments);
        fragmentContainer.add(checkInFragment);
        fragmentContainer.add(checkOutFragment);

        tabLayout = (TabLayout) findViewById(R.id.AttendanceTab);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_activity_check_in));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.title_activity_check_out));

        attendancePager = (ViewPager) findViewById(R.id.pagerAttendance);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragmentContainer);
        attendancePager.setAdapter(pagerAdapter);
        // Swiping the pager moves the tab selection; the tab listener below handles the other
        // direction.
        attendancePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Each tab selection rebuilds both fragments from the current roleId and date and installs
        // a new adapter before moving to the chosen tab, so the page shown always reflects the
        // latest filters. Swipes end here too, because the page-change listener selects the
        // matching tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Bundle fragmentArguments = new Bundle();
                fragmentArguments.putInt("idRole",roleId);
                fragmentArguments.putString("date",date);

                List<Fragment> fragmentContainer = new ArrayList<Fragment>();
                AttendanceCheckInFragment checkInFragment = new AttendanceCheckInFragment();
                checkInFragment.setArguments(fragmentArguments);
                AttendanceCheckOutFragment checkOutFragment = new AttendanceCheckOutFragment();
                checkOutFragment.setArguments(fragmentArguments);
                fragmentContainer.add(checkInFragment);
                fragmentContainer.add(checkOutFragment);

                pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragmentContainer);
                attendancePager.setAdapter(pagerAdapter);
                // tab.getPosition() is 0 for check-in and 1 for check-out, the same indexes as the
                // fragment list.
                attendancePager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {

            }
        });
    }

    /**
     * Does the same rebuild as onTabSelected but always returns to the check-in page at index 0.
     * It is called after a role or date change.
     */
    private void resetPager()
    {
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putInt("idRole",roleId);
        fragmentArguments.putString("date",date);

        List<Fragment> fragmentContainer = new ArrayList<Fragment>();
        AttendanceCheckInFragment checkInFragment = new AttendanceCheckInFragment();
        checkInFragment.setArguments(fragmentArguments);
        AttendanceCheckOutFragment checkOutFragment = new AttendanceCheckOutFragment();
        checkOutFragment.setArguments(fragmentArguments);
        fragmentContainer.add(checkInFragment);
        fragmentContainer.add(checkOutFragment);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragmentContainer);
        attendancePager.setAdapter(pagerAdapter);
        attendancePager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed()
    {
        // The layout is expected to contain this drawer. When the drawer is open, back only closes
        // it and the activity stays.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_attendance_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // The date button is the only view registered with this listener; any other view falls
        // through and nothing happens.
        if (v == dateButton)
        {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date. Inside onDateSet, these finals are hidden by the
            // callback parameters of the same names.
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(AttendanceActivity.this, R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Pads month and day to two digits. DatePicker months run from 0 to 11, so
                    // monthOfYear 0 and dayOfMonth 5 give the parts 01 and 05, matching the
                    // yyyy-MM-dd text made in onCreate.
                    date = year + "-" + ((String.valueOf(monthOfYear + 1).length() == 1)? "0"+String.valueOf(monthOfYear+1) : String.valueOf(monthOfYear+1)) + "-" +(String.valueOf(dayOfMonth).length() == 1 ? "0"+String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
                    dateEditText.setText(date);

                    // The new date goes to freshly built fragments, and the user is taken back to
                    // the check-in tab.
                    resetPager();
                }
            }, year, month, day);

            if(userCountryId != 13)
            {
            }
            // calendar still holds the moment it was created, so moving it back 365 days gives the
            // earliest date the picker allows.
            calendar.add(Calendar.DATE, -365);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());//MINIMUM DATE IS A YEAR AGO
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());//MAXIMUM DATE IS TODAY
            datePickerDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow enabled in onCreate behaves like the back key, so an open drawer closes
            // first.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {// After a pause OR at startup
        super.onResume();
    }
}
