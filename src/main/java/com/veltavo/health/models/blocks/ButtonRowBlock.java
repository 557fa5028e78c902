/*
 * Button row block that reads margins, spacing and a vibrate flag from expanded attributes. Its
 * default height is 44 units passed through getScaledDimension.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.settings.ButtonRowSetting;
import com.veltavo.health.util.Util;

public class ButtonRowBlock extends Block {
    @Override
    public String getType() { return Block.BUTTON_ROW; }

    @Override
    public Class getSettingClass() { return ButtonRowSetting.class; }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(44);
    }

    /**
     * Margins are returned as plain numbers and are not scaled here.
     */
    public int getVerticalMargin() {
        return Util.zeroIfNotValid(expandKey("verticalMargin"));
    }
    public int getHorizontalMargin() {
        return Util.zeroIfNotValid(expandKey("horizontalMargin"));
    }

    // -1 means even spacing
    public int getButtonSpacing() {
        String buttonSpacing = expandKey("buttonSpacing");
        // "Even" in any letter case gives -1; for example "12" gives 12, and any other text goes
        // through Util.zeroIfNotValid.
        return buttonSpacing != null && "Even".equalsIgnoreCase(buttonSpacing)
                ? -1
                : Util.zeroIfNotValid(buttonSpacing);
    }

    public boolean vibrateOnSelect() {
        return Util.getBool(expandKey("vibrateOnSelect"));
    }
}
