/*
 * Setting for a block in a vertical panel. It returns the block name, blank if missing, and a
 * pixel height from "blockHeight". The height is either a percentage of the AppResource screen
 * height or a plain number scaled by AppResource.
 */
package com.veltavo.health.models.other.settings;

import com.veltavo.health.AppResource;
import com.veltavo.health.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * The Class VerticalPanelSetting.
 *
 */
public class VerticalPanelSetting extends Setting {

    public VerticalPanelSetting(HashMap<String, String> attributesMap) {
        super(attributesMap);
    }

    /**
     * Gets the block.
     *
     * @return the block
     */
    public String getBlock() {
        return Util.blankIfNull(expandKey("block"));
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public int getHeight() {
        int height = 0;
        // The height is read from "blockHeight", not "height".
        String heightString = expandKey("blockHeight");
        if (heightString != null && heightString.endsWith("%")) {
            BigDecimal heightPercent = new BigDecimal(heightString.substring(0, heightString.length() - 1));
            BigDecimal heightForScreen = heightPercent.multiply(new BigDecimal(AppResource.getInstance().getHeight()));
            // The percentage is applied to the screen height and truncated by intValue. For
            // example, "40%" of 1920 gives 40 × 1920 / 100 = 768, and "33%" of 1000 gives 330.
            height = heightForScreen.divide(new BigDecimal(100)).intValue();
        } else {
            // Values without "%", including null, go through zeroIfNotValid and then the
            // scaled-dimension conversion.
            height = AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(heightString));
        }

        return height;
    }

}
