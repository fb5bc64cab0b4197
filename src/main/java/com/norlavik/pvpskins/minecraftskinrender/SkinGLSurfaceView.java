/*
 * Passes the renderer on to GLSurfaceView and keeps it with the screen density. Sideways drags
 * then write the renderer's volatile angle, which the GL thread reads on each frame.
 */
package com.norlavik.pvpskins.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows a MinecraftSkinRenderer; a sideways drag turns the model by the same angle per dp on any screen.
 */
public class SkinGLSurfaceView extends GLSurfaceView
{

    private static final float DEGREES_PER_DP = 0.8f;

    private MinecraftSkinRenderer mRenderer;
    private float mDensity;
    private float mLastX;

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, a 30 px drag at density 1.5 is 20 dp, which turns the model 16 degrees.
            // setRenderer must have run before any touch arrives.
            mRenderer.mAngle += (event.getX() - mLastX) / mDensity * DEGREES_PER_DP;
        }
        // This is updated on every event, the down included, so each move is measured from the
        // previous point instead of from an old x.
        mLastX = event.getX();
        return true;
    }
}
