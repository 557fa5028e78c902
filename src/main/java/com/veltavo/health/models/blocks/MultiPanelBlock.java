/*
 * Multi-panel container whose settings class is MultiPanelSetting.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.MultiPanelSetting;
import com.veltavo.health.util.Util;

public class MultiPanelBlock extends Block {
    @Override
    public String getType() {
        return Block.MULTI_PANEL;
    }

    @Override
    public Class getSettingClass() {
        return MultiPanelSetting.class;
    }

    /**
     * The panel count comes from the panels attribute via Util.zeroIfNotValid.
     */
    public int getPanelCount(){
        return Util.zeroIfNotValid(expandKey("panels"));
    }
}
