/*
 * Asks the hosting activity to replace the content of the container named by the expanded
 * "container" attribute with the block named by "block". The activity must be an
 * AppViewControllerActivity, or the cast throws ClassCastException.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppViewControllerActivity;

//<esscript type="container_set_block" container="container_list" block="block_random_excerpt" />

public class SetContainerBlockScript extends Script {
    @Override
    public String getType() {
        return "container_set_block";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        ((AppViewControllerActivity) activity).replaceBlockInContainer(getContainerId(), getBlockId());
        return true;
    }

    //Private methods

    private String getContainerId() {
        // Unlike most scripts' getters, this has no blank default; a missing attribute passes null
        // on, as does getBlockId.
        return expandKey("container");
    }

    private String getBlockId() {
        return expandKey("block");
    }
}
