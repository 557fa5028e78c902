/*
 * Places a phone call by starting an ACTION_CALL intent with a tel: URI built from the expanded
 * "number" key; a missing number becomes blank.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.veltavo.health.util.Util;

public class CallNumberScript extends Script
{
    public CallNumberScript() {
    }

    public String getType() {
        return "call";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        // ACTION_CALL dials straight away without a confirmation screen, and Android requires the
        // CALL_PHONE permission for it.
        Intent sendIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ getNumber()));
        activity.startActivity(sendIntent);
        return true;
    }

    private String getNumber() {
        return Util.blankIfNull(expandKey("number"));
    }
}
