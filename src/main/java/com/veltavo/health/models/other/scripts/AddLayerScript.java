/*
 * Adds the layer named by the expanded "view" key to the hosting activity, which must be an
 * AppViewControllerActivity because of the cast; exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

public class AddLayerScript extends Script
{
    public AddLayerScript() {
    }

    public String getType() {
        return "layer_add";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        ((AppViewControllerActivity)activity).addLayer(getViewId());
        return true;
    }

    private String getViewId() {
        return expandKey("view");
    }
}
