/*
 * Turns a bitmap into Base64 text of its PNG bytes and back again, so a skin can travel as a
 * string, for example in an intent extra.
 */
package com.norlavik.pvpskins.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Util
{

    /**
     * The bitmap as PNG bytes in Base64.
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String text) {
        byte[] png = Base64.decode(text, Base64.DEFAULT);
        // Returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
