/*
 * Advances the cursor of the feed's current query results by one and wraps to the first row after
 * the last; missing or empty results leave it unchanged.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

//<esscript type="db_goto_next" feed="contentFeed" />		

public class SetCursorNextScript extends Script {
    @Override
    public String getType() {
        return "db_goto_next";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        QueryResults queryResults = queryMgr == null ? null : queryMgr.getCurrentQueryResults();

        // The count check keeps the modulo below from dividing by zero.
        if (queryResults != null && queryResults.getCount() != 0) {
            // With 5 rows, index 2 moves to 3 and index 4 wraps to 0.
            queryResults.setCursorIndex(
                    (queryResults.getCursorIndex() + 1) % queryResults.getCount());
        }
        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
