/*
 * Date bar block that reads past and future day limits, an optional title font and a dictionary
 * key. Its default height is 44 units passed through getScaledDimension.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.util.Util;

public class DateBarBlock extends Block {
    @Override
    public String getType() { return Block.DATE_BAR; }

    @Override
    public Class getSettingClass() { return null; }

    @Override
    public int getDefaultHeight() {
        return AppResource.getInstance().getScaledDimension(44);
    }

    /**
     * Day limits are plain numbers from Util.zeroIfNotValid.
     */
    public int getMaximumPastDays() { return Util.zeroIfNotValid(expandKey("maximumPastDays")); }
    public int getMaximumFutureDays() { return Util.zeroIfNotValid(expandKey("maximumFutureDays")); }

    public FontSpec getTitleFontSpec() {
        String font = expandKey("titleFont");
        return font != null ? new FontSpec(font) : null;
    }
    /**
     * Not blanked, so this can return null when the attribute is absent.
     */
    public String getDictionaryKey() { return expandKey("dictionaryKey"); }
}
