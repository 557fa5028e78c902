/*
 * Refreshes the query manager behind a data source: the expanded feed attribute becomes a
 * DataSourcePath, AppResource resolves the manager for it, and refresh is called on it; exec
 * always reports success.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class RefreshDataSourceScript extends Script {

    @Override
    public String getType() {
        return "db_refresh";
    }

    @Override
    public boolean exec(Activity context, View subject) {
        AppResource.getQueryMgrWithDataSourcePath(getFeed()).refresh();
        return true;
    } // execute

    private DataSourcePath getFeed() {
        return new DataSourcePath(Util.blankIfNull(expandKey("feed")));
    } // feed

} // RefreshDataSourceScript
