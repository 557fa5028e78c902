/*
 * Removes the entry named by the raw "key" attribute from the DictMgr singleton. A missing
 * attribute becomes a blank key. exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.DictMgr;
import com.veltavo.health.util.Util;

public class ClearValueForKeyScript extends Script
{
    public ClearValueForKeyScript(){
        super();
    }

    public String getType() {
        return "dict_clear";
    }

    private String getKey() {
        return Util.blankIfNull(getAttribute("key"));
    }

    public boolean exec(Activity activity, View anchorView)
    {
        DictMgr dictMgr = DictMgr.getInstance();
        dictMgr.removeDictValueForKey(getKey());
        return true;
    }
}
