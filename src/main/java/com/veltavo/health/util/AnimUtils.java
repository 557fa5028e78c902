/*
 * Maps transition strings, built from a type prefix and an optional direction suffix, to animation
 * resource ids. Each lookup returns -1 for null or "none". The one-argument widget lookup reads
 * the suffix to pick the direction, then the two-argument one matches the prefix to a slide or
 * fade animation.
 */
package com.veltavo.health.util;

import com.veltavo.health.R;

public class AnimUtils
{
    public static final String TRANSITION_NONE = "none";
    
    public static final String TRANSITION_SLIDE = "slide";
    public static final String TRANSITION_PUSH = "push";
    public static final String TRANSITION_FADE = "fade";
    public static final String TRANSITION_REVEAL = "reveal";
    
    /**
     * Used in conjunction with one of the 4 Transitions above
     */
    public static final String TRANSITION_LEFT = "Left";
    public static final String TRANSITION_RIGHT = "Right";
    public static final String TRANSITION_TOP = "Top";
    public static final String TRANSITION_BOTTOM = "Bottom";

    /**
     * Gives no resource, only a flag: -1 when there is no transition and 0 for any other string.
     */
    public static int getTransitionResId(String transition)
    {
        return (transition == null || TRANSITION_NONE.equals(transition)) ? -1 : 0;
    }
    
    public static int getWidgetTransitionResId(String transition)
    {
        if (transition == null || TRANSITION_NONE.equals(transition))
        {
            return -1;
        }        
        // Only a "Left" suffix counts as the previous direction: "slideLeft" gives slide_in_left,
        // while "slideRight", "slideTop" or a bare "slide" all give slide_in_right.
        return transition.endsWith(TRANSITION_LEFT) ? getWidgetTransitionResId(transition, true) : getWidgetTransitionResId(transition, false);
    }

    public static int getWidgetTransitionResId(String transition, boolean isPrevious)
    {
        if (transition == null || TRANSITION_NONE.equals(transition))
        {
            return -1;
        }

        int transResId = 0;
        if (transition.startsWith(TRANSITION_SLIDE))
        {
            transResId = isPrevious ? R.anim.slide_in_left : R.anim.slide_in_right;
        }
        else if (transition.startsWith(TRANSITION_PUSH))
        {
        	// push uses the slide effect
        	transResId = isPrevious ? R.anim.slide_in_left : R.anim.slide_in_right;
        }
        else if (transition.startsWith(TRANSITION_REVEAL))
        {
            transResId = isPrevious ? android.R.anim.fade_out : android.R.anim.fade_in;
        }
        else if (transition.startsWith(TRANSITION_FADE))
        {
            transResId = isPrevious ? android.R.anim.fade_out : android.R.anim.fade_in;
        }

        // Prefixes are matched in the order slide, push, reveal, fade; a string matching none of
        // them, such as "flip", returns 0 rather than -1.
        return transResId;
    }
}
