package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Signs in through the launcher against the SOAP back end stand-in, as a user does. */
final class Session
{
    /** Returns the intent LoginActivity starts on success (MainActivity's); the preferences login writes are then set. */
    static Intent signIn(String email, String password) throws Exception
    {
        Backend.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        if(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> preferences().getInt("userId", 0) != 0);
        return shadowOf(login).getNextStartedActivity();
    }

    static android.content.SharedPreferences preferences()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
    }
}
