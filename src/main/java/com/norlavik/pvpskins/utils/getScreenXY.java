/*
 * Reads the current display height, in pixels, from a context's display metrics.
 */
package com.norlavik.pvpskins.utils;

import android.content.Context;

public class getScreenXY
{

    /**
     * The display height in pixels.
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
