/*
 * Dialog block whose title and prompt are read through expandKey and passed through
 * Util.blankIfNull, with a boolean cancel flag; its settings class is DialogSetting.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.models.other.settings.DialogSetting;
import com.veltavo.health.util.Util;

public class DialogBlock extends Block {
    public String getType(){
        return Block.DIALOG;
    }

    @Override
    public Class getSettingClass() {
        return DialogSetting.class;
    }

    public String getTitle() {
        return Util.blankIfNull(expandKey("title"));
    }

    public String getPrompt() {
        return Util.blankIfNull(expandKey("prompt"));
    }

    /**
     * Cancel permission comes from the userCanCancel attribute, converted by Util.getBool.
     */
    public boolean userCanCancel() {
        return Util.getBool(expandKey("userCanCancel"));
    }
}
