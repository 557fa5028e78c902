/*
 * Cover-flow gallery block that reads its data source, image, loading and placeholder images,
 * reflection flag and scaled image width. Captions and the data-source list come from
 * AbstractGalleryBlock.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class CoverFlowBlock extends AbstractGalleryBlock {
    @Override
    public String getType() { return Block.COVER_FLOW; }
    @Override
    public Class getSettingClass() { return null; }

    public DataSourcePath getDataSource() { return new DataSourcePath(expandKey("dataSource")); }
    public String getImageSource() { return Util.blankIfNull(expandKey("imageSource")); }

    public String getLoadingImage() { return Util.blankIfNull(expandKey("loadingImage")); }
    /**
     * Reads the key "placeholderImage", with a lowercase h.
     */
    public String getPlaceHolderImage() { return Util.blankIfNull(expandKey("placeholderImage")); }
    public boolean isReflectionEnabled() { return Util.getBool(expandKey("enableReflection")); }

    public int getImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageWidth")));
    }
}
