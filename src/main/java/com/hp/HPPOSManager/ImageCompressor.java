package com.hp.HPPOSManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns a camera photo into the JPEG bytes that are uploaded with a check or a price
 * registration. The photo is decoded scaled down so that its longer side is at most MAX_SIZE
 * pixels, then compressed at JPEG_QUALITY; nothing is written to disk.
 */
public class ImageCompressor {

    private static final int MAX_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * The context is not needed to compress; callers pass their base context.
     */
    public ImageCompressor(Context context) {
    }

    /**
     * Throws IllegalArgumentException when the file cannot be decoded as an image, e.g. when the
     * camera wrote nothing to it; the check-in screens catch it and ask for a new photo.
     */
    public byte[] compressToBytes(String path) {
        // The first decode only reads the size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Halve while the result stays at least MAX_SIZE, e.g. 4000x3000 is decoded at 2000x1500.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode image: " + path);
        }

        // The rest of the way is scaled exactly, keeping the aspect ratio: 2000x1500 becomes
        // 1280x960.
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longerSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        bitmap.recycle();
        return stream.toByteArray();
    }
}
