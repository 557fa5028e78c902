/*
 * Refreshes one block of the hosting AppViewControllerActivity, optionally with an animation. exec
 * reads the template-expanded block, transition and duration attributes. It builds an Animation
 * only when the transition resolves to a resource id above zero, and passes that animation, or
 * null, to refreshBlock.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.util.AnimUtils;
import com.veltavo.health.util.Util;

/**
 * Script action which refreshes a block
 */
public class RefreshBlockScript extends Script {

    @Override
    public String getType() {
        return "block_refresh";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        Animation animation = null;

        int widgetTransResId = getTransition();

        // A result of zero or below means no transition, so animation stays null.
        if (widgetTransResId > 0) {
            animation = AnimationUtils.loadAnimation(context, widgetTransResId);

            int duration = getDuration();

            // A duration of zero or less keeps the duration defined in the animation resource.
            if (duration > 0) {
                animation.setDuration(duration);
            }
        }

        ((AppViewControllerActivity)context).refreshBlock(getBlockId(), animation);

        return true;
    }

    private String getBlockId() {
        return Util.blankIfNull(expandKey("block"));
    } // block

    private int getTransition() {
        return AnimUtils.getWidgetTransitionResId(Util.blankIfNull(expandKey("transition")));
    } // transition

    private int getDuration() {
        return Util.zeroIfNotValid(expandKey("duration"));
    } // duration
}
