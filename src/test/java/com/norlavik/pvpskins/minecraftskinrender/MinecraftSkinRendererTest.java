/*
 * Checks MinecraftSkinRenderer's character model, built from R.raw.nullchar and read through
 * mCharacter.mParts. It covers the texture region of box faces for classic and slim arms, the
 * rotation angles the running animation draws with, and drag rotation through SkinGLSurfaceView.
 * It also checks that FullSkin builds slim arms when its intent asks.
 */
package com.norlavik.pvpskins.minecraftskinrender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.norlavik.pvpskins.R;
import com.norlavik.pvpskins.activities.FullSkin;
import com.norlavik.pvpskins.utils.Base64Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MinecraftSkinRendererTest
{

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The slim flag picks 3-pixel-wide arms instead of 4.
     */
    private MinecraftSkinRenderer.Box[] parts(boolean slim) {
        return new MinecraftSkinRenderer(context, R.raw.nullchar, slim).mCharacter.mParts;
    }

    /**
     * Face f's top left corner is vertex 6f, its bottom right vertex 6f + 2.
     */
    private static void assertFace(MinecraftSkinRenderer.Box box, int face, int u0, int v0, int u1, int v1) {
        // Each vertex has a (u, v) pair and each face six vertices, so face f starts at index 12f;
        // vertex 6f + 2 sits at 12f + 4. For face 2 that is indices 24 and 28.
        float[] t = box.mTexCoords;
        int i = face * 12;
        assertArrayEquals(new float[]{u0 / 64f, v0 / 64f, u1 / 64f, v1 / 64f}, new float[]{t[i], t[i + 1], t[i + 4], t[i + 5]}, 0);
    }

    @Test
    public void eachFaceIsMappedToItsRegionOfTheSkin() {
        MinecraftSkinRenderer.Box[] classic = parts(false), slim = parts(true);

        // Head front maps to pixels 8 to 16 on both axes of the 64-pixel texture; the head's first
        // vertex is at (-4, 16, 4).
        assertFace(classic[0], 0, 8, 8, 16, 16);
        assertArrayEquals(new float[]{-4, 16, 4}, new float[]{classic[0].mVertices[0], classic[0].mVertices[1], classic[0].mVertices[2]}, 0);
        assertFace(classic[6], 0, 40, 8, 48, 16);
        assertFace(classic[1], 2, 16, 20, 20, 32);
        assertFace(classic[4], 4, 4, 16, 8, 20);
        // The classic arm front spans 4 pixels, from 44 to 48, and the slim one 3, from 44 to 47;
        // the slim arm's first vertex x is -7.
        assertFace(classic[2], 0, 44, 20, 48, 32);
        assertFace(slim[2], 0, 44, 20, 47, 32);
        assertEquals(-7, slim[2].mVertices[0], 0);
        assertFace(slim[3], 1, 43, 52, 46, 64);
    }

    @Test
    public void theModelRunsAndADragTurnsIt() {
        final List<Float> angles = new ArrayList<>();
        // The proxy GL10 records only the angle passed to each glRotatef call and ignores every
        // other call.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glRotatef")) {
                angles.add((Float) args[0]);
            }
            return null;
        });
        MinecraftSkinRenderer renderer = new MinecraftSkinRenderer(context, R.raw.nullchar, false);
        renderer.mCharacter.SetRunning(true);
        renderer.mCharacter.draw(gl, 0.25f);

        // With running on, the first rotation is 0, the third nonzero, the fourth its negative and
        // the sixth equal to the third, so these parts swing in opposite pairs.
        assertEquals(0, angles.get(0), 0);
        assertNotEquals(0, angles.get(2), 0);
        assertEquals(-angles.get(2), angles.get(3), 0);
        assertEquals(angles.get(2), angles.get(5), 0);

        SkinGLSurfaceView view = new SkinGLSurfaceView(context, null);
        view.setRenderer(renderer, 2);
        // A drag of 100 pixels, from x 10 to x 110, with setRenderer given 2, leaves mAngle at 40.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 0, 0));
        assertEquals(40, renderer.mAngle, 0.001);
    }

    @Test
    public void fullSkinHasSlimArmsWhenAsked() {
        // A blank 64x64 bitmap is enough, since check_type_skin alone chooses the slim arm region,
        // 44 to 47.
        Intent intent = new Intent(context, FullSkin.class).putExtra("check_type_skin", true)
                .putExtra("full_skin_key", Base64Util.encodeBase64(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        FullSkin fullSkin = Robolectric.buildActivity(FullSkin.class, intent).setup().get();

        assertFace(fullSkin.mRenderer.mCharacter.mParts[2], 0, 44, 20, 47, 32);
    }
}
