/*
 * Cancels the view timer held by the AppResource singleton; the script reads no keys and always
 * returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;

public class CancelTimerScript extends Script
{
    public CancelTimerScript()
    {
    }

    public String getType()
    {
        return "view_timer_cancel";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        boolean handled = true;
        AppResource resource = AppResource.getInstance();
        resource.cancelViewTimer();
        return handled;
    }
}
