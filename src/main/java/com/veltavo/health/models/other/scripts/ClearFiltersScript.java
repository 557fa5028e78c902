/*
 * Clears query filters on a feed's query manager, with the feed and field paths read from raw
 * attributes. When the field path has an empty column, every filter on the manager is cleared.
 * Otherwise only the filters for that path are cleared. exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.models.other.DataSourcePath;

public class ClearFiltersScript extends Script
{
    public ClearFiltersScript() {
    }

    public String getType() {
        return "db_filter_clear";
    }

    private DataSourcePath getFeed() {
        // attributesMap is read directly, so the feed and field values are not expanded.
        return new DataSourcePath(attributesMap.get("feed"));
    }

    private DataSourcePath getField() {
        return new DataSourcePath(attributesMap.get("field"));
    }

    public boolean exec(Activity activity, View anchorView)
    {
        boolean handled = true;
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        DataSourcePath field = getField();
        if ( TextUtils.isEmpty(field.getColumn()) ) {
            queryMgr.clearQueryFilters();
        }
        else {
            queryMgr.clearQueryFiltersForPath(field);
        }

        return handled;
    }

}
