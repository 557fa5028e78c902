/*
 * Two shared listeners give an ImageButton a highlighted look while it is pressed or focused.
 * Alpha drops to 200 of 255 and the platform list selector becomes its background. Both are reset
 * to full opacity and a transparent background when the touch ends or focus leaves.
 */
package com.veltavo.health.util;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.veltavo.health.AppResource;

public class UIAndListeners
{
    public static View.OnTouchListener imageButtonOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The view is cast without a check, so this listener must only be attached to
            // ImageButtons.
            ImageButton catImageButton = (ImageButton) v;
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    catImageButton.setAlpha(200);
                    catImageButton.setBackgroundDrawable(AppResource.getInstance().getBaseContext().getResources().getDrawable(android.R.drawable.list_selector_background));
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel is handled like up, so an interrupted press still restores the normal
                // look. Other actions, such as moves, change nothing.
                case MotionEvent.ACTION_CANCEL:
                    catImageButton.setAlpha(255);
                    catImageButton.setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own click handling
            // still runs.
            return false;
        }
    };

    public static View.OnFocusChangeListener imageButtonOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            ImageButton catImageButton = (ImageButton) v;
            if (hasFocus)
            {
                catImageButton.setAlpha(200);
                catImageButton.setBackgroundDrawable(AppResource.getInstance().getBaseContext().getResources().getDrawable(android.R.drawable.list_selector_background));
            }
            else
            {
                // Only losing focus clears the color filter; ending a touch does not.
                catImageButton.setColorFilter(null);
                catImageButton.setAlpha(255);
                catImageButton.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };
}
