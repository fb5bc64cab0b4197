package com.norlavik.pvpskins.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Works on the 64x64 skin layout. The 2D views are a square of 32x32 skin pixels, each drawn as a
 * SCALE x SCALE block without smoothing: the front view in the left half, the back view in the right.
 */
public class SkinRender
{

    private static final int SCALE = 8;

    /**
     * The faces of a right limb's 16x16 box in an old skin: x, y, width and height, and the x in the
     * left limb's box where the face goes mirrored (top, bottom, right, front, left, back).
     */
    private static final int[][] LIMB_FACES = {
            {4, 0, 4, 4, 4}, {8, 0, 4, 4, 8}, {0, 4, 4, 12, 8}, {4, 4, 4, 12, 4}, {8, 4, 4, 12, 0}, {12, 4, 4, 12, 12}};

    /**
     * Head, body, right arm, left arm, right leg and left leg: their box's u, v, width (0 for an arm,
     * whose width depends on the model), height and depth; x in the front view and in the back view
     * (-1: left of the body, by the arm's width); y; and the outer layer's offset in u and v. The 3D
     * model builds its boxes from the same table.
     */
    static final int[][] PARTS = {
            {0, 0, 8, 8, 8, 4, 4, 0, 32, 0},
            {16, 16, 8, 12, 4, 4, 4, 8, 0, 16},
            {40, 16, 0, 12, 4, -1, 12, 8, 0, 16},
            {32, 48, 0, 12, 4, 12, -1, 8, 16, 0},
            {0, 16, 4, 12, 4, 4, 8, 20, 0, 16},
            {16, 48, 4, 12, 4, 8, 4, 20, -16, 0}};

    /**
     * A skin of the old 64x32 format.
     */
    public static boolean isOldSkin(Bitmap skin) {
        return skin.getHeight() * 2 == skin.getWidth();
    }

    /**
     * Makes a 64x64 skin of an old one: the top half is copied, and the left leg and arm are the right
     * ones, each face mirrored, with the right and left sides swapped.
     */
    public static Bitmap convertSkin(Bitmap old) {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        int[] top = new int[64 * 32];
        old.getPixels(top, 0, 64, 0, 0, 64, 32);
        skin.setPixels(top, 0, 64, 0, 0, 64, 32);
        mirrorLimb(old, skin, 0, 16, 16, 48);
        mirrorLimb(old, skin, 40, 16, 32, 48);
        return skin;
    }

    private static void mirrorLimb(Bitmap from, Bitmap to, int fromX, int fromY, int toX, int toY) {
        for (int[] face : LIMB_FACES) {
            int w = face[2], h = face[3];
            int[] pixels = new int[w * h];
            int[] mirrored = new int[w * h];
            from.getPixels(pixels, 0, w, fromX + face[0], fromY + face[1], w, h);
            for (int i = 0; i < pixels.length; i++) {
                mirrored[i] = pixels[i - i % w + w - 1 - i % w];
            }
            to.setPixels(mirrored, 0, w, toX + face[4], toY + face[1], w, h);
        }
    }

    /**
     * False for a slim (3 px arm) skin, whose strip x 54-55, y 20-31 is left fully transparent.
     */
    public static boolean isSteveSkin(Bitmap skin) {
        for (int y = 20; y < 32; y++) {
            for (int x = 54; x < 56; x++) {
                if (Color.alpha(skin.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Bitmap renderBodyFront(Bitmap skin) {
        return render(skin, false);
    }

    public static Bitmap renderBackFront(Bitmap skin) {
        return render(skin, true);
    }

    /**
     * Draws b over a.
     */
    public static Bitmap overlay(Bitmap a, Bitmap b) {
        Bitmap result = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(a, 0, 0, null);
        canvas.drawBitmap(b, 0, 0, null);
        return result;
    }

    /**
     * The inner layer of every part first, then the outer layer over it.
     */
    private static Bitmap render(Bitmap skin, boolean back) {
        int arm = isSteveSkin(skin) ? 4 : 3;
        Bitmap result = Bitmap.createBitmap(32 * SCALE, 32 * SCALE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        for (int layer = 0; layer < 2; layer++) {
            for (int[] part : PARTS) {
                int w = part[2] == 0 ? arm : part[2], h = part[3], d = part[4];
                int x = part[back ? 6 : 5] < 0 ? 4 - w : part[back ? 6 : 5];
                x += back ? 16 : 0;
                int u = part[0] + layer * part[8] + (back ? 2 * d + w : d);
                int v = part[1] + layer * part[9] + d;
                canvas.drawBitmap(skin, new Rect(u, v, u + w, v + h),
                        new Rect(x * SCALE, part[7] * SCALE, (x + w) * SCALE, (part[7] + h) * SCALE), paint);
            }
        }
        return result;
    }
}
