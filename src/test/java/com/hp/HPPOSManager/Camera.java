package com.hp.HPPOSManager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The camera app's part: writes a picture to the file the app named in the capture intent. */
final class Camera
{
    /** The file behind the FileProvider address (res/xml/file_paths: "pictures" is the app's Pictures folder). */
    static File target(Context context, Intent capture)
    {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
    }

    /** Writes a JPEG picture of the given size there. */
    static File writePhoto(Context context, Intent capture, int width, int height) throws Exception
    {
        File photo = target(context, capture);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }
}
