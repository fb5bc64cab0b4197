/*
 * Checks SkinRender's static helpers on test skins where every pixel has its own color, so a
 * matching pixel shows where it came from. Old 64x32 skins are detected and widened to 64x64 with
 * mirrored limbs. Slim and classic arms are told apart by transparency, and the flat front and
 * back view is scaled and overlaid.
 */
package com.norlavik.pvpskins.minecraftskinrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinRenderTest
{

    /**
     * A skin whose pixels all differ.
     */
    private static Bitmap numbered(int height) {
        Bitmap skin = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < 64; x++) {
                // Red and green step by 4 up to 252, so no channel passes 255 and no two (x, y)
                // share a color.
                skin.setPixel(x, y, Color.rgb(x * 4, y * 4, 128));
            }
        }
        return skin;
    }

    /**
     * Clears the half-open rectangle, from left up to right and from top up to bottom.
     */
    private static void clear(Bitmap skin, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                skin.setPixel(x, y, Color.TRANSPARENT);
            }
        }
    }

    @Test
    public void anOldSkinGetsTheRightLimbsMirroredOnTheLeft() {
        Bitmap old = numbered(32);
        assertTrue(SkinRender.isOldSkin(old));
        // The upper half is copied as is and the added lower half holds mirrored limbs; for i = 0,
        // old (7, 25) lands at (20, 57) and old (47, 17) at (36, 49).
        Bitmap skin = SkinRender.convertSkin(old);

        assertFalse(SkinRender.isOldSkin(skin));
        assertEquals(old.getPixel(63, 31), skin.getPixel(63, 31));
        for (int i = 0; i < 4; i++) {
            assertEquals(old.getPixel(7 - i, 25), skin.getPixel(20 + i, 57));
            assertEquals(old.getPixel(11 - i, 25), skin.getPixel(16 + i, 57));
            assertEquals(old.getPixel(47 - i, 17), skin.getPixel(36 + i, 49));
            assertEquals(old.getPixel(43 - i, 30), skin.getPixel(40 + i, 62));
        }
    }

    @Test
    public void aSkinIsSlimOnlyWhenItsWholeArmStripIsTransparent() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // (56, 25) lies outside the arm strip and does not count; an opaque pixel at (55, 31),
        // inside it, makes the skin classic.
        skin.setPixel(56, 25, Color.BLACK);
        assertFalse(SkinRender.isSteveSkin(skin));
        skin.setPixel(55, 31, Color.BLACK);
        assertTrue(SkinRender.isSteveSkin(skin));
    }

    @Test
    public void theFlatViewShowsFrontAndBackCrisplyWithTheOuterLayerOver() {
        Bitmap skin = numbered(64);
        // Clearing the outer layers and the slim strip leaves a classic skin showing its base
        // layer, except the red hat pixel put back at (41, 9).
        clear(skin, 32, 0, 64, 16);
        clear(skin, 0, 32, 64, 48);
        clear(skin, 0, 48, 16, 64);
        clear(skin, 48, 48, 64, 64);
        clear(skin, 54, 20, 56, 32);
        skin.setPixel(41, 9, Color.RED);
        Bitmap view = SkinRender.overlay(SkinRender.renderBodyFront(skin), SkinRender.renderBackFront(skin));

        assertEquals(256, view.getWidth());
        // Each skin pixel fills an 8 by 8 block with one color: face pixel (8, 8) covers view (32,
        // 0) to (39, 7), and the red hat pixel, one step in from (40, 8), covers (44, 12) over the
        // face.
        assertEquals(skin.getPixel(8, 8), view.getPixel(32, 0));
        assertEquals(skin.getPixel(8, 8), view.getPixel(39, 7));
        assertEquals(Color.RED, view.getPixel(44, 12));
        assertEquals(Color.TRANSPARENT, view.getPixel(4, 68));
        assertEquals(skin.getPixel(44, 20), view.getPixel(12, 68));
        // The back view sits to the right of the front view: head back pixel (24, 8) appears at
        // (164, 4).
        assertEquals(skin.getPixel(24, 8), view.getPixel(164, 4));
        assertEquals(skin.getPixel(43, 52), view.getPixel(140, 68));
    }
}
