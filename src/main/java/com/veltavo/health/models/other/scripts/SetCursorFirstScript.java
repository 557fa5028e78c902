/*
 * Moves the cursor of the feed's current query results to the first row; a missing query manager
 * or missing results leaves everything unchanged.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

//<esscript type="db_goto_first" feed="contentFeed" />		

public class SetCursorFirstScript extends Script {
    @Override
    public String getType() {
        return "db_goto_first";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        if (queryMgr != null) {
            QueryResults queryResults = queryMgr.getCurrentQueryResults();
            if (queryResults != null) {
                // Set to 0 even when the results are empty.
                queryResults.setCursorIndex(0);
            }
        }
        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        // The feed path is read directly from attributesMap rather than through expandKey.
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
