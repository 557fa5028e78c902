/*
 * Renders image blocks of image.xml to bitmaps and checks single pixels, so placement, scaling and
 * decoding are tested through what is drawn. The load helper is shared with GalleriesTest, and
 * draw needs a view that is already laid out.
 */
package com.veltavo.health.controllers.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.veltavo.health.StartApp;
import com.veltavo.health.TestApp;
import com.veltavo.health.models.other.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * Opaque ARGB colours that the drawn pixels must match exactly; 0 in the asserts below is a
     * fully transparent pixel.
     */
    private static final int GREEN = 0xFF2E8B57; // icon.png
    private static final int BLUE_GREY = 0xFFDDE8F0; // textcropes.png

    /**
     * Reads an app file from src/test/resources/apps as UTF-8 and returns the App that
     * TestApp.load builds.
     */
    static App load(String file) throws Exception {
        return TestApp.load(new String(Files.readAllBytes(Paths.get("src/test/resources/apps/" + file)), StandardCharsets.UTF_8));
    }

    static Bitmap draw(View view) {
        // The bitmap has the view's laid-out size; a view of zero width or height makes
        // Bitmap.createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void imageBlocksPlaceTheirImagesAndATapChangesTheView() throws Exception {
        load("image.xml");
        Activity activity = TestApp.show("1");
        Bitmap scaled = draw(activity.findViewById(11));
        Bitmap southEast = draw(activity.findViewById(12));
        Bitmap background = draw(activity.findViewById(13));

        // Block 11's middle column is drawn from icon.png while x = 100 stays transparent, so the
        // image does not fill the block's width.
        assertEquals(GREEN, scaled.getPixel(160, 50));
        assertEquals(0, scaled.getPixel(100, 50));
        // The bottom-right pixel shows the image, so block 12 anchors it to that corner.
        assertEquals(GREEN, southEast.getPixel(319, 99));
        assertEquals(0xFFFFFF00, southEast.getPixel(271, 51));
        assertEquals(BLUE_GREY, background.getPixel(0, 0));
        assertEquals(0xFF0000FF, background.getPixel(32, 32));

        // Clicking block 11 starts the next view, read back through TestApp.next.
        activity.findViewById(11).performClick();
        Activity next = TestApp.next(activity);
        assertEquals("Second view", StartApp.visibleText(next.findViewById(android.R.id.content)));
    }

    @Test
    public void aDatabaseImageShowsTheImageDataOfTheCurrentRow() throws Exception {
        App app = load("image.xml");
        // One row whose image column holds a 64 × 48 PNG of one colour, written as base64.
        Rows.build(app, "801", "photos", "id, image", new String[] {"1", Rows.base64Png(64, 48, 0xFFC00000)});
        Activity activity = TestApp.show("3");
        Bitmap shown = draw(activity.findViewById(31));
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // >> binds tighter than &, so this is the red byte with its two low bits masked: 0xC0 from
        // the fill colour, allowing small decoding errors.
        assertEquals(0xC0, middle >> 16 & 0xFC);
        // The 64-pixel image spans 32 pixels either side of the centre, so 33 pixels left is past
        // its edge and transparent.
        assertEquals(0, shown.getPixel(shown.getWidth() / 2 - 33, shown.getHeight() / 2));
        // The blue byte, 0x00 in the fill colour, must stay below 4.
        assertTrue(Integer.toHexString(middle), (middle & 0xFF) < 4);
    }
}
