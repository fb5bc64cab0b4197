/*
 * Drives TwoActivity under Robolectric and checks its skin browser end to end: which skin number
 * is shown and saved, the 2D and 3D views, downloads, hand-offs to other apps, ads and the
 * remove-ads purchase, and the permission and consent dialogs. Each test gets an activity from the
 * Start instance's launch and acts on it by clicking views by id or calling its handlers directly.
 * It then asserts on the activity's public fields, the default preferences, the latest toast and
 * the intents it started. Shown images are compared with the numbered PNGs decoded from
 * Start.SKINS. tearDown runs app.stop and StoreOwner.reset after every test, so an item marked
 * owned with StoreOwner.own does not carry into the next test.
 */
package com.norlavik.pvpskins.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.vending.billing.StoreOwner;
import com.norlavik.pvpskins.Start;
import com.norlavik.pvpskins.R;
import com.norlavik.pvpskins.fragments.InstructionFragment;
import com.norlavik.pvpskins.utils.Base64Util;
import com.norlavik.pvpskins.utils.Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TwoActivityTest
{

    /**
     * JUnit builds a new test object for each test method, so each test gets its own Start.
     */
    private final Start app = new Start();
    /**
     * This is the preferences file whose keys the tests check, such as "save_skin",
     * "check_purchased", "gdpr_value", "gdpr_show_fragment" and "preferences_add".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        app.stop();
        StoreOwner.reset();
    }

    /**
     * Decodes the reference image <number>.png from Start.SKINS for sameAs comparisons;
     * BitmapFactory.decodeFile gives null when the file cannot be decoded.
     */
    private static Bitmap skin(int number) {
        return BitmapFactory.decodeFile(new File(Start.SKINS, number + ".png").getPath());
    }

    private static void click(TwoActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * After the click, Start.await runs with a condition that is already true before the test
     * reads any outcome.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Start.await(() -> true);
    }

    /**
     * The hidden view is INVISIBLE rather than GONE; model true expects the 3D view skin3D, false
     * expects Skin2D.
     */
    private static void assertShowing(TwoActivity activity, boolean model) {
        assertEquals(model ? View.VISIBLE : View.INVISIBLE, activity.skin3D.getVisibility());
        assertEquals(model ? View.INVISIBLE : View.VISIBLE, activity.Skin2D.getVisibility());
    }

    /**
     * Checks both the label and the stored "save_skin", so a step that moves the label without
     * saving fails here.
     */
    private void assertAt(TwoActivity activity, int number) {
        assertEquals(String.valueOf(number), activity.txt.getText().toString());
        assertEquals(number, prefs.getInt("save_skin", -1));
    }

    @Test
    public void startShowsTheSavedSkin() throws Exception {
        // commit writes synchronously, so the number is stored before launch reads it.
        prefs.edit().putInt("save_skin", 1).commit();
        TwoActivity activity = app.launch();

        assertEquals("1", activity.txt.getText().toString());
        assertTrue(skin(1).sameAs(activity.mainBitmap));
        assertShowing(activity, true);
    }

    @Test
    public void arrowsJumpsAndVolumeKeysStepWrapAndSave() throws Exception {
        TwoActivity activity = app.launch();

        // Starting from 0, back wraps to the last number 3300, forward from 3300 wraps to 0, and
        // the left jump from 0 also lands on 3300.
        click(activity, R.id.imageButton6);
        assertAt(activity, 3300);
        click(activity, R.id.imageButton7);
        assertAt(activity, 0);
        click(activity, R.id.superl);
        assertAt(activity, 3300);
        // 3290 + 50 would be 3340, past 3300; the jump lands on 0 rather than carrying the extra
        // 40, and the next jump from 0 shows the step is 50.
        activity.current = 3290;
        click(activity, R.id.superr);
        assertAt(activity, 0);
        click(activity, R.id.superr);
        assertAt(activity, 50);
        activity.current = 3300;
        // A null KeyEvent is enough, since only the key code is used here; volume up steps forward
        // (3300 to 0), volume down steps back (0 to 3300), and both return true as handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertAt(activity, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertAt(activity, 3300);
        // Two steps forward from 3300 give 0 and then 1.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        // The image arrives after the number changes, so the test waits until mainBitmap matches
        // 1.png before checking the saved number.
        Start.await(() -> skin(1).sameAs(activity.mainBitmap));
        assertAt(activity, 1);
    }

    @Test
    public void aSkinTheSiteLacksIsToldAndKeepsLoading() throws Exception {
        TwoActivity activity = app.launch();
        // Forward from 4 asks for skin 5, which the site lacks; the test waits for the toast that
        // reports the failed load.
        activity.current = 4;
        click(activity, R.id.imageButton7);
        Start.await(() -> "Could not load the skin".equals(ShadowToast.getTextOfLatestToast()));

        // The load indicator stays visible after the failure, and download then toasts "Error!"
        // instead of saving.
        assertEquals(View.VISIBLE, activity.load.getVisibility());
        click(activity, R.id.imageButton8);
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOldSkinIsShownAs64x64() throws Exception {
        // Skin 2 is an old skin; its image is shown 64 high, and a pixel from its upper part
        // reappears in the lower half that conversion adds.
        prefs.edit().putInt("save_skin", 2).commit();
        Bitmap shown = app.launch().mainBitmap;

        assertEquals(64, shown.getHeight());
        assertEquals(skin(2).getPixel(44, 20), shown.getPixel(36, 52));
    }

    @Test
    public void modeButtonSwitchesViewsAlsoDuringALoad() throws Exception {
        TwoActivity activity = app.launch();
        // The flat view is drawn 256 pixels wide.
        click(activity, R.id.chage2D);
        assertShowing(activity, false);
        assertEquals(256, ((BitmapDrawable) activity.Skin2D.getDrawable()).getBitmap().getWidth());

        // The mode is switched while a skin is still loading; after awaitSkin the 3D view is still
        // the one chosen mid-load, and the second round checks the same for the 2D view.
        click(activity, R.id.imageButton7);
        click(activity, R.id.chage2D);
        Start.awaitSkin(activity);
        assertShowing(activity, true);

        click(activity, R.id.imageButton6);
        click(activity, R.id.chage2D);
        Start.awaitSkin(activity);
        assertShowing(activity, false);
    }

    @Test
    public void zoomOpensFullSkinAfterTheInterstitial() throws Exception {
        TwoActivity activity = app.launch();
        // Skin 0 gives check_type_skin false; after moving to skin 1 the same button sends true,
        // the flag MinecraftSkinRendererTest shows choosing slim arms.
        click(activity, R.id.zoom);
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("check_type_skin", true));
        click(activity, R.id.imageButton7);
        Start.awaitSkin(activity);
        click(activity, R.id.zoom);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        assertEquals(FullSkin.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("check_type_skin", false));
        // The intent carries the shown bitmap as a Base64 string under "full_skin_key".
        assertTrue(activity.mainBitmap.sameAs(Base64Util.decodeBase64(intent.getStringExtra("full_skin_key"))));
    }

    @Test
    public void downloadSavesTheSkinToPictures() throws Exception {
        TwoActivity activity = app.launch();
        // The file is named Skin<number>.png in the public Pictures folder, so skin 0 is saved as
        // Skin0.png.
        click(activity, R.id.imageButton8);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skin0.png");

        assertTrue(activity.mainBitmap.sameAs(BitmapFactory.decodeFile(saved.getPath())));
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editHandsTheSkinToTheEditorElseOffersItsStorePage() throws Exception {
        TwoActivity activity = app.launch();
        // With checkActivities on, Robolectric throws for an intent that no registered activity
        // resolves, so each target must be registered before it can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norlavik.skineditorforminecraftpe"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, resolve("com.android.vending", "Store"));
        // While the editor's action resolves to nothing, the edit button opens a dialog whose
        // positive button opens the editor's store page.
        click(activity, R.id.editButton);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent edit = new Intent("com.norlavik.skineditorforminecraftpe.Skins");
        // Once the editor's action resolves, the same button sends the bitmap straight to it as
        // Base64 in "from_other_b64", with no dialog.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(edit, resolve("com.norlavik.skineditorforminecraftpe", "Skins"));
        click(activity, R.id.editButton);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(edit.getAction(), sent.getAction());
        assertTrue(activity.mainBitmap.sameAs(Base64Util.decodeBase64(sent.getStringExtra("from_other_b64"))));
    }

    /**
     * Builds a minimal ResolveInfo holding only the package and activity name the package manager
     * reports for a registered intent.
     */
    private static ResolveInfo resolve(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void infoOpensTheInstructions() throws Exception {
        TwoActivity activity = app.launch();
        click(activity, R.id.infoButton);

        assertEquals(InstructionFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsRemoveAdsAndAPurchaseEndsUnpaid() throws Exception {
        TwoActivity activity = app.launch();
        // The remove-ads button shows alongside the banner while nothing is owned.
        assertEquals(View.VISIBLE, activity.removerAds.getVisibility());

        click(activity, R.id.removeAds);
        // The purchase answers cancelled once Start.await has run, leaving "check_purchased" false
        // and the banner still visible.
        Start.await(() -> true);
        assertFalse(prefs.getBoolean("check_purchased", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void anOwnedItemHidesTheAds() throws Exception {
        // The item is marked owned before launch, so the owned query at start finds it and hides
        // both the banner and the remove-ads button.
        StoreOwner.own("com.norlavik.pvpskinsremoveads");
        TwoActivity activity = app.launch();

        assertTrue(prefs.getBoolean("check_purchased", false));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.removerAds.getVisibility());
        assertTrue(activity.mBuy);
    }

    @Test
    public void theThirdPressShowsTheBubbleUntilTapped() throws Exception {
        TwoActivity activity = app.launch();
        // Presses are counted across different buttons: forward and jump make two with no popup
        // yet, and back, the third press, opens it.
        click(activity, R.id.imageButton7);
        click(activity, R.id.superr);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        click(activity, R.id.imageButton6);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        // Tapping the popup's content dismisses it and stores "preferences_add" as true.
        bubble.getContentView().performClick();
        assertFalse(bubble.isShowing());
        assertTrue(prefs.getBoolean("preferences_add", false));
    }

    @Test
    public void storagePermissionIsAskedWithItsRationale() throws Exception {
        // With consent already answered, no consent dialog opens, so the latest dialog is the
        // storage permission's rationale.
        prefs.edit().putBoolean("gdpr_show_fragment", true).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TwoActivity activity = app.launch();
        // With the rationale flag set, the activity shows its explanation first and requests
        // nothing until the positive button is pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with no results toasts "Fail"; one granted result toasts "Successfully".
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, new String[1], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentIsAskedUntilAnswered() throws Exception {
        TwoActivity activity = app.launch();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("gdpr");
        // Declining still counts as an answer: "gdpr_value" becomes false and "gdpr_show_fragment"
        // true.
        press((AlertDialog) consent.getDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertFalse(prefs.getBoolean("gdpr_value", true));
        assertTrue(prefs.getBoolean("gdpr_show_fragment", false));
        // A new activity reads "gdpr_show_fragment" and does not add the "gdpr" fragment again.
        TwoActivity again = Robolectric.buildActivity(TwoActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("gdpr"));
    }

    @Test
    public void otherAppsOpenWithTheSkinElseTheirStorePage() throws Exception {
        TwoActivity activity = app.launch();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, resolve("com.example.viewer", "com.example.viewer.Main"));

        // The name is given in capitals yet still finds the lowercase launcher entry, and the
        // launch intent carries "from_other_app_intent" as true.
        activity.startApplication("COM.EXAMPLE.VIEWER");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.viewer.Main", sent.getComponent().getClassName());
        assertTrue(sent.getBooleanExtra("from_other_app_intent", false));
        // An unknown package opens its market details page instead, and openApp returns false for
        // it.
        activity.startApplication("com.example.none");
        assertEquals("market://details?id=com.example.none", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(TwoActivity.openApp(activity, "com.example.none"));

        assertTrue(activity.isOnline());
        // Without an active network, isOnline turns false.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.isOnline());
    }

    @Test
    public void backClosesAndAnotherPackageIsStopped() throws Exception {
        TwoActivity activity = app.launch();
        // Back is reported as handled and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(activity.isFinishing());

        // isPackage throws IllegalStateException for the name "com.example.copy" rather than
        // returning.
        assertThrows(IllegalStateException.class, () -> Helper.isPackage("com.example.copy"));
    }
}
