/*
 * Saves the current query state of the local query manager for a feed, so that the db_restore
 * action can bring it back later.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.models.other.DataSourcePath;

public class SaveQueryParamScript extends Script {

    @Override
    public String getType() {
        return "db_save";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        LocalQueryMgr dataSourceMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());
        // Feeds without a local manager are skipped, and exec returns true either way.
        if (dataSourceMgr != null) {
            dataSourceMgr.saveQueryState();
        } // if
        return true;
    } // execute

    private DataSourcePath getFeed() {
        // Raw feed attribute, not template-expanded.
        return new DataSourcePath(attributesMap.get("feed"));
    } // feed

}
