/*
 * Handles pref_save by asking DictMgr to save the preference stored under the key attribute, and
 * always reports success.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.Util;

public class SavePreferenceScript extends Script {

    @Override
    public String getType() {
        return "pref_save";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        DictMgr.getInstance().savePreferenceForKey(getKey());
        return true;
    }

    private String getKey() {
        // The key is read raw, without template expansion.
        return Util.blankIfNull(attributesMap.get("key"));
    } // key
}
