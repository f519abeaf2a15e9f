/*
 * Shows a single help message passed in the intent, with no service call. The subtitle becomes the
 * bar title, the message text fills the body with its paragraph marks turned into blank lines, and
 * the OK button, the up arrow and back all close the screen the same way.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class HelpInformativeActivity extends AppCompatActivity {
    public static TextView notificationBadge;

    //Parameters
    int helpId;
    String message;
    String subtitle;

    private void loadIntentExtras() {
        // Falls back to 0 when the extra is missing. The string extras fall back to null.
        helpId = getIntent().getIntExtra("idHelp", 0);
        message = getIntent().getStringExtra("messageHelp");
        subtitle = getIntent().getStringExtra("subtitleHelp");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.help_informative);

        loadIntentExtras();

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = findViewById(R.id.generic_bar_title);
        titleTextView.setText(subtitle);

        ImageView alertNotificationImageView = findViewById(R.id.generic_notification_image_view);
        alertNotificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpInformativeActivity.this, NotificationActivity.class);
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

        // The service marks paragraph breaks with a literal "\n "
        TextView messageTextView = findViewById(R.id.lblHelpInformative);
        // The Java literal "\\n " matches a backslash, the letter n and a space. For example, a
        // message of A, then that backslash-n and a space, then B, becomes A, two line separators
        // and B, which leaves one blank line between them.
        messageTextView.setText(message.replace("\\n ", System.getProperty("line.separator") + System.getProperty("line.separator")));

        Button okButton = findViewById(R.id.btnHelpOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK takes the same path as the back key and the up arrow.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, which here keeps the default behaviour of
        // closing the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
