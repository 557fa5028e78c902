/*
 * Replaces Scroller.computeScrollOffset under Robolectric so that each call first moves the
 * scroller's recorded start time 16 ms further into the past and then runs the real computation.
 * Elapsed time therefore grows by one frame per query, even while the clock does not move. The
 * reflector interface reaches the private mStartTime field and the unshadowed method.
 */
package com.veltavo.health;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets a Scroller move on under Robolectric, whose clock stands still while the main looper runs:
 * each look at a scroll puts it a frame (16 ms) further on, as a device's screen refresh would. A
 * gallery's fling, which posts itself again until its scroller is done, then comes to rest.
 */
@Implements(Scroller.class)
public class ShadowFrameScroller {

    @RealObject
    private Scroller scroller;

    @Implementation
    protected boolean computeScrollOffset() {
        ScrollerReflector fields = reflector(ScrollerReflector.class, scroller);
        // Moving the start back gives the same result as moving the clock forward. Without it, a
        // scroll begun under a paused clock would never reach its end and computeScrollOffset
        // would keep returning true.
        fields.setStartTime(fields.getStartTime() - 16);
        return fields.computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();

        @Accessor("mStartTime")
        long getStartTime();

        @Accessor("mStartTime")
        void setStartTime(long startTime);
    }
}
