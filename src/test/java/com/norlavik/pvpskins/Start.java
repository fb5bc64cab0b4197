/*
 * Launches the app under Robolectric the way the launcher would. It starts a local skin site and
 * points the skin_site preference at it, then builds the manifest's launcher activity. Next it
 * steps the main looper until the loading view is no longer visible. Finally it draws the window
 * into a PNG and prints the counter, skin size, view mode and remove-ads state.
 */
package com.norlavik.pvpskins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.norlavik.pvpskins.activities.TwoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import skinsite.SkinSite;

/**
 * Starts the app as Android would, from the manifest's launcher intent, against the skin-site
 * stand-in on this machine. Run alone (see README), it pictures the screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{

    /**
     * The folder the skin site serves comes from the skins system property, or else this relative
     * default.
     */
    public static final File SKINS = new File(System.getProperty("skins", "stubs/site/skins"));

    public SkinSite site;

    public TwoActivity launch() throws IOException, ReflectiveOperationException {
        site = new SkinSite(SKINS);
        // commit writes synchronously, so the preference is in place before the activity is built
        // and any download reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("skin_site", site.getUrl()).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Looking up the launcher class instead of naming it keeps the test tied to the manifest.
        // The cast to TwoActivity below fails if the launcher is some other class.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // window exists and can be drawn.
        TwoActivity activity = (TwoActivity) Robolectric.buildActivity(main, launch).setup().get();
        awaitSkin(activity);
        return activity;
    }

    public static void awaitSkin(TwoActivity activity) {
        // A failed download leaves the loading state on, as BitmapFromSite does, so this waits for
        // the timeout instead of returning.
        await(() -> activity.load.getVisibility() != View.VISIBLE);
    }

    public static void await(BooleanSupplier done) {
        // There is a ten-second limit on wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Work posted to the main thread, such as an AsyncTask's onPostExecute, runs only when
            // the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background work such as the download time to progress
                // between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /**
     * Call this only after launch, which creates the site.
     */
    public void stop() {
        site.stop();
    }

    @Test
    public void start() throws Exception {
        TwoActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative; the target folder must already exist, or opening the stream
        // throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Counter: " + activity.txt.getText() + "; skin " + activity.mainBitmap.getWidth() + "x"
                + activity.mainBitmap.getHeight() + " in the " + (activity.show3D ? "3D" : "2D") + " view; remove-ads "
                + (activity.removerAds.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "; picture: " + file);
        stop();
    }
}
