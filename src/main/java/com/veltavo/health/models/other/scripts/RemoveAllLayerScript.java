/*
 * Handles layer_remove_all by asking the host AppViewControllerActivity to remove every layer; the
 * context must be that activity type, and exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

public class RemoveAllLayerScript extends Script {

    @Override
    public String getType() {
        return "layer_remove_all";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        ((AppViewControllerActivity)context).removeAllLayers();
        return true;
    }
}
