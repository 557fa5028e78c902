/*
 * Adds a query filter to a feed's query manager. The feed and field paths are read from raw
 * attributes, while "criteria" and "replacement" are expanded. When "replacement" is true,
 * existing filters for the field are cleared first, so the new criterion replaces them instead of
 * adding to them. exec always returns true.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class AddFilterScript extends Script
{
    public AddFilterScript() {
    }

    public String getType() {
        return "db_filter";
    }

    /**
     * The feed and field use getAttribute rather than expandKey, so their values are taken exactly
     * as written.
     */
    private DataSourcePath getFeed() {
        return new DataSourcePath(getAttribute("feed"));
    }

    private DataSourcePath getField() {
        return new DataSourcePath(getAttribute("field"));
    }

    private String getCriteria() {
        return expandKey("criteria");
    }

    private boolean isReplacement() {
        return Util.getBool(expandKey("replacement"));
    }

    public boolean exec(Activity activity, View anchorView)
    {
        boolean handled = true;
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getFeed());
        if ( isReplacement() ) {
            queryMgr.clearQueryFiltersForPath(getField());
        }
        queryMgr.addQueryFilterWithPath(getField(), getCriteria());

        return handled;
    }

}
