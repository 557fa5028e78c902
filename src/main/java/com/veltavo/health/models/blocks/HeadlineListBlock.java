/*
 * Headline list on ListBlockBase whose feed and reported data source both come from the raw
 * dataSource attribute.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;

import java.util.ArrayList;

public class HeadlineListBlock extends ListBlockBase {
    public String getType() {
        return Block.HEADLINE_LIST;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * The feed is built from the unexpanded attribute, unlike FormattedListBlock and
     * ImageGalleryBlock, which pass it through expandKey first.
     */
    public DataSourcePath getFeed() {
        return new DataSourcePath(mAttributesMap.get("dataSource"));
    }

    @Override
    public ArrayList<String> getDataSourcePaths() {
        ArrayList<String> paths = super.getDataSourcePaths();
        paths.add(mAttributesMap.get("dataSource"));
        return paths;
    }
}
