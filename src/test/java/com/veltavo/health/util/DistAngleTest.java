/*
 * Checks impreciseDistangleFunc: the second-coordinate gap shrinks by the cosine of the first, so
 * one degree at 60 gives 0.5, and 3 by 4 gives 5.
 */
package com.veltavo.health.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistAngleTest {

    @Test
    public void aDegreeOfLongitudeShrinksWithLatitude() {
        assertEquals(1f, DistAngle.impreciseDistangleFunc(0f, 0f, 0f, 1f), 1e-4f);
        assertEquals(0.5f, DistAngle.impreciseDistangleFunc(60f, 10f, 60f, 11f), 1e-3f);
        assertEquals(5f, DistAngle.impreciseDistangleFunc(0f, 0f, 3f, 4f), 1e-2f);
    }
}
