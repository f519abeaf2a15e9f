package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import backend.SoapBackend;

/** What the user does on the price and feedback screens, and what the tests read back. */
final class PriceFeedbackSteps
{
    /** Types one character at a time, as the keyboard does, so the per-country formatting runs. */
    static void type(EditText field, String text)
    {
        field.setText("");
        for(char c : text.toCharArray())
            field.append(String.valueOf(c));
    }

    /** The camera is played by Robolectric: it writes a JPEG where the app asked and returns OK. */
    static void takePhoto(Activity activity) throws Exception
    {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Camera.writePhoto(activity, camera.intent, 64, 48);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Grants the camera and storage permissions. */
    static void cameraReady() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on screen. */
    static String message()
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Checks the dialog on screen says the message, then taps its positive button. */
    static void confirm(String expectedMessage)
    {
        assertEquals(expectedMessage, message());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if(dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The address the stand-in gave the last photo uploaded. */
    static String lastPhotoUrl(SoapBackend backend)
    {
        synchronized(backend)
        {
            SoapBackend.Table images = backend.tables.get("IMAGES");
            return images.get(images.rows.get(images.rows.size() - 1), "URL");
        }
    }
}
