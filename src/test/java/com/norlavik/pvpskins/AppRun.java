package com.norlavik.pvpskins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norlavik.pvpskins.activities.TwoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import skinsite.SkinSite;

/**
 * Starts the app as Android would, from the manifest's launcher intent, against the skin-site
 * stand-in on this machine.
 */
public class AppRun
{

    public static final File SKINS = new File(System.getProperty("skins", "stubs/site/skins"));

    public SkinSite site;

    public TwoActivity start() throws IOException, ReflectiveOperationException {
        site = new SkinSite(SKINS);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("skin_site", site.getUrl()).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        TwoActivity activity = (TwoActivity) Robolectric.buildActivity(main, launch).setup().get();
        awaitSkin(activity);
        return activity;
    }

    /**
     * Waits until the pending fetch ends: its skin shown, or its failure toasted.
     */
    public static void awaitSkin(TwoActivity activity) {
        await(() -> activity.load.getVisibility() != android.view.View.VISIBLE
                || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public void stop() {
        site.stop();
    }
}
