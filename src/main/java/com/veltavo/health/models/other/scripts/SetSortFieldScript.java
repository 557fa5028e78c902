/*
 * Changes the sort field and direction of a feed, but only when the feed resolves to a local query
 * manager; otherwise nothing happens. The feed and field paths are read raw from attributesMap,
 * while desc_sort goes through expandKey and Util.getBool.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.local.LocalQueryMgr;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

/**
 * Sets the sort field for a given feed.
 * <p/>
 * <esscript type="db_sort" feed="{DataSourcePath}" field="{DataSourcePath}"
 * desc_sort=["{bool}"]  />
 * <p/>
 * Example:
 * <p/>
 * <esscript type="db_sort" feed="join1" field="snippet" />
 */
public class SetSortFieldScript extends Script {

    @Override
    public String getType() {
        return "db_sort";
    }

    @Override
    public boolean exec(Activity activity, final View view) {
        // Only local query managers are looked up, so a feed that does not resolve to one is
        // silently skipped.
        LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(getFeed());

        if (queryMgr != null) {
            queryMgr.setSortField(getField(), isDescending());
        }
        return true;
    }

    //Private methods

    private DataSourcePath getFeed() {
        return new DataSourcePath(attributesMap.get("feed"));
    }

    private DataSourcePath getField() {
        // Read directly from attributesMap, like the feed, rather than through expandKey.
        return new DataSourcePath(attributesMap.get("field"));
    }

    private boolean isDescending() {
        return Util.getBool(expandKey("desc_sort"));
    }
}
