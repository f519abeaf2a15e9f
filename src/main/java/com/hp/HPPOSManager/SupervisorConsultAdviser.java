/*
 * Shows one adviser's details as a read-only form. onCreate applies the saved language and sets up
 * the custom action bar, whose notification icon opens NotificationActivity and whose badge shows
 * the counter stored in the UserPreferences file. It then copies the adviser's fields from the
 * launching intent's string extras into the inputs and disables every input. The public static
 * badge reference is set each time a screen is created and cleared in onDestroy only while it
 * still belongs to that screen. The up arrow closes the screen.
 */
package com.hp.HPPOSManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class SupervisorConsultAdviser extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Static, so it points at the badge of the most recently created screen of this class until
     * that screen is destroyed.
     */
    public static TextView notificationBadge;
    EditText uIdInput;
    EditText roleInput;
    EditText supervisorInput;
    CheckBox activeCheckBox;

    int userRoleId;
    String firstName;
    String supervisorName;
    String lastName;
    String mail;
    String phone;
    String roleName;
    String supervisorId;
    String uId;
    /**
     * Static, so it holds the role id extra of the most recently created screen of this class.
     * Unlike the badge, it is never cleared.
     */
    public static String roleId;
    boolean active;
    String activeText;
    EditText idInput;
    EditText phoneInput;
    EditText nameInput;
    EditText lastNameInput;
    EditText emailInput;
    String idUser;
    String idUserAlt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.supervisor_consult_asesor);
        // Replaces the default title with the generic_bar custom view. The home-as-up arrow
        // enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = (TextView) findViewById(R.id.generic_bar_title);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setText(getResources().getString(R.string.adviser_consult_title));

        ImageView imageView = findViewById(R.id.generic_notification_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupervisorConsultAdviser.this, NotificationActivity.class);
                startActivity(intent);
            }
        });


        //*NOTIFICATION COUNTER INITIALIZATION
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // A missing counter reads as 0, which hides the badge. A stored 5 shows the text "5".
        int counter = prefs.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0)
        {
            notificationBadge.setVisibility(View.GONE);
        }
        else
        {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        nameInput = findViewById(R.id.adviser_name);
        lastNameInput = findViewById(R.id.adviser_last_name);
        idInput = findViewById(R.id.adviser_id);
        emailInput = findViewById(R.id.adviser_email);
        phoneInput = findViewById(R.id.adviser_phone);
        uIdInput = findViewById(R.id.adviser_id);

        idUser = getIntent().getStringExtra("idUser");

        //Get the user id/role id to know what they're doing here
        SharedPreferences prefs2 = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        userRoleId = prefs2.getInt("userRoleId", 0);
        idUserAlt = getIntent().getStringExtra("id_User");
        roleId = getIntent().getStringExtra("roleId");
        activeText = getIntent().getStringExtra("active"); //Find out whether or not the selected advisor is active or inactive

        //Get the advisor's first name and set it to first name
        firstName = getIntent().getStringExtra("fname");
        // A missing extra gives null, which the field shows as empty text.
        nameInput.setText(firstName);

        //Get the advisor's last name and set it
        lastName = getIntent().getStringExtra("lname");
        lastNameInput.setText(lastName);

        //Get advisor's phone number and set it
        phone = getIntent().getStringExtra("phone");
        phoneInput.setText(phone);

        //Get advisor's email
        mail = getIntent().getStringExtra("mail");
        emailInput.setText(mail);

        //Get advisor's uId
        uId = getIntent().getStringExtra("uId");
        uIdInput.setText(uId);

        //Get advisor's supervisor info
        supervisorId = getIntent().getStringExtra("supervisorID");
        supervisorName = getIntent().getStringExtra("supervisorName");

        //Get advisor's role information
        roleName = getIntent().getStringExtra("roleName");
        roleInput = findViewById(R.id.adviser_role);
        roleInput.setText(roleName);

        //Set supervisor information
        supervisorInput = findViewById(R.id.adviser_supervisor);
        supervisorInput.setText(supervisorName);

        //Find out whether or not the user is active and set the active checkbox accordingly
        activeCheckBox = findViewById(R.id.active_user);
        // matches is a whole-string regex match, so only the exact text "true" checks the box.
        // "True", "1" or "true " leave it unchecked. The active extra must be present, since a
        // null activeText would throw here.
        if (activeText.matches("true")) {
            activeCheckBox.setChecked(true);
            active = true;
        } else {
            activeCheckBox.setChecked(false);
            active = false;
        }


        //Disable all editing options
        nameInput.setEnabled(false);
        lastNameInput.setEnabled(false);
        phoneInput.setEnabled(false);
        emailInput.setEnabled(false);
        uIdInput.setEnabled(false);
        roleInput.setEnabled(false);
        supervisorInput.setEnabled(false);
        activeCheckBox.setEnabled(false);
    }


    @Override
    protected void onDestroy() {
        // Compares references. If a newer screen of this class has since replaced the static
        // badge, that badge is left alone. Only this screen's own view is cleared, so a destroyed
        // layout is not kept reachable through the static field.
        if (notificationBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationBadge = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate arrives as android.R.id.home. Finishing returns to the
        // previous screen, and the call still falls through to the superclass.
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
