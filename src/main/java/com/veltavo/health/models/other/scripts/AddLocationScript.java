/*
 * Saves an ESLocation built from the expanded "name", "latitude" and "longitude" keys. Each value
 * becomes blank when null and is trimmed. exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.models.other.ESLocation;
import com.veltavo.health.util.Util;

public class AddLocationScript extends Script
{
    public AddLocationScript() {
    }

    public String getType() {
        return "loc_add";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        ESLocation location = new ESLocation(getName(), getLatitude(), getLongitude());
        location.save();

        return true;
    }

    private String getName() {
        return Util.blankIfNull(expandKey("name")).trim();
    }

    /**
     * The coordinates stay text here; they are not checked as numbers before being saved.
     */
    private String getLatitude() {
        return Util.blankIfNull(expandKey("latitude")).trim();
    }

    private String getLongitude() {
        return Util.blankIfNull(expandKey("longitude")).trim();
    }

}
