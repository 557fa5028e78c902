/*
 * Script of type "alert". When it runs, it builds a dialog with a single OK button, sets the
 * message to the "prompt" attribute and passes the dialog to the inherited showDialog under a
 * fixed identifier.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.veltavo.health.util.Util;

/**
 * Pops up an alert with the given prompt.
 *
 *
 */
public class ShowAlertScript extends Script {
    /**
     * Dialog identifiers
     */
    private static final int DIALOG_ALERT = 200;


    public ShowAlertScript() {
        super();
    }

    @Override
    public String getType() {
        return "alert";
    }

    @Override
    public boolean exec(Activity context, View view) {
        // The OK button has a null listener, so pressing it only dismisses the dialog. exec
        // returns true as soon as the dialog is handed over and does not wait for the user.
        showDialog(context, DIALOG_ALERT,
                new AlertDialog.Builder(context)
                        .setMessage(getPrompt())
                        .setPositiveButton("OK", null)
                        .create());
        return true;
    }


    /**
     * Gets the prompt.
     *
     * @return the string
     */
    private String getPrompt() {
        // A missing prompt becomes an empty message, not null.
        return Util.blankIfNull(expandKey("prompt"));
    }
}
