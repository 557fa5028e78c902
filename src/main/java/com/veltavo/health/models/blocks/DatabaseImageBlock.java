/*
 * Image block that reads its image from a data source: it wraps the expanded dataSource attribute
 * as a DataSourcePath and names the image source within it.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class DatabaseImageBlock extends Block {
    @Override
    public String getType() { return Block.DATABASE_IMAGE; }
    @Override
    public Class getSettingClass() { return null; }

    // Datasource path in which the image resides
    public DataSourcePath getDataSource() { return new DataSourcePath(expandKey("dataSource")); }
    /**
     * Returns blank rather than null when the attribute is absent.
     */
    public String getImageSource() { return Util.blankIfNull(expandKey("imageSource")); }
}
