package com.hp.HPPOSManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;

/** The camera app's part: writes a picture to the file the app named in the capture intent. */
final class Camera
{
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
