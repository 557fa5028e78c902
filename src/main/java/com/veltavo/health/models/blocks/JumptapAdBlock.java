/*
 * Ad block that holds a publisher id and an ad spot, and overrides the default height.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.util.Util;

public class JumptapAdBlock extends Block {
    public String getType(){
        return Block.JUMPTAP_AD;
    }

    @Override
    public Class getSettingClass() {
        return null;
    }

    /**
     * The default height is the base value 50 scaled by AppResource.getScaledDimension, so the
     * result follows the device scale.
     */
    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(50);
    }

    public String getPublisherID() {
        return Util.blankIfNull(expandKey("publisherId"));
    }

    public String getAdSpot() {
        return Util.blankIfNull(expandKey("adSpot"));
    }
}
