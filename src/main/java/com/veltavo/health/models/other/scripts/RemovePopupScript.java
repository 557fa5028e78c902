/*
 * Handles modal_remove by dismissing the popup of the host AppViewControllerActivity; the context
 * must be that activity type, and the result is always true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

public class RemovePopupScript extends Script {

    @Override
    public String getType() {
        return "modal_remove";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        ((AppViewControllerActivity)context).dismissPopup();
        return true;
    }
} // RemovePopupScript
