package com.norlavik.pvpskins.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a Minecraft character textured with a 64x64 skin, in OpenGL ES 1.0. Model units are skin
 * pixels; the character faces the viewer (+z) and its right side is at -x.
 */
public class MinecraftSkinRenderer implements GLSurfaceView.Renderer
{

    public final Character mCharacter;
    // The model's turn about the vertical axis, in degrees.
    public volatile float mAngle;

    private volatile Bitmap mNewSkin;
    private Bitmap mSkin;
    private final int[] mTexture = new int[1];
    private final long mStart = SystemClock.uptimeMillis();

    public MinecraftSkinRenderer(Context context, int placeholderRaw, boolean slim) {
        mCharacter = new Character(slim);
        try (InputStream in = context.getResources().openRawResource(placeholderRaw)) {
            mNewSkin = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // May be called from any thread; the GL thread uploads the skin on its next frame.
    public void updateTexture(Bitmap skin) {
        if (skin != null) {
            mNewSkin = skin;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glGenTextures(1, mTexture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // Transparent pixels of the outer layer are left out, so the inner layer shows through them.
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.5f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glClearColor(0, 0, 0, 0);
        // A new context has lost the texture.
        if (mNewSkin == null) {
            mNewSkin = mSkin;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45, (float) width / height, 1, 200);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Bitmap skin = mNewSkin;
        if (skin != null) {
            mNewSkin = null;
            mSkin = skin;
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, skin, 0);
        }
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -50);
        gl.glRotatef(mAngle, 0, 1, 0);
        mCharacter.draw(gl, (SystemClock.uptimeMillis() - mStart) / 1000f);
    }

    public static class Character
    {

        /**
         * The x, y, z of the lowest corner of each part's box, in the order of SkinRender.PARTS, which
         * gives where its faces lie in the skin. A slim right arm keeps to the body.
         */
        private static final int[][] CORNERS = {{-4, 8, -4}, {-4, -4, -2}, {-8, -4, -2}, {4, -4, -2}, {-4, -16, -2}, {0, -16, -2}};

        // The six inner parts, then their outer layers.
        final Box[] mParts = new Box[12];
        private boolean mRunning;

        Character(boolean slim) {
            int arm = slim ? 3 : 4;
            for (int i = 0; i < 6; i++) {
                int[] p = SkinRender.PARTS[i], c = CORNERS[i];
                int w = p[2] == 0 ? arm : p[2];
                int x = i == 2 ? -4 - w : c[0];
                mParts[i] = new Box(p[0], p[1], w, p[3], p[4], x, c[1], c[2], 0);
                mParts[i + 6] = new Box(p[0] + p[8], p[1] + p[9], w, p[3], p[4], x, c[1], c[2], i == 0 ? 0.5f : 0.25f);
            }
        }

        // Running swings each arm with the opposite leg, about the shoulders and the hips.
        public void SetRunning(boolean running) {
            mRunning = running;
        }

        void draw(GL10 gl, float seconds) {
            float swing = mRunning ? (float) Math.sin(seconds * 6) * 40 : 0;
            for (int i = 0; i < mParts.length; i++) {
                int part = i % 6;
                float pivot = part < 4 ? 6 : -4;
                gl.glPushMatrix();
                gl.glTranslatef(0, pivot, 0);
                gl.glRotatef(part < 2 ? 0 : part == 2 || part == 5 ? swing : -swing, 1, 0, 0);
                gl.glTranslatef(0, -pivot, 0);
                mParts[i].draw(gl);
                gl.glPopMatrix();
            }
        }
    }

    /**
     * A box of w x h x d skin pixels, grown by grow on each side, each face textured from its region of
     * the box's net at (u, v) in the skin.
     */
    static class Box
    {

        /**
         * Each face's corners top left, top right, bottom right and bottom left, as seen from outside
         * (bit 2: far x, bit 1: far y, bit 0: far z); its u offset in depths and in widths; its v
         * offset in depths; and whether its width and height are the box's (1) or its depth (0).
         * Front, back, right (-x), left (+x), top, bottom.
         */
        private static final int[][] FACES = {
                {3, 7, 5, 1, 1, 0, 1, 1, 1},
                {6, 2, 0, 4, 2, 1, 1, 1, 1},
                {2, 3, 1, 0, 0, 0, 1, 0, 1},
                {7, 6, 4, 5, 1, 1, 1, 0, 1},
                {2, 6, 7, 3, 1, 0, 0, 1, 0},
                {1, 5, 4, 0, 1, 1, 0, 1, 0}};
        // Two triangles a face: top left, bottom left, bottom right; top left, bottom right, top right.
        private static final int[] TRIANGLES = {0, 3, 2, 0, 2, 1};

        final float[] mVertices = new float[36 * 3];
        final float[] mTexCoords = new float[36 * 2];
        private final FloatBuffer mVertexBuffer, mTexCoordBuffer;

        Box(int u, int v, int w, int h, int d, float x, float y, float z, float grow) {
            float[] low = {x - grow, y - grow, z - grow};
            float[] high = {x + w + grow, y + h + grow, z + d + grow};
            int n = 0;
            for (int[] face : FACES) {
                float u0 = u + face[4] * d + face[5] * w, v0 = v + face[6] * d;
                float u1 = u0 + (face[7] == 1 ? w : d), v1 = v0 + (face[8] == 1 ? h : d);
                for (int corner : TRIANGLES) {
                    int bits = face[corner];
                    for (int axis = 0; axis < 3; axis++) {
                        mVertices[n * 3 + axis] = (bits & (4 >> axis)) != 0 ? high[axis] : low[axis];
                    }
                    mTexCoords[n * 2] = (corner == 1 || corner == 2 ? u1 : u0) / 64f;
                    mTexCoords[n * 2 + 1] = (corner >= 2 ? v1 : v0) / 64f;
                    n++;
                }
            }
            mVertexBuffer = buffer(mVertices);
            mTexCoordBuffer = buffer(mTexCoords);
        }

        private static FloatBuffer buffer(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        void draw(GL10 gl) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 36);
        }
    }
}
