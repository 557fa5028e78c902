/*
 * Moves the cursor of the feed's current query results back one row and wraps from the first row
 * to the last; missing or empty results leave it unchanged.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

//<esscript type="db_goto_previous" feed="contentFeed" />		

public class SetCursorPreviousScript extends Script {
    @Override
    public String getType() {
        return "db_goto_previous";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        QueryResults queryResults = queryMgr == null ? null : queryMgr.getCurrentQueryResults();
        // Missing results count as zero rows, so the block below is skipped.
        int count = queryResults != null ? queryResults.getCount() : 0;

        if (count != 0 && queryResults != null) {
            int currentIndex = queryResults.getCursorIndex();
            // With 5 rows, index 0 wraps to 4 and index 3 moves to 2.
            if (currentIndex == 0) {
                //jump to the end.
                queryResults.setCursorIndex(count - 1);
            } else {
                queryResults.setCursorIndex(queryResults.getCursorIndex() - 1);
            }
        }
        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
