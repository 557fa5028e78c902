/*
 * Removes the single layer named by the expanded view attribute from the host
 * AppViewControllerActivity, and always reports success.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

public class RemoveLayerScript extends Script {

    @Override
    public String getType() {
        return "layer_remove";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        ((AppViewControllerActivity)context).removeLayer(getViewId());
        return true;
    }

    private String getViewId() {
        // The expanded value is passed on without the blank-if-null step that sibling scripts use.
        return expandKey("view");
    }
}
