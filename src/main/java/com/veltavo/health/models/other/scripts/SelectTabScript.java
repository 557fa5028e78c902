/*
 * Stores the one-based "tab" attribute as a zero-based index in "_tabsSelectedIndex"; "2" stores
 * "1", while "0" or a negative value stores nothing.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.Util;

public class SelectTabScript extends Script {

    @Override
    public String getType() {
        return "tab_select";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        // A blank or non-numeric tab makes parseInt throw NumberFormatException.
        int index = Integer.parseInt(getTab()) - 1;
        if (index >= 0) {
            DictMgr.getInstance().setDictValue(
                    "_tabsSelectedIndex",
                    String.valueOf(index));
        }
        return true;
    }

    private String getTab() {
        return Util.blankIfNull(expandKey("tab")).trim();
    }
}
