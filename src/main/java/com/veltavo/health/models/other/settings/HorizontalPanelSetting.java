/*
 * Setting for a block placed in a horizontal subview panel. It returns the block name, blank if
 * missing, and a pixel width from the "width" attribute. A width ending in "%" is taken as a share
 * of the AppResource screen width; any other width goes through the scaled-dimension conversion.
 */
package com.veltavo.health.models.other.settings;

import com.veltavo.health.AppResource;
import com.veltavo.health.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Inserts a block into a subview panel.
 *
 *
 */
public class HorizontalPanelSetting extends Setting {

    public HorizontalPanelSetting(HashMap<String,String> attributesMap) {
        super(attributesMap);
    }

    /*
     * non-API
     */

    /**
     * Gets the block.
     *
     * @return the block
     */
    public String getBlock() {
        return Util.blankIfNull(expandKey("block"));
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public int getWidth() {
        int width = 0;
        String widthString = expandKey("width");

        // A trailing "%" selects the percentage branch. For example, "25%" on a screen 1080 wide
        // gives 25 × 1080 / 100 = 270.
        if (widthString != null && widthString.endsWith("%")) {
            BigDecimal widthPercent = new BigDecimal(widthString.substring(0, widthString.length() - 1));
            BigDecimal widthForScreen = widthPercent.multiply(new BigDecimal(AppResource.getInstance().getWidth()));
            // Dividing by 100 always terminates, so divide without a scale cannot throw here.
            // intValue truncates: "33.3%" of 1080 is 359.64, which becomes 359.
            width = widthForScreen.divide(new BigDecimal(100)).intValue();
        } else {
            // Any other value, including null or non-numeric text, passes through zeroIfNotValid
            // before scaling.
            width = AppResource.getInstance().getScaledDimension(Util.zeroIfNotValid(widthString));
        }

        return width;
    }

}
