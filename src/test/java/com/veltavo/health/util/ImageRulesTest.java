/*
 * Draws known bitmaps through ScalingBackgroundBitmapDrawable, AppImage, BitmapUtil and
 * ESImageView.getScaledBitmap, then reads pixels or sizes back. Native graphics mode makes
 * Robolectric really draw, so pixel values can be asserted. background() paints a solid red image
 * and draws it into a 100x50 canvas under the given crop, gravity and scale-down settings. The
 * tests then probe pixels just inside and just outside where the image should land.
 */
package com.veltavo.health.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veltavo.health.views.ESImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;

/** The crop, gravity and scaling rules that image blocks and backgrounds are drawn by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRulesTest {

    /**
     * Opaque red in ARGB; a new ARGB_8888 bitmap that nothing drew on reads 0, fully transparent.
     */
    private static final int RED = 0xFFFF0000;

    /** A 20x10 red image drawn by the background rules into 100x50: where it lands. */
    private static Bitmap background(String crop, String gravity, boolean scaleDown, int w, int h) {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(RED);
        ScalingBackgroundBitmapDrawable drawable = new ScalingBackgroundBitmapDrawable(null, image, crop, gravity, scaleDown);
        drawable.setBounds(0, 0, 100, 50);
        Bitmap out = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(out));
        return out;
    }

    @Test
    @Config(qualifiers = "161dpi")
    public void aDisplayScaleThatKeepsTheSizeKeepsTheImageUsable() {
        // At 161 dpi the scale is 161/160, so 60 px becomes 60.375 and rounds back to 60; the
        // bitmaps must come back unrecycled.
        assertFalse(BitmapUtil.getBitmapFromAsset("es_transparent.png").isRecycled());

        Bitmap noise = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // The fixed seed keeps the image, and so its encoded text, the same every run; the OR with
        // 0xFF000000 makes every pixel opaque.
        Random random = new Random(1);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                noise.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, png);
        // a database image: base64 text, 60 px wide at a scale of 161/160 too
        Bitmap stored = AppImage.getImageWithPath(Base64.getEncoder().encodeToString(png.toByteArray()));
        assertEquals(60, stored.getWidth());
        assertFalse(stored.isRecycled());
    }

    @Test
    public void backgroundsScaleFillOrSitByTheirGravity() {
        // The limiting side is 50, so the 50x50 image starts at (100-50)/2 = 25 and ends at column
        // 74.
        Bitmap scale = background("scale", "nw", false, 20, 20); // 50x50, centred, gravity ignored
        assertEquals(0, scale.getPixel(24, 25));
        assertEquals(RED, scale.getPixel(25, 25));
        assertEquals(RED, scale.getPixel(74, 25));
        assertEquals(0, scale.getPixel(75, 25));

        // Fill scales by the larger ratio, 100/20 = 5, so the 100x100 image covers every pixel of
        // the 100x50 bounds.
        Bitmap fill = background("fill", null, false, 20, 20); // 100x100, cropped to the bounds
        assertEquals(RED, fill.getPixel(0, 0));
        assertEquals(RED, fill.getPixel(99, 49));

        // The 20x10 image occupies x 80 to 99 and y 40 to 49, so (79,40) and (80,39) lie just
        // outside it.
        Bitmap southEast = background("none", "se", false, 20, 10); // unscaled, bottom right
        assertEquals(RED, southEast.getPixel(80, 40));
        assertEquals(0, southEast.getPixel(79, 40));
        assertEquals(0, southEast.getPixel(80, 39));

        // Across, it starts at (100-20)/2 = 40 and runs to 59; down, it runs from 0 to 9.
        Bitmap north = background(null, "n", false, 20, 10); // centred across, top
        assertEquals(RED, north.getPixel(40, 0));
        assertEquals(0, north.getPixel(39, 0));
        assertEquals(0, north.getPixel(40, 10));

        // 200 wide halves to 100x10, placed at the left and centred down at rows (50-10)/2 = 20 to
        // 29; unscaled, the 200x20 image covers rows 15 to 34 and is clipped at the right.
        Bitmap shrunk = background(null, "w", true, 200, 20); // too wide: shrunk to 100x10
        assertEquals(RED, shrunk.getPixel(99, 20));
        assertEquals(0, shrunk.getPixel(50, 19));
        assertEquals(RED, background(null, "w", false, 200, 20).getPixel(50, 34)); // unscaled 200x20
    }

    @Test
    public void imagesShrinkToTheirCustomSizeKeepingTheirShape() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // 200x100 into at most 50x50: the width ratio, 0.25, is the smaller, so the result is
        // 50x25 and keeps the 2:1 shape.
        Bitmap scaled = ESImageView.getScaledBitmap(wide, 50, 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
        // Null is returned when the image already fits or when a side of the limit is 0.
        assertNull(ESImageView.getScaledBitmap(wide, 400, 400)); // fits already
        assertNull(ESImageView.getScaledBitmap(wide, 0, 50)); // no size set
    }
}
