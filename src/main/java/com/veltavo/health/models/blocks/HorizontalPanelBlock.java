/*
 * Horizontal panel container whose settings class is HorizontalPanelSetting.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.HorizontalPanelSetting;
import com.veltavo.health.util.Util;

public class HorizontalPanelBlock extends Block {
    @Override
    public String getType() {
        return Block.HORIZONTAL_PANEL;
    }

    @Override
    public Class getSettingClass() {
        return HorizontalPanelSetting.class;
    }

    /**
     * The child count is the expanded blocks attribute converted by Util.zeroIfNotValid, the same
     * conversion the other integer getters use.
     */
    public int getBlockCount(){
        return Util.zeroIfNotValid(expandKey("blocks"));
    }
}
