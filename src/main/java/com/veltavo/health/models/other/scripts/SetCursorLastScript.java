/*
 * Moves the cursor of the feed's current query results to the last row; a missing query manager or
 * missing results leaves everything unchanged.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

//<esscript type="db_goto_last" feed="contentFeed" />		

public class SetCursorLastScript extends Script {
    @Override
    public String getType() {
        return "db_goto_last";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        QueryResults queryResults = queryMgr == null ? null : queryMgr.getCurrentQueryResults();

        if (queryResults != null) {
            // Five rows give index 4; empty results give -1, since count is not checked.
            queryResults.setCursorIndex(queryResults.getCount() - 1);
        }
        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
