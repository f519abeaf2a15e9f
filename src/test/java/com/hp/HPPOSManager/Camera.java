package com.hp.HPPOSManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The camera app's part: writes a picture to the file the app named in the capture intent. */
final class Camera
{
    /**
     * Forgets the folders FileProvider keeps from an earlier test: each Robolectric test gets new
     * app folders, while a device keeps the same ones for the life of the process.
     */
    static void newProcess() throws Exception
    {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The file behind the FileProvider address (res/xml/file_paths: "pictures" is the app's Pictures folder). */
    static File target(Context context, Intent capture)
    {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
    }

    static File writePhoto(Context context, Intent capture) throws Exception
    {
        File photo = target(context, capture);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try(FileOutputStream out = new FileOutputStream(photo))
        {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }
}
