/*
 * Image block that exposes an image source with crop and gravity strings plus a loading image; it
 * has no settings class.
 */
package com.veltavo.health.models.blocks;

public class ImageBlock extends Block {

    @Override
    public String getType() {
        return Block.IMAGE;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * All four getters return expandKey results without Util.blankIfNull.
     */
    public String getImageSource() {
        return expandKey("imageSource");
    }

    public String getImageSourceCrop() {
        return expandKey("imageSourceCrop");
    }

    public String getImageSourceGravity() {
        return expandKey("imageSourceGravity");
    }

    public String getLoadingImage(){
        return expandKey("loadingImage");
    }
}
