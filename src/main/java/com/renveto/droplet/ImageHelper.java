package com.renveto.droplet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes the pictures that image fields keep beside the data file.
 */
public class ImageHelper {

    /**
     * Decodes the file scaled down to fit within maxWidth x maxHeight, keeping its aspect ratio.
     * Returns null when the file is not an image.
     */
    public static Bitmap loadThumbnail(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight)
            options.inSampleSize *= 2;
        Bitmap sampled = BitmapFactory.decodeFile(file.getPath(), options);
        if (sampled == null)
            return null;

        float scale = Math.min((float) maxWidth / sampled.getWidth(), (float) maxHeight / sampled.getHeight());
        if (scale >= 1.0f)
            return sampled;
        return Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
    }

    public static Bitmap loadImage(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Writes the bitmap as a PNG, creating the folder when needed. Returns false if it could not.
     */
    public static boolean saveImage(Bitmap image, File file) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists())
            folder.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            return image.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
