/*
 * Keeps the Application instance in a static field when the app starts, so code without a Context
 * of its own can reach the app context and the default preferences.
 */
package com.norlavik.pvpskins;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyApp extends Application
{

    private static MyApp sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return sInstance;
    }

    /**
     * The default shared preferences, the same file that TwoActivity keeps save_skin in.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }
}
