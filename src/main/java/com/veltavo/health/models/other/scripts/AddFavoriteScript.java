/*
 * Saves the current row of a data feed as a Favorite. exec resolves the feed path from the
 * expanded "feed" key and finds the query manager for that feed. It takes the current row of the
 * manager's current results and reads the row's value under the key named by getPuk. When that
 * value is non-empty, it builds a Favorite from the feed, the value and the row's map.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.Favorite;

public class AddFavoriteScript extends Script
{
    private static final String CLASS_TAG = AddFavoriteScript.class.getSimpleName();

    public AddFavoriteScript()
    {
    }

    public String getType()
    {
        return "fave_add";
    }

    public boolean exec(Activity activity, View anchorView)
    {
        boolean handled = false;

        DataSourcePath feed = getFeed();
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(feed);
        // Returns false when the feed has no query manager or the manager has no current results.
        if ( queryMgr == null ) {
            LogMgr.warn(CLASS_TAG, "Query Mgr is null for " + feed.getDescription());
            handled = false;
        }
        else {
            QueryResults queryResults = queryMgr.getCurrentQueryResults();
            if ( queryResults == null ) {
                LogMgr.error(CLASS_TAG, "Datasource Results for Adding to Favorites is empty");
                handled = false;
            }
            else {
                DataObject rowDataObject = queryResults.getCurrentRow();
                String puk = rowDataObject.getObjectForKey(queryMgr.getPuk());
                if ( !TextUtils.isEmpty(puk) ) {
                    Favorite fave = new Favorite(feed, puk, rowDataObject.getDataObjectMap());
                    // Saving is skipped when getByExample returns a non-null object.
                    if ( fave.getByExample() == null ) {
                        fave.save();
                    }
                }
                // This returns true even when the key value is empty and nothing was saved.
                handled = true;
            }
        }
        return handled;
    }

    private DataSourcePath getFeed() {
        return new DataSourcePath(expandKey("feed"));
    }
}
