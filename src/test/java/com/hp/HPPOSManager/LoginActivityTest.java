package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void wrongPasswordReachesTheBackendAndIsRefusedOnScreen() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText("adviser@example.com");
        password.setText("not-the-password");
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The first sign-in asks to accept the terms, then goes on.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        Map<String, String> request = backend.received.get(backend.received.size() - 1);
        assertEquals("authenticateUser", request.get("operation"));
        assertEquals("adviser@example.com", request.get("email"));
        assertEquals(0, login.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", 0).getInt("userId", 0));
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() throws Exception
    {
        Intent main = Session.signIn("supervisor@example.com", "super1");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, Session.preferences().getInt("userId", 0));
        assertEquals(2, Session.preferences().getInt("userRoleId", 0));
        assertEquals(1, Session.preferences().getInt("userCountryId", 0));
    }
}
