/*
 * Saves a bitmap as a PNG in the shared Pictures folder. It registers the file with the media
 * scanner only when the write succeeded, and shows a toast either way.
 */
package com.norlavik.pvpskins.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.norlavik.pvpskins.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadBitmapToGallery
{

    /**
     * Writes name.png to the public Pictures folder, lets the gallery scan it and toasts the outcome.
     */
    public static void downloaderSkin(String name, Context context, Bitmap bitmap) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // An existing file with the same name is overwritten.
        File file = new File(folder, name + ".png");
        boolean saved;
        // The result is ignored; if the folder cannot be made, opening the stream fails and is
        // reported as not saved.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded, so saved also covers that
            // case.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            saved = false;
        }
        if (saved) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        }
        Toast.makeText(context, saved ? R.string.saved : R.string.save_failed, Toast.LENGTH_SHORT).show();
    }
}
