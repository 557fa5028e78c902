/*
 * Carousel gallery block that reads its data source, image and loading-image sources, sizes,
 * margins and auto-scroll flag from expanded attributes. Caption handling and the data-source list
 * come from AbstractGalleryBlock.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

public class CarouselBlock extends AbstractGalleryBlock {
    @Override
    public String getType() { return Block.CAROUSEL; }
    @Override
    public Class getSettingClass() { return null; }

    /**
     * Wraps the expanded value, while getDataSourcePaths in the parent adds the raw one.
     */
    public DataSourcePath getDataSource() { return new DataSourcePath(expandKey("dataSource")); }
    public String getImageSource() { return Util.blankIfNull(expandKey("imageSource")); }

    public String getLoadingImage() { return Util.blankIfNull(expandKey("loadingImage")); }
    /**
     * Unlike getLoadingImage, crop and gravity are not blanked and can be null.
     */
    public String getLoadingImageCrop() { return expandKey("loadingImageCrop"); }
    public String getLoadingImageGravity() { return expandKey("loadingImageGravity"); }

    /**
     * Only the image width is scaled; the margins and spacing below stay plain numbers.
     */
    public int getImageWidth() {
        return AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(expandKey("imageWidth")));
    }
    public int getTopMargin() { return Util.zeroIfNotValid(expandKey("topMargin")); }
    public int getBottomMargin() { return Util.zeroIfNotValid(expandKey("bottomMargin")); }
    public int getLeftMargin() { return Util.zeroIfNotValid(expandKey("leftMargin")); }
    public int getRightMargin() { return Util.zeroIfNotValid(expandKey("rightMargin")); }

    public int getImageSpacing() { return Util.zeroIfNotValid(expandKey("imageSpacing")); }
    /**
     * Reads the lowercase key "autoscroll".
     */
    public boolean getAutoScroll() { return Util.getBool(expandKey("autoscroll")); }

}
