/*
 * Builds a renderer from the intent extras and gives it the decoded skin. It then starts the
 * running animation and shows the model full screen in a GL view that a drag turns.
 */
package com.norlavik.pvpskins.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norlavik.pvpskins.R;
import com.norlavik.pvpskins.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.pvpskins.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.pvpskins.utils.Base64Util;

/**
 * Shows the skin of full_skin_key full screen in 3D, with slim arms when check_type_skin is true.
 */
public class FullSkin extends AppCompatActivity
{

    public MinecraftSkinRenderer mRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The raw placeholder texture stays in use if the Base64 decodes to null, because
        // updateTexture ignores null.
        mRenderer = new MinecraftSkinRenderer(this, R.raw.nullchar, getIntent().getBooleanExtra("check_type_skin", false));
        mRenderer.updateTexture(Base64Util.decodeBase64(getIntent().getStringExtra("full_skin_key")));
        mRenderer.mCharacter.SetRunning(true);

        SkinGLSurfaceView view = new SkinGLSurfaceView(this, null);
        // Asks for 8-bit RGBA with a 16-bit depth buffer, which the renderer's depth test needs.
        // GLSurfaceView requires this call before setRenderer.
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // The density is what turns drag pixels into dp for the rotation.
        view.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        setContentView(view);
    }
}
