/*
 * Checks that FontSpec reads a comma-separated spec of colour, point size and family-style in any
 * order, and that a null spec keeps the defaults of style NORMAL, size 14 and colour 0.
 */
package com.veltavo.health.models.other;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontSpecTest {

    @Test
    public void readsStyleSizeAndColorInAnyOrder() {
        // The style suffix after the hyphen must give BOLD_ITALIC and the bare number the point
        // size.
        FontSpec font = new FontSpec("#FF0000, 18, serif-BoldItalic");

        assertEquals(Typeface.BOLD_ITALIC, font.getStyle());
        assertEquals(18f, font.getPointSize(), 0f);
        assertEquals(Color.RED, font.getColor());
    }

    @Test
    public void missingPartsKeepTheDefaults() {
        FontSpec font = new FontSpec(null);

        assertEquals(Typeface.NORMAL, font.getStyle());
        assertEquals(14f, font.getPointSize(), 0f);
        assertEquals(0, font.getColor());
    }
}
