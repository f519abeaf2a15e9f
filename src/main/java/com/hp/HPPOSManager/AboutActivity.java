/*
 * Shows the about screen with the app version under a shared custom title bar, and closes on back
 * or on the bar's up arrow.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class AboutActivity extends AppCompatActivity
{
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.activity_about);

        //region Custom bar configuration
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Enables the up arrow, whose android.R.id.home item is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleBar = (TextView) findViewById(R.id.generic_bar_title);
        titleBar.setText(getResources().getString(R.string.about_menu));

        ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
        // The shared bar layout carries a notification icon and a counter badge; this screen hides
        // both.
        notificationImageView.setVisibility(View.GONE);

        TextView notification = findViewById(R.id.generic_notification_counter_badge);
        notification.setVisibility(View.GONE);
        //endregion

        AppCompatTextView appVersionText = findViewById(R.id.appVersionTxt);
        // The version is a fixed literal, not read from the package info, so it changes only when
        // this line does.
        appVersionText.setText("2.0.53");
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        // After finish() for the up arrow, the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
