/*
 * Composite image block that supplies mask-image and user-image references from expanded
 * attributes. Each is blank when absent, and the block takes no settings.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.util.Util;

public class CompositeImageBlock extends Block {
    @Override
    public String getType() { return Block.COMPOSITE_IMAGE; }
    @Override
    public Class getSettingClass() { return null; }

    public String getMaskImage() { return Util.blankIfNull(expandKey("maskImage")); }
    public String getUserImage() { return Util.blankIfNull(expandKey("userImage")); }
}
