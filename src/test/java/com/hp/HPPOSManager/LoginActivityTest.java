/*
 * Drives the login screen through Robolectric and checks four things: what reaches the backend
 * from startBackend, what shows as field errors, dialogs and started screens, and what lands in
 * shared preferences. backend.received is read as an ordered log of requests, so tests note its
 * size before acting and compare afterwards. Replies are handled off the main thread, so results
 * are polled with Ui.waitFor. The language tests store a choice and then build a second
 * LoginActivity from the restart intent to see it applied.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.Map;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    /**
     * Handle on the backend; its received list holds each request as a map of field names to
     * values, with the call's name under "operation".
     */
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        // Fetched before every test so each test can read the requests it caused.
        backend = Backend.get();
    }

    @Test
    public void wrongPasswordReachesTheBackendAndIsRefusedOnScreen() throws Exception
    {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText("adviser@example.com");
        password.setText("not-the-password");
        // On a first sign-in the click brings up the terms dialog, and the request goes out only
        // after its positive button.
        login.findViewById(R.id.email_sign_in_button).performClick();
        // The first sign-in asks to accept the terms, then goes on.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The refusal arrives off the main thread, so the test polls for the error instead of
        // asserting at once.
        Ui.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        // The newest entry in the log is expected to be the authentication call carrying the typed
        // email.
        Map<String, String> request = backend.received.get(backend.received.size() - 1);
        assertEquals("authenticateUser", request.get("operation"));
        assertEquals("adviser@example.com", request.get("email"));
        // A refused login leaves userId at its default of 0, so no user was stored.
        assertEquals(0, login.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0));
    }

    @Test
    public void thePrivacyLineAndTheTermsLinkToTheirPages() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tapLink fires the first clickable span and returns the data of the intent it started,
        // which is the page the link opens.
        assertEquals("https://legal.example/privacy", tapLink(login.findViewById(R.id.politicsLogin)));

        // The sign-in click shows the terms dialog even with empty fields, and its message view
        // holds the terms link.
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals("https://legal.example/terms", tapLink(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    /** A tap on the text's link, as LinkMovementMethod hands it on; returns the page it opens. */
    private static String tapLink(TextView text)
    {
        // Without LinkMovementMethod the spans would not react to touch, so this check proves the
        // link is really tappable.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The span's onClick starts a view intent, which Robolectric records on the application;
        // its data string is the URL.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() throws Exception
    {
        // Session.signIn returns the intent the login screen started, here aimed at MainActivity.
        Intent main = Session.signIn("supervisor@example.com", "super1");

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The supervisor account is stored as user 2, role 2, country 1.
        assertEquals(2, Session.preferences().getInt("userId", 0));
        assertEquals(2, Session.preferences().getInt("userRoleId", 0));
        assertEquals(1, Session.preferences().getInt("userCountryId", 0));
    }

    @Test
    public void anEmailWithoutAtAndAShortPasswordAreCaughtBeforeAnythingIsSent() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        email.setText("adviser.example.com");
        password.setText("adv");
        // The log size before the click; the same size afterwards means no request went out.
        int sent = backend.received.size();

        login.findViewById(R.id.email_sign_in_button).performClick();

        // Both fields are flagged in one pass, so validation does not stop at the first error.
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void aStoredUserGoesStraightToMain() throws Exception
    {
        // Leaves a signed-in user in preferences before the login screen is built.
        Session.signIn("adviser@example.com", "adviser1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With a stored user, the login screen forwards to MainActivity and finishes itself during
        // setup.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aLanguageFromTheMenuIsKeptAndTheLoginScreenReopensInIt() throws Exception
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Choosing a language from the options menu stores its code and restarts the login screen.
        shadowOf(login).clickMenuItem(R.id.languagePortuguese);

        assertEquals("pt", login.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE).getString("language", ""));
        Intent again = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // Building from the restart intent shows the stored choice in effect: the button now reads
        // in Portuguese.
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals("Entrar", ((Button) reopened.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void aPhoneInAnotherLanguageIsAskedToChooseOne() throws Exception
    {
        // Setting both the resource qualifiers and the default locale makes the phone French,
        // which is not among the offered languages, so the chooser opens during setup.
        RuntimeEnvironment.setQualifiers("fr");
        Locale.setDefault(Locale.FRENCH);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three languages are offered; item 0 stores "es".
        assertEquals(3, choice.getListView().getCount());
        shadowOf(choice.getListView()).performItemClick(0);

        assertEquals("es", login.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE).getString("language", ""));
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Iniciar sesión", ((Button) reopened.findViewById(R.id.email_sign_in_button)).getText().toString());
        // The choice started only one screen, so the queue is empty once that one is read.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
