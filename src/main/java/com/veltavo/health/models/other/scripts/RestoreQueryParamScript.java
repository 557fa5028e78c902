/*
 * Restores the saved query state of the local query manager for a feed, the counterpart of the
 * db_save action handled by SaveQueryParamScript.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.models.other.DataSourcePath;

public class RestoreQueryParamScript extends Script {

    @Override
    public String getType() {
        return "db_restore";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        LocalQueryMgr dataSourceMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());
        // A feed with no local manager is skipped, and exec still returns true.
        if (dataSourceMgr != null) {
            dataSourceMgr.restoreQueryState();
        } // if
        return true;
    } // execute

    private DataSourcePath getFeed() {
        // The feed attribute is read raw, without template expansion.
        return new DataSourcePath(attributesMap.get("feed"));
    } // feed

} // RestoreQueryParamScript
