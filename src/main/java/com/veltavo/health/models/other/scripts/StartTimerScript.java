/*
 * Script of type "view_timer_start". It reads the "seconds" attribute as a decimal and passes it
 * to the AppResource singleton to start the view timer.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;

import java.math.BigDecimal;

/**
 * Starts the view timer.
 *
 *
 */
public class StartTimerScript extends Script {

    public StartTimerScript() {
        super();
    }

    @Override
    public String getType() {
        return "view_timer_start";
    }

    @Override
    public boolean exec(Activity context, View view) {
        AppResource.getInstance().startViewTimer(getSeconds());
        return true;
    }

    /**
     * Gets the timer length in seconds.
     *
     * @return the seconds
     */
    private BigDecimal getSeconds() {
        // The value is parsed as a BigDecimal, so fractions such as "1.5" are accepted.
        // Non-numeric text throws NumberFormatException before the timer is started.
        return new BigDecimal(expandKey("seconds"));
    }
}
