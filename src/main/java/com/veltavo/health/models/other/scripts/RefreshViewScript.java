/*
 * Handles the view_refresh action by calling refresh on the host activity; exec casts the context,
 * so it must be an AppViewControllerActivity, and it always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

/**
 * Refreshes the current view controller activity.
 */
public class RefreshViewScript extends Script {

    @Override
    public String getType() {
        return "view_refresh";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        ((AppViewControllerActivity)context).refresh();
        return true;
    }
}
