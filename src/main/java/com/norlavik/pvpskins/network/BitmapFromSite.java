/*
 * Runs one download per execute. onPreExecute puts the activity into its loading state on the main
 * thread. doInBackground reads the site and decodes the PNG off the main thread. onPostExecute
 * then hands the bitmap to the activity or shows a toast.
 */
package com.norlavik.pvpskins.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norlavik.pvpskins.MyApp;
import com.norlavik.pvpskins.R;
import com.norlavik.pvpskins.activities.TwoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches skin N as <site>/N.png. The site is the skin_site string, unless a preference of the same
 * name overrides it. A failed download toasts and leaves the loading state on.
 */
public class BitmapFromSite extends AsyncTask<Integer, Void, Bitmap>
{

    private final TwoActivity mActivity;

    public BitmapFromSite(Context context) {
        // The context must be a TwoActivity; any other kind throws ClassCastException here.
        mActivity = (TwoActivity) context;
    }

    @Override
    protected void onPreExecute() {
        mActivity.setSkinInv();
    }

    @Override
    protected Bitmap doInBackground(Integer... number) {
        String site = MyApp.getSharedPreferences().getString("skin_site", mActivity.getString(R.string.skin_site));
        try {
            // Only the first number is used; for a site S and number 7 the address is S/7.png.
            HttpURLConnection connection = (HttpURLConnection) new URL(site + "/" + number[0] + ".png").openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that isn't an image, and onPostExecute treats
                // that like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // This covers a bad URL and connection failures, as well as HTTP error statuses, for
            // which getInputStream throws.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mActivity.setSkinBitmap(bitmap);
        } else {
            Toast.makeText(mActivity, R.string.skin_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
