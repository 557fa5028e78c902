/*
 * Puts the cursor of the feed's current query results on a randomly chosen row, as long as there
 * is at least one row.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.other.DataSourcePath;

import java.util.Random;

//<esscript type="db_goto_random" feed="contentFeed" />		

public class SetCursorRandomScript extends Script {
    @Override
    public String getType() {
        return "db_goto_random";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        // Requires the feed to have a query manager with current results; a null from either call
        // throws NullPointerException here or on the next line.
        QueryResults queryResults = queryMgr.getCurrentQueryResults();

        if (queryResults.getCount() != 0) {
            // nextInt(count) yields 0 to count-1, e.g. 0, 1 or 2 for three rows, and may pick the
            // current row again; the count check avoids nextInt(0), which throws.
            queryResults.setCursorIndex(new Random().nextInt(queryResults.getCount()));
        }

        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }
}
