/*
 * Shows one skin at a time from a numbered set, either as a rotating GL model or as a flat 2D
 * front image, and lets the user step through indices with arrow buttons, 50-step jump buttons and
 * the volume keys. Each step saves the index to default preferences and starts a BitmapFromSite
 * task. setSkinInv shows the progress bar and setSkinBitmap hides it, and zoom, download and the
 * mode toggle treat a visible bar as busy. The loaded skin, kept in mainBitmap, is what the
 * fullscreen view, the gallery download and the hand-off to an external editor app encode or save.
 * AdsUtil ads gate those actions unless mBuy is set, CheckPurchase keeps mBuy in step with a
 * cached preference, and EventBus messages between onStart and onStop record the consent choice
 * that stops GdprFragment from being shown again.
 */
package com.norlavik.pvpskins.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.norlavik.pvpskins.MyApp;
import com.norlavik.pvpskins.R;
import com.norlavik.pvpskins.fragments.GdprFragment;
import com.norlavik.pvpskins.fragments.InstructionFragment;
import com.norlavik.pvpskins.fragments.NotifyGDPR;
import com.norlavik.pvpskins.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.pvpskins.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.pvpskins.minecraftskinrender.SkinRender;
import com.norlavik.pvpskins.network.BitmapFromSite;
import com.norlavik.pvpskins.purchase.CheckPurchase;
import com.norlavik.pvpskins.utils.AdUtilsListener;
import com.norlavik.pvpskins.utils.AdsUtil;
import com.norlavik.pvpskins.utils.Base64Util;
import com.norlavik.pvpskins.utils.DownloadBitmapToGallery;
import com.norlavik.pvpskins.utils.Helper;
import com.norlavik.pvpskins.utils.getScreenXY;
import com.norlavik.pvpskins.widget.LeBubbleTextViewHelper;
import com.norlavik.pvpskins.widget.LeBubbleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TwoActivity extends AppCompatActivity
{

    /**
     * Remove-ads button: made visible when the banner loads and no purchase is known, hidden once
     * a purchase is confirmed; it also anchors the hint bubble.
     */
    public ImageButton removerAds;
    /**
     * Hint bubble pointing at removerAds; built in onCreate but shown only from loadAdFromApp.
     */
    public LeBubbleTextViewHelper bubbleHelper;
    /**
     * Copy of the "preferences_add" flag, which tapping the bubble sets so the hint is not offered
     * again.
     */
    boolean bubbleClosed;
    /**
     * Request code matched in onRequestPermissionsResult; any other code falls through the switch
     * without effect.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public int ad;

    /**
     * Visible while a skin is loading; zoom, download and the mode toggle read VISIBLE as busy and
     * skip their work.
     */
    public ProgressBar load;

    public SkinGLSurfaceView skin3D;
    public MinecraftSkinRenderer mRenderer;
    public ImageView Skin2D;

    /**
     * Inclusive upper bound of the index: stepping past it wraps to 0, and stepping below 0 wraps
     * back to this value, so 3301 indices are reachable.
     */
    public int maxskins = 3300;
    /**
     * Index of the shown skin, kept within 0..maxskins, restored from and written to the
     * "save_skin" preference.
     */
    public int current;
    /**
     * True selects the 3D view and false the 2D image; it is not persisted, so each new activity
     * starts in 3D.
     */
    public boolean show3D = true;
    /**
     * Last bitmap passed to setSkinBitmap, already converted if it was in the old format; every
     * export action reads it.
     */
    public Bitmap mainBitmap;

    public TextView txt;
    public Context mContext;
    public CheckPurchase mPurchase;
    /**
     * Seeded from the "check_purchased" preference, then overwritten by the CheckPurchase result
     * and set by disableAd; when true, ads are skipped before actions.
     */
    public boolean mBuy;

    private Runnable mRunnable;
    private Handler mHandler;

    private final static String FIRST_SKIN_EDIT = "first_skin_start";
    ProgressDialog progressDialog;

    AdView mAdView;
    /**
     * Counts calls to loadAdFromApp; the bubble logic runs only when the count reaches exactly 3.
     */
    private int countAd;


    Boolean isShow;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.isPackage(this.getPackageName());


        setContentView(R.layout.activity_two);
        // let the layout extend behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up both branches run, and setSystemUiVisibility replaces the whole
            // flag set, so the call below decides the final flags.
            this.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // LAYOUT_STABLE keeps the reported insets fixed as system bars show or hide, so the
            // layout does not jump.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }





        // Restored before any fetch so that the first getSkinsFromSite at the end of onCreate
        // loads the last viewed index; 0 on a first run.
        current = getSaveSkin();

        skin3D = findViewById(R.id.skins);
        // Starts with the nullchar raw image, the same placeholder setSkinInv puts back during
        // each load.
        mRenderer = new MinecraftSkinRenderer(TwoActivity.this, R.raw.nullchar, false);

        // 8-bit RGBA with a 16-bit depth buffer and no stencil; the alpha channel, the translucent
        // holder format and the top Z order together let transparent pixels show what lies behind
        // the surface.
        skin3D.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skin3D.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skin3D.setZOrderOnTop(true);
        skin3D.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame rather than only on request.
        skin3D.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        mRenderer.mCharacter.SetRunning(true);


        // Context handed to BitmapFromSite and to the gallery download.
        mContext = TwoActivity.this;


        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        removerAds = findViewById(R.id.removeAds);
        load = findViewById(R.id.progress);

        MobileAds.initialize(this.getApplicationContext(), getString(R.string.app_id));

        Skin2D = findViewById(R.id.skin2D);


        ImageButton superr = findViewById(R.id.superr);

        superr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jump forward 50 with wrap: from 3280 the sum 3330 exceeds maxskins, so the index
                // becomes 0, not 30.
                current += 50;
                if (current > maxskins) {
                    current = 0;
                }
                getSkinsFromSite(current);
                savePosSkins(current);
                // Each jump counts toward the remove-ads bubble, which appears on the third
                // counted click.
                loadAdFromApp(6,9);
                txt.setText(String.valueOf(current));

            }
        });
        setImageFromAssetToView(superr, "superr.png");

        ImageButton superl = findViewById(R.id.superl);
        superl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jump back 50 with wrap: from 20 the result -30 is below 0, so the index goes to
                // maxskins (3300), not to 3270.
                current -= 50;
                if (current < 0) {
                    current = maxskins;
                }
                getSkinsFromSite(current);
                savePosSkins(current);

                loadAdFromApp(6,9);

                txt.setText(String.valueOf(current));

            }
        });
        setImageFromAssetToView(superl, "superl.png");

        ImageButton zoom = findViewById(R.id.zoom);
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Ignored while the progress bar shows a pending load.
                if (load.getVisibility() != View.VISIBLE) {


                    if (!mBuy) {
                        // Without a purchase, the fullscreen view opens only after the ad closes
                        // or fails to load, so either outcome still reaches FullSkin; with a
                        // purchase it opens at once.
                        AdsUtil.getInstance().showAds(new AdUtilsListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Intent i = new Intent(v.getContext(), FullSkin.class);
                                // The skin travels as a Base64 string extra; check_type_skin is
                                // the negation of isSteveSkin for that bitmap.
                                i.putExtra("full_skin_key", Base64Util.encodeBase64(mainBitmap));
                                if (SkinRender.isSteveSkin(mainBitmap)) {
                                    i.putExtra("check_type_skin", false);
                                } else {
                                    i.putExtra("check_type_skin", true);
                                }
                                startActivity(i);


                            }

                            @Override
                            public void onAdFailedToLoad() {
                                super.onAdFailedToLoad();
                                Intent i = new Intent(v.getContext(), FullSkin.class);
                                i.putExtra("full_skin_key", Base64Util.encodeBase64(mainBitmap));
                                if (SkinRender.isSteveSkin(mainBitmap)) {
                                    i.putExtra("check_type_skin", false);
                                } else {
                                    i.putExtra("check_type_skin", true);
                                }
                                startActivity(i);


                            }
                        });
                    } else {
                        Intent i = new Intent(v.getContext(), FullSkin.class);
                        i.putExtra("full_skin_key", Base64Util.encodeBase64(mainBitmap));
                        if (SkinRender.isSteveSkin(mainBitmap)) {
                            i.putExtra("check_type_skin", false);
                        } else {
                            i.putExtra("check_type_skin", true);
                        }
                        startActivity(i);

                    }

                }
            }
        });
        setImageFromAssetToView(zoom, "zoom.png");


        mAdView = findViewById(R.id.adView);
        // Marks one device for test ads; other devices get normal ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C55BBBF6BC8A2C24CCC0214CE87CD46D")
                .build();
        mAdView.loadAd(adRequest);


        // Value cached from an earlier run, so ads are suppressed before CheckPurchase answers.
        mBuy = MyApp.getSharedPreferences().getBoolean("check_purchased", false);
        mPurchase = new CheckPurchase(this, "com.norlavik.pvpskinsremoveads", new CheckPurchase.SomeOperations() {
            @Override
            public void onProductPurchased() {
                // disableAd sets mBuy and hides the banner and button; the stored flag keeps the
                // purchase across launches.
                disableAd();
                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putBoolean("check_purchased", true);
                editor.apply();

            }

            @Override
            public void CheckIfYouBuyItems(boolean success) {
                if (success) {
                    disableAd();

                    // Any running animation is cleared before the button is hidden.
                    removerAds.clearAnimation();
                    removerAds.setVisibility(View.GONE);

                } else {
                    // A failed check clears the cached flag, so the next launch starts with ads
                    // enabled.
                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                    editor.putBoolean("check_purchased", false);
                    editor.apply();
                }
                // mBuy follows the check result in both branches, replacing the cached value read
                // above.
                mBuy = success;
            }
        });


        bubbleHelper = new LeBubbleTextViewHelper(getString(R.string.remove_ads_message), 0.5f,
                LeBubbleView.ArrowDirection.RIGHT);

        removerAds.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                mPurchase.BuyItem();
            }
        });

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The remove-ads button appears only after a banner actually loads, and not when a
                // purchase is known.
                if (!mBuy) {

                    removerAds.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAdOpened() {

            }
        });


        ImageButton editButton = findViewById(R.id.editButton);
        setImageFromAssetToView(editButton, "edit.png");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Implicit intent by action string, so it resolves only if an app handles that
                    // action; the skin goes along as Base64 with a flag that marks the launch as
                    // coming from another app.
                    Intent intent = new Intent("com.norlavik.skineditorforminecraftpe.Skins");
                    intent.putExtra("from_other_app_intent", true);
                    intent.putExtra("from_other_b64", Base64Util.encodeBase64(mainBitmap));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {


                    // If the editor can't be started (startActivity throws
                    // ActivityNotFoundException when nothing handles the intent), the user is
                    // offered its store page instead.
                    AlertDialog.Builder builder = new AlertDialog.Builder(TwoActivity.this);
                    // Добавляем кнопки
                    builder.setMessage("Install Skin Editor")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    showInMarket("com.norlavik.skineditorforminecraftpe");
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The dialog's buttons exist only after show(), so the positive button
                    // (android.R.id.button1) is styled afterwards; the try catches a failed
                    // lookup.
                    try {
                        Button positiveButton = dialog.findViewById(android.R.id.button1);
                        positiveButton.setBackgroundResource(R.color.blue);
                        positiveButton.setTextColor(Color.WHITE);

                    } catch (Exception pe) {

                        pe.printStackTrace();
                    }

                }
            }
        });

        // Asked on each creation while not granted; the answer only produces a toast in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(TwoActivity.this);

        }


        txt = findViewById(R.id.textView);

        setImageFromAssetToView(txt, "textviewback.png");


        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        final int firstStart = sharedPreferences.getInt(FIRST_SKIN_EDIT, 0);


        ImageButton rightButton = findViewById(R.id.imageButton7);

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single step forward: 3300 + 1 = 3301 exceeds maxskins and wraps to 0.
                current++;
                if (current > maxskins) {
                    current = 0;
                }

                getSkinsFromSite(current);
                savePosSkins(current);
                // Single steps count toward the bubble in the same way as the jumps.
                loadAdFromApp(11,14);
                txt.setText(String.valueOf(current));

            }
        });
        setImageFromAssetToView(rightButton, "right.png");


        // Final because the listener below changes this button's own icon through the reference.
        final ImageButton modeButton = findViewById(R.id.chage2D);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // show3D == true means the 3D view. The flag flips even while loading; setSkinBitmap
                // reads it once the bitmap arrives, so the views are swapped here only when no
                // fetch is pending.
                if (show3D) {


                    show3D = false;

                    // The icon shows d3 while in 2D and d2 while in 3D, matching the choice made
                    // at the end of onCreate.
                    modeButton.setBackgroundResource(R.drawable.d3);

                    if (load.getVisibility() != View.VISIBLE) {

                        skin3D.setVisibility(View.INVISIBLE);
                        Skin2D.setVisibility(View.VISIBLE);
                        // The 2D image is the renderBodyFront output overlaid with the
                        // renderBackFront output, rebuilt from mainBitmap on each switch.
                        Skin2D.setImageBitmap(SkinRender.overlay(SkinRender.renderBodyFront(mainBitmap), SkinRender.renderBackFront(mainBitmap)));

                    }

                } else {


                    show3D = true;

                    modeButton.setBackgroundResource(R.drawable.d2);
                    if (load.getVisibility() != View.VISIBLE) {

                        skin3D.setVisibility(View.VISIBLE);
                        Skin2D.setVisibility(View.INVISIBLE);
                        // Reloading the texture from mainBitmap picks up a skin that arrived while
                        // the 2D view was showing, since setSkinBitmap leaves the texture alone in
                        // 2D mode.
                        mRenderer.updateTexture(mainBitmap);

                    }
                }
            }
        });


        ImageButton leftButton = findViewById(R.id.imageButton6);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Single step back: from 0 the result -1 wraps to maxskins.
                current--;
                if (current < 0) {
                    current = maxskins;
                }
                getSkinsFromSite(current);
                savePosSkins(current);
                loadAdFromApp(11,14);
                txt.setText(String.valueOf(current));

            }
        });
        setImageFromAssetToView(leftButton, "left.png");


        ImageButton info = findViewById(R.id.infoButton);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // InstructionFragment is started as an activity; as with zoom, an ad runs first
                // unless the purchase is known, and both ad outcomes still open it.
                if (!mBuy) {
                    AdsUtil.getInstance().showAds(new AdUtilsListener() {

                        @Override
                        public void onAdFailedToLoad() {
                            super.onAdFailedToLoad();
                            Intent intent = new Intent(TwoActivity.this, InstructionFragment.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Intent intent = new Intent(TwoActivity.this, InstructionFragment.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(TwoActivity.this, InstructionFragment.class);
                    startActivity(intent);
                }
            }
        });
        setImageFromAssetToView(info, "info.png");



        ImageButton downloadButton = findViewById(R.id.imageButton8);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // While loading, the download is refused with a toast.
                    if (load.getVisibility() != View.VISIBLE) {

                        if (!mBuy) {
                            AdsUtil.getInstance().showAds(new AdUtilsListener() {

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // The file name uses current as read when the callback runs;
                                    // for example, index 42 gives Skin42.
                                    DownloadBitmapToGallery.downloaderSkin("Skin" + String.valueOf(current), mContext, mainBitmap);
                                }

                                @Override
                                public void onAdFailedToLoad() {
                                    super.onAdFailedToLoad();
                                    DownloadBitmapToGallery.downloaderSkin("Skin" + String.valueOf(current), mContext, mainBitmap);
                                }
                            });
                        } else {
                            DownloadBitmapToGallery.downloaderSkin("Skin" + String.valueOf(current), mContext, mainBitmap);
                        }


                    } else {
                        Toast.makeText(TwoActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        setImageFromAssetToView(downloadButton, "download.png");


        RelativeLayout mainBG = findViewById(R.id.mainBG);
        setImageFromAssetToView(mainBG, "main_bg2.png");


        // show3D is still true here on every creation, so the d2 branch is the one taken.
        if (show3D) {
            modeButton.setBackgroundResource(R.drawable.d2);
        } else {
            modeButton.setBackgroundResource(R.drawable.d3);
        }
        double height = getScreenXY.getHeight(this);

        // The skin box is a square of 52% of the screen height placed 5% below the top: for a 1920
        // px height, the side rounds 998.4 to 998 px and the margin is 96 px.
        double squareSide = height * 0.52;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.round(squareSide), (int) Math.round(squareSide));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, (int) Math.round(height * 0.05), 0, 0);


        RelativeLayout skinContainer = findViewById(R.id.lnrr);
        skinContainer.setLayoutParams(layoutParams);

        setImageFromAssetToView(skinContainer, "main_bg2.png");

        // Shown on every creation until onMessageEvent sets gdpr_show_fragment after a choice.
        if (!MyApp.getSharedPreferences().getBoolean("gdpr_show_fragment", false)) {
            new GdprFragment().show(getSupportFragmentManager(), "gdpr");
        }

        // First fetch of the restored index, after all views and listeners exist.
        getSkinsFromSite(current);


    }

    /**
     * Only starts a BitmapFromSite task with the index; nothing in this method waits for or
     * receives the bitmap.
     */
    public void getSkinsFromSite(int number) {
        new BitmapFromSite(mContext).execute(number);
        Log.i("BitmapLoader", "getSkin");

    }


    /**
     * Old-format skins are converted first, so mainBitmap always holds the converted form. The
     * skin is drawn into whichever mode show3D selects. Hiding the progress bar last unblocks zoom,
     * download and the mode toggle. This touches views, so it must run on the UI thread.
     */
    public void setSkinBitmap(Bitmap skin) {

        if (SkinRender.isOldSkin(skin)) {
            skin = SkinRender.convertSkin(skin);
        }

        mainBitmap = skin;


        if (this.show3D) {

            mRenderer.updateTexture(mainBitmap);
            skin3D.setVisibility(View.VISIBLE);
        } else {
            // The GL texture is not updated in 2D mode; the mode toggle reloads it from mainBitmap
            // when the user switches back.
            Skin2D.setImageBitmap(SkinRender.overlay(SkinRender.renderBodyFront(mainBitmap), SkinRender.renderBackFront(mainBitmap)));
            Skin2D.setVisibility(View.VISIBLE);
            skin3D.setVisibility(View.INVISIBLE);
        }

        load.setVisibility(View.INVISIBLE);

    }

    /**
     * Reads an image from the ui/ folder of the assets; BitmapFactory returns null for data it
     * can't decode, and an IOException from open goes to the caller.
     */
    private Bitmap getAssetImage(Context context, String filename) throws IOException {
        AssetManager assets = context.getResources().getAssets();

        InputStream buffer = new BufferedInputStream((assets.open("ui/" + filename)));
        Bitmap bitmap = BitmapFactory.decodeStream(buffer);
        buffer.close();

        return bitmap;
    }

    /**
     * Builds the path skins/b<name>.png, so 7 gives skins/b7.png, then decodes it.
     */
    private Bitmap getAssetBitmap(Context context, int name) throws IOException {
        AssetManager assets = context.getResources().getAssets();

        InputStream buffer = new BufferedInputStream((assets.open("skins/b" + String.valueOf(name) + ".png")));
        return BitmapFactory.decodeStream(buffer);
    }


    /**
     * Last index written by savePosSkins under "save_skin", or 0 when none was saved.
     */
    private int getSaveSkin() {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.getBaseContext());

        return sharedPreferences.getInt("save_skin", 0);

    }

    /**
     * apply() writes asynchronously, so stepping through skins does not wait on storage; the value
     * is read back only in onCreate.
     */
    public void savePosSkins(int pos) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt("save_skin", pos);
        e.apply();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so consent messages arrive only while the activity is
        // started; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);

        // The label first shows the restored index here, because onCreate doesn't set its text.
        txt.setText(String.valueOf(current));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Returns false when the package has no launch intent, for instance when it is not installed;
     * otherwise starts the app and returns true.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {

            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }


    /**
     * Searches all launcher activities for a case-insensitive package match and starts the first
     * one found with the skin attached; no match, or any exception, sends the user to the store
     * page instead.
     */
    public void startApplication(String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resInfo : resInfos) {
                if (resInfo.activityInfo.packageName.equalsIgnoreCase(name)) {
                    launchComponent(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                    Log.e("TwoActivity", resInfo.activityInfo.name);
                    return;
                }
            }
            showInMarket(name);
        } catch (Exception e) {
            showInMarket(name);
        }
    }


    /**
     * Explicit component launch that carries the same extras the edit button sends, so the target
     * receives the current skin.
     */
    private void launchComponent(String packageName, String cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("from_other_app_intent", true);
        intent.putExtra("from_other_b64", Base64Util.encodeBase64(mainBitmap));
        intent.setComponent(new ComponentName(packageName, cls));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The market: scheme needs a store app; if none handles it, a centered toast is shown instead.
     */
    public void showInMarket(String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(this, "Couldn't launch the Google Play market", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Balances the registration in onStart; without it the next onStart would register a
        // second time.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Back goes through onBackPressed, and the volume keys step like the single-step arrows but
     * skip loadAdFromApp, so they don't count toward the bubble.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            current++;
            if (current > maxskins) {
                current = 0;
            }
            getSkinsFromSite(current);
            savePosSkins(current);
            txt.setText(String.valueOf(current));
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            current--;
            if (current < 0) {
                current = maxskins;
            }
            getSkinsFromSite(current);
            savePosSkins(current);
            txt.setText(String.valueOf(current));

            return true;
        }


        // Other keys return false without calling super, so they are reported as unhandled.
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Loading state: the GL model shows the nullchar placeholder, the progress bar marks the
     * activity busy and the 2D image is hidden; setSkinBitmap reverses all three.
     */
    public void setSkinInv() {


        mRenderer.updateTexture(getRawImage(R.raw.nullchar));
        load.setVisibility(View.VISIBLE);
        Skin2D.setVisibility(View.INVISIBLE);


    }

    /**
     * A failed close is only logged; the decoded bitmap is still returned.
     */
    private Bitmap getRawImage(int rawId) {

        Resources res = this.getResources();
        InputStream iS = res.openRawResource(rawId);
        Bitmap bt = BitmapFactory.decodeStream(iS);
        try {
            iS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bt;
    }

    /**
     * When the system says a rationale should be shown, a dialog explains first and requests only
     * from its positive button; otherwise the request is made at once.
     */
    private void requestPermission(final Context context) {

        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            new AlertDialog.Builder(context)
                    .setMessage("Need Permission for WRITE_EXTERNAL_STORAGE")
                    .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .show();

        } else {

            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);

        }
    }


    /**
     * True when any network of type WIFI or MOBILE reports connected; other types are ignored.
     */
    private boolean haveNetworkConnection() {

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Looks only at the active network: no active network gives false, and a network still
     * connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;
        }
        return false;
    }


    /**
     * Inclusive range: (6, 9) gives nextInt(4), that is 0..3, plus 6, so 6..9; equal bounds return
     * min, and max below min makes nextInt throw.
     */
    private int getRandomFrom(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Success needs exactly one result entry that is granted; an empty result, as on
                // an interrupted request, counts as failure.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }


    }

    /**
     * Sets an image from ui/ in the assets as the view's background; if the asset can't be read,
     * the error is printed and bt stays null.
     */
    private void setImageFromAssetToView(View view, String filename) {



        Bitmap bt = null;
        try {
            bt = getAssetImage(this, filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Drawable drawable = new BitmapDrawable(getResources(), bt);
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

    }


    public void disableAd() {

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; mBuy is set right away, possibly before the views change.
        TwoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.pause();
                    mAdView.setEnabled(false);
                    mAdView.setVisibility(View.GONE);

                }
                if (removerAds != null) {
                    removerAds.setVisibility(View.GONE);
                }
            }
        });
        mBuy = true;
    }

    /**
     * Increments countAd on every call; countAd is never reset in this class, so only the third
     * call goes on to the bubble check.
     */
    public void loadAdFromApp(int min, int max) {

            countAd++;

            if (countAd == 3) {

                if (!mBuy) {
                    // Skipped once the bubble has been dismissed in any earlier session, since the
                    // flag lives in shared preferences.
                    bubbleClosed = MyApp.getSharedPreferences().getBoolean("preferences_add", false);

                    if (!bubbleClosed) {

                        bubbleHelper.init(removerAds);
                        // Tapping the bubble closes it and records the dismissal.
                        bubbleHelper.getBubbleView().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bubbleHelper.dismissBubblePopupWindow();
                                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                editor.putBoolean("preferences_add", true);
                                editor.apply();


                            }
                        });
                        bubbleHelper.show();


                    }
                }

            }


    }



    /**
     * The purchase helper sees the result first; only results it does not handle reach super.
     */
    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Pass on the activity result to the helper for handling

        if (!mPurchase.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyGDPR newMessage) {


        // Message 1 stores consent as true and 0 stores it as false; both mark the dialog as
        // answered, and any other value changes nothing.
        if (newMessage.message == 1) {
            MyApp.getSharedPreferences().edit().putBoolean("gdpr_value", true).apply();
            MyApp.getSharedPreferences().edit().putBoolean("gdpr_show_fragment", true).apply();
        }

        if (newMessage.message == 0) {

            MyApp.getSharedPreferences().edit().putBoolean("gdpr_value", false).apply();
            MyApp.getSharedPreferences().edit().putBoolean("gdpr_show_fragment", true).apply();

        }

    }

}
